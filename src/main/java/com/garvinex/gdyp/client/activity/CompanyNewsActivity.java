/*
 * Shows one company news article. It reads the article id from the intent, shows the loading
 * dialog, requests the article from the server and fills in the title, time and content from the
 * reply. Errors are shown as a toast that tells network failures apart from other failures. The
 * dialog is dismissed on both the success and error paths.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.Json_Article;

/**
 * 企业新闻详情：按id向服务器获取
 */
public class CompanyNewsActivity extends BaseActivity implements View.OnClickListener {
    private TextView newsTitleTV, newsTimeTV, newsContentTV;

    public static void startActivity(Context context, long articleid) {
        Intent intent = new Intent(context, CompanyNewsActivity.class);
        intent.putExtra("articleid", articleid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_news);
        View title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        TextView title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("企业新闻");
        newsTitleTV = (TextView) findViewById(R.id.newsTitleTV);
        newsTimeTV = (TextView) findViewById(R.id.newsTimeTV);
        newsContentTV = (TextView) findViewById(R.id.newsContentTV);

        showLoadingDialog();
        // A missing id is sent as -1.
        GDYPApi.getInstance().getArticleById(getIntent().getLongExtra("articleid", -1), new Response.Listener<Json_Article>() {
            @Override
            public void onResponse(Json_Article json_article) {
                dismissLoadingDialog();
                // A null reply leaves the fields unchanged and shows no message.
                if (json_article != null) {
                    newsTitleTV.setText(json_article.getTitle());
                    newsTimeTV.setText(json_article.getTime());
                    newsContentTV.setText(json_article.getContent());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                // A NetworkError gets the shared network message; anything else, such as a server
                // error, gets the news-specific one.
                if (error instanceof NetworkError) {
                    Util.Toast(MyApp.getInstance(), getString(R.string.network_error));
                } else {
                    Util.Toast(MyApp.getInstance(), "获取新闻失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
