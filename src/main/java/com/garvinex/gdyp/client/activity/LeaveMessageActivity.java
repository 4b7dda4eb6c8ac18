/*
 * Lets a user post a message about one company, identified by the company id carried in the
 * launching Intent. onCreate wires the title bar's back and save actions, and a text watcher shows
 * the message length against 500. Tapping save runs sendMessage. It validates the trimmed nickname
 * and message, sends them through GDYPApi.leaveMessage behind a loading dialog, and closes the
 * screen only when the server reports success. Every other outcome dismisses the dialog and shows
 * a toast.
 */
package com.garvinex.gdyp.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.garvinex.gdyp.client.model.Json_Message;
import com.garvinex.gdyp.client.model.Json_Result;

/**
 * LeaveMessageActivity
 *
 * @desc 发表留言activity
 */
public class LeaveMessageActivity extends BaseActivity implements View.OnClickListener {
    public final static int REQUEST = 201;
    private View title_left_back_btn;
    private TextView title_center_title_tv;
    private TextView title_right_tv;
    private EditText nameET;
    private EditText messageET;
    private TextView leftCountTV;

    /**
     * Read once in onCreate and falls back to -1 when the Intent has no "companyid" extra; it is
     * sent unchanged with the message.
     */
    private long companyid;
    private Json_Message jsonMessage;

    /**
     * The context is cast to Activity so the result can be returned, so callers must pass an
     * Activity or the cast throws ClassCastException.
     */
    public static void startActivityForResult(Context context, long companyid, int requestCode) {
        Intent intent = new Intent(context, LeaveMessageActivity.class);
        intent.putExtra("companyid", companyid);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message);
        companyid = getIntent().getLongExtra("companyid", -1);
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("发表留言");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("保存");
        title_right_tv.setOnClickListener(this);
        nameET = (EditText) findViewById(R.id.nameET);
        messageET = (EditText) findViewById(R.id.messageET);
        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so pasting or deleting
                // several characters at once still yields the full count, e.g. 37 characters shows
                // "37/500".
                int length = messageET.getText().toString().length();
                leftCountTV.setText(length + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        leftCountTV = (TextView) findViewById(R.id.leftCountTV);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            case R.id.title_right_tv:
                sendMessage();
                break;
        }
    }


    /**
     * Checks run in order and stop at the first failure: empty nickname, nickname over 20
     * characters, then empty message. For example, a nickname of three spaces trims to "" and
     * fails the first check before the message is looked at.
     */
    private void sendMessage() {
        String nickName = nameET.getText().toString().trim();
        String message = messageET.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            Util.Toast(MyApp.getInstance(), "昵称不能为空");
            return;
        } else if (nickName.length() > 20) {
            Util.Toast(MyApp.getInstance(), "昵称不能超过20个字符");
            return;
        } else if (TextUtils.isEmpty(message)) {
            Util.Toast(MyApp.getInstance(), "留言内容不能为空");
            return;
        }

        jsonMessage = new Json_Message();
        jsonMessage.setContent(message);
        jsonMessage.setSenderuaname(nickName);
        // Every message is sent with a fixed score of 5; this screen offers no way to choose
        // another.
        jsonMessage.setScore(5);
        jsonMessage.setCompanyid(companyid);

        // The dialog is dismissed in both Volley callbacks, so each path below must keep its
        // dismissLoadingDialog call or the dialog stays on screen.
        showLoadingDialog();
        GDYPApi.getInstance().leaveMessage(jsonMessage, new Response.Listener<Json_Result>() {
            @Override
            public void onResponse(Json_Result jsonResult) {
                dismissLoadingDialog();
                // The success flag is compared as text: only "true" closes the screen, "false"
                // shows the server's message, and any other value, including null, falls through
                // to the generic failure toast.
                if ("true".equals(jsonResult.getSuccess())) {
                    Util.Toast(MyApp.getInstance(), jsonResult.getMessage());
                    finish();
                } else if ("false".equals(jsonResult.getSuccess())) {
                    Util.Toast(MyApp.getInstance(), jsonResult.getMessage());
                } else {
                    Util.Toast(MyApp.getInstance(), "留言失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                // Only a NetworkError gets the connection message; server and parse errors all
                // share the generic failure toast.
                if (volleyError instanceof NetworkError) {
                    Util.Toast(MyApp.getInstance(), getString(R.string.network_error));
                } else {
                    Util.Toast(MyApp.getInstance(), "留言失败");
                }
            }
        });
    }
}
