/*
 * Takes a mobile number, checks it locally and sends a password-reset request through GDYPApi,
 * with a loading dialog up while the request runs. The server's message is shown for any response.
 * The screen closes only when success is the string "true". A failed request shows a network or
 * generic error and leaves the screen open for another try.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * MyPersonForgetPWDActivity
 *
 * @desc 个人账号忘记密码: asks the server to reset the password of a mobile number and shows its answer.
 */
public class MyPersonForgetPWDActivity extends BaseActivity implements View.OnClickListener {
    private View title_left_back_btn;
    private TextView title_center_title_tv;
    private EditText mobileET;
    private Button submitBT;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyPersonForgetPWDActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_person_forget_pwd);
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("忘记密码");
        mobileET = (EditText) findViewById(R.id.mobileET);
        submitBT = (Button) findViewById(R.id.submitBT);
        submitBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            case R.id.submitBT:
                submit();
                break;
        }
    }

    private void submit() {
        // Trimmed so spaces around a pasted number do not fail the format check.
        String mobile = mobileET.getText().toString().trim();
        // Rejected input returns before any request, so no dialog is shown and nothing is sent.
        if (!Util.isMobileNO(mobile)) {
            Util.Toast(MyApp.getInstance(), "请输入正确的手机号码");
            return;
        }
        // Both callbacks dismiss this dialog first, so each way out of the request closes it.
        showLoadingDialog();
        GDYPApi.getInstance().personForgetPwd(mobile, new Response.Listener<Json_Result>() {
            @Override
            public void onResponse(Json_Result jsonResult) {
                dismissLoadingDialog();
                Util.Toast(MyApp.getInstance(), jsonResult.getMessage());
                // success is compared as text, so only the exact string true closes the screen;
                // any other value leaves it open after the message.
                if ("true".equals(jsonResult.getSuccess())) {
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                // Volley raises NetworkError and its subclasses when the server cannot be reached;
                // timeouts and server errors fall through to the generic message.
                if (volleyError instanceof NetworkError) {
                    Util.Toast(MyApp.getInstance(), getString(R.string.network_error));
                } else {
                    Util.Toast(MyApp.getInstance(), "提交失败");
                }
            }
        });
    }
}
