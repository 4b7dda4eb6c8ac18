/*
 * Registers a personal account from a mobile number and password, then treats the answer as a
 * login. When the response carries a session, it stores the person account in MyApp and clears any
 * company account. It then updates the cached loginAccount record so the next start logs in as
 * this person, posts LoginSuccessEvent and finishes with RESULT_OK. It is started for a result
 * with REQUEST so the caller can recognise this result.
 */
package com.garvinex.gdyp.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.event.LoginSuccessEvent;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.JsonLoginAccount;
import com.garvinex.gdyp.client.model.Json_Account_Person;

import de.greenrobot.event.EventBus;

/**
 * MyPersonRegisterActivity
 *
 * @desc 个人账号注册: registers a mobile number, logs it in and remembers the login like the
 * login screen does, tells the login screens (LoginSuccessEvent) and returns RESULT_OK.
 */
public class MyPersonRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code given to startActivityForResult; the caller's onActivityResult compares against
     * it to spot a returning registration.
     */
    public final static int REQUEST = 110;
    private View title_left_back_btn;
    private TextView title_center_title_tv;
    private EditText mobileET;
    private EditText passwordET;
    private Button registerBT;

    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, MyPersonRegisterActivity.class);
        activity.startActivityForResult(intent, REQUEST);
    }

    /**
     * A result started by a nested fragment returns to that fragment only, so the fragment's
     * activity starts it and hands the result on to MainFragment.
     */
    public static void startActivityForResult(Fragment fragment) {
        startActivityForResult(fragment.getActivity());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_person_register);
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("个人注册");
        mobileET = (EditText) findViewById(R.id.mobileET);
        passwordET = (EditText) findViewById(R.id.passwordET);
        registerBT = (Button) findViewById(R.id.registerBT);
        registerBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            case R.id.registerBT:
                register();
                break;
        }
    }

    private void register() {
        // Both values are final because the response callback later writes them into the cached
        // login record.
        final String mobile = mobileET.getText().toString().trim();
        final String password = passwordET.getText().toString().trim();
        if (!Util.isMobileNO(mobile)) {
            Util.Toast(MyApp.getInstance(), "请输入正确的手机号码");
            return;
        }
        // Length is checked after trimming and must be 6 to 12 inclusive, so a five-character
        // password such as abc12 fails, as does any of 13 or more.
        if (password.length() > 12 || password.length() < 6) {
            Util.Toast(MyApp.getInstance(), "密码长度应为6-12个字符");
            return;
        }
        // The keyboard closes only once both checks pass, so a rejected input leaves it open for
        // correction.
        Util.closeInput(MyApp.getInstance(), passwordET);

        showLoadingDialog();
        GDYPApi.getInstance().personRegister(mobile, password, new Response.Listener<Json_Account_Person>() {
            @Override
            public void onResponse(Json_Account_Person jsonUser) {
                dismissLoadingDialog();
                // A session marks a successful registration; a response without one counts as a
                // refusal, and only its message is shown, if it has one.
                if (jsonUser != null && jsonUser.getSession() != null) {
                    MyApp.getInstance().setJsonAccountPerson(jsonUser);
                    // The company account and company are cleared so that only the new person
                    // account stays logged in.
                    MyApp.getInstance().setJsonAccount(null);
                    MyApp.getInstance().setJsonCompany(null);

                    Gson gson = new Gson();
                    // Reads the existing record so its other fields are kept; Gson returns null
                    // for a missing cache entry, and a fresh record is used instead.
                    JsonLoginAccount jsonLoginAccount = gson.fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);
                    if (jsonLoginAccount == null) {
                        jsonLoginAccount = new JsonLoginAccount();
                    }
                    jsonLoginAccount.setPersonLoginname(mobile);
                    jsonLoginAccount.setPersonPassword(password);
                    // Login type 1 here matches the type posted in LoginSuccessEvent below.
                    jsonLoginAccount.setDefaultLoginType(1);
                    jsonLoginAccount.setIsAutoLogin(true);
                    CacheManager.saveCache("loginAccount", gson.toJson(jsonLoginAccount));

                    // Subscribed screens receive the event through EventBus, and setResult must
                    // run before finish for RESULT_OK to reach the caller.
                    EventBus.getDefault().post(new LoginSuccessEvent(1));
                    setResult(RESULT_OK);
                    finish();
                } else if (jsonUser != null && jsonUser.getMessage() != null) {
                    Util.Toast(MyApp.getInstance(), jsonUser.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                if (volleyError instanceof NetworkError) {
                    Util.Toast(MyApp.getInstance(), getString(R.string.network_error));
                } else {
                    Util.Toast(MyApp.getInstance(), "注册失败");
                }
            }
        });
    }
}
