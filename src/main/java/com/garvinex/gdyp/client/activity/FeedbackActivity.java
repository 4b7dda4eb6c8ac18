/*
 * Collects feedback text and sends it to the server. The title bar's right text works as the
 * submit button. sendFeedback checks the text, shows the loading dialog and posts it. The reply
 * decides whether the screen closes or stays open so the user can try again.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.Json_Result;

/**
 * 意见反馈：内容不能为空，提交到服务器，成功后显示服务器的回复并关闭
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private View title_left_back_btn;
    private TextView title_center_title_tv;
    private TextView title_right_tv;
    private EditText feedbackET;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("意见反馈");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("提交");
        title_right_tv.setOnClickListener(this);
        feedbackET = (EditText) findViewById(R.id.feedbackET);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            case R.id.title_right_tv:
                sendFeedback();
                break;
        }
    }

    private void sendFeedback() {
        // The text is trimmed first, so input of only spaces counts as empty.
        String content = feedbackET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Util.Toast(MyApp.getInstance(), "反馈内容不能为空");
            return;
        }
        // The dialog appears only after the content has passed the check.
        showLoadingDialog();
        GDYPApi.getInstance().sendFeedback(content, new Response.Listener<Json_Result>() {
            @Override
            public void onResponse(Json_Result jsonResult) {
                dismissLoadingDialog();
                // success is compared as the string "true", and a null reply counts as a failure.
                if (jsonResult != null && "true".equals(jsonResult.getSuccess())) {
                    Util.Toast(MyApp.getInstance(), jsonResult.getMessage());
                    // On success the server's message is shown and the screen closes, discarding
                    // the input.
                    finish();
                } else if (jsonResult != null && !TextUtils.isEmpty(jsonResult.getMessage())) {
                    Util.Toast(MyApp.getInstance(), jsonResult.getMessage());
                } else {
                    // A null reply, or one with no message, falls back to a generic failure toast.
                    Util.Toast(MyApp.getInstance(), "反馈失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                // The error path also keeps the screen and its text open.
                if (volleyError instanceof NetworkError) {
                    Util.Toast(MyApp.getInstance(), getString(R.string.network_error));
                } else {
                    Util.Toast(MyApp.getInstance(), "反馈失败");
                }
            }
        });
    }
}
