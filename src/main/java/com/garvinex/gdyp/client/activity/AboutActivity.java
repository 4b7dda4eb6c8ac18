/*
 * Shows the About screen: a title bar whose back button closes the page, and a line with the
 * customer service number taken from string resources.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;

/**
 * 关于我们：介绍文字和客服电话
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private View title_left_back_btn;
    private TextView title_center_title_tv;

    /**
     * Needs no extras, so any Context can start it.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        // The shared title bar is reused across screens, so each screen turns on the back button
        // and the centre title it needs.
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("关于我们");
        TextView aboutTelTV = (TextView) findViewById(R.id.aboutTelTV);
        // The number comes from a string resource, so changing it needs no code change.
        aboutTelTV.setText("客服电话：" + getString(R.string.about_telephone));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
        }
    }
}
