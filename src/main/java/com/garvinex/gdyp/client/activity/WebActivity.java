/*
 * Loads one page into an in-app WebView under a fixed title bar. The back button closes the whole
 * screen rather than stepping back through the page history.
 */
package com.garvinex.gdyp.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;

/**
 * 网页浏览：打开extra "url"，没有时打开门户首页
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private static final String PORTAL_URL = "http://i.gdyp.com.cn";
    private TextView title_center_title_tv;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        View title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("网页浏览");

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing each
        // link to an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty catches both a missing extra, which arrives as null, and an empty
        // string.
        webView.loadUrl(TextUtils.isEmpty(url) ? PORTAL_URL : url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
