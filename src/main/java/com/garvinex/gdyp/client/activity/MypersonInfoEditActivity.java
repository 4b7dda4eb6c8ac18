/*
 * Edits the nickname and address of a Json_PersonInfo passed in the "personInfo" extra and saves
 * them to the server using the logged-in person account. Pressing save changes the object in place
 * and sends it through GDYPApi. On success the same object goes back in the result extra. On
 * failure the screen stays open with a message.
 */
package com.garvinex.gdyp.client.activity;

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
import com.garvinex.gdyp.client.model.Json_PersonInfo;
import com.garvinex.gdyp.client.model.Json_Result;

/**
 * MypersonInfoEditActivity
 *
 * @desc 修改个人资料: edits the "personInfo" extra, sends it to the server and returns it as the
 * "personInfo" extra of the result.
 */
public class MypersonInfoEditActivity extends BaseActivity implements View.OnClickListener {
    private View title_left_back_btn;
    private TextView title_center_title_tv;
    private TextView title_right_tv;
    private EditText nicknameET;
    private EditText addressET;

    /**
     * Parcelable taken from the launching intent, or an empty object when none was passed, so the
     * field setup below always has an object to read.
     */
    private Json_PersonInfo jsonPersonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myperson_info_edit);
        jsonPersonInfo = getIntent().getParcelableExtra("personInfo");
        if (jsonPersonInfo == null) {
            jsonPersonInfo = new Json_PersonInfo();
        }
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("修改资料");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("保存");
        title_right_tv.setOnClickListener(this);
        nicknameET = (EditText) findViewById(R.id.nicknameET);
        nicknameET.setText(jsonPersonInfo.getNickname());
        addressET = (EditText) findViewById(R.id.addressET);
        addressET.setText(jsonPersonInfo.getAddress());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            case R.id.title_right_tv:
                save();
                break;
        }
    }

    private void save() {
        // Both values are trimmed and written into jsonPersonInfo before sending, so the request
        // and the returned result carry what was typed, without surrounding spaces.
        String nickname = nicknameET.getText().toString().trim();
        jsonPersonInfo.setNickname(nickname);
        jsonPersonInfo.setAddress(addressET.getText().toString().trim());

        showLoadingDialog();
        // Sends the person account held by MyApp with the update, so this screen expects a person
        // to be logged in.
        GDYPApi.getInstance().updatePersonInfo(MyApp.getInstance().getJsonAccountPerson(), jsonPersonInfo, new Response.Listener<Json_Result>() {
            @Override
            public void onResponse(Json_Result jsonResult) {
                dismissLoadingDialog();
                // Only a success string of true returns RESULT_OK with the edited object;
                // otherwise a non-empty server message is shown and the screen stays open.
                if ("true".equals(jsonResult.getSuccess())) {
                    Intent data = new Intent();
                    data.putExtra("personInfo", jsonPersonInfo);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (!TextUtils.isEmpty(jsonResult.getMessage())) {
                    Util.Toast(MyApp.getInstance(), jsonResult.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                // A network failure gets the shared network text, and any other error gets the
                // save-failed text.
                if (volleyError instanceof NetworkError) {
                    Util.Toast(MyApp.getInstance(), getString(R.string.network_error));
                } else {
                    Util.Toast(MyApp.getInstance(), "保存失败");
                }
            }
        });
    }
}
