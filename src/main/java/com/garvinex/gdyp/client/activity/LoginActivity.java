/*
 * Signs a user in as either a company account or a personal account, prefilling the form from
 * login details cached as JSON under "loginAccount". The account-type radio group decides which
 * saved name and password appear, which validation login applies and which API call it makes. On
 * success the matching account is stored in MyApp and the other kind is cleared. The details are
 * written back to the cache, a LoginSuccessEvent is posted and the screen finishes. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so a type-1 login event
 * received while it is open also closes it. The header shows either a third-party banner or a
 * server-supplied ad carousel, depending on HomeFragment.showEXAD.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eshore.mediaads.lib.android.MediaAds;
import cn.eshore.mediaads.lib.android.bean.AdInfo;
import cn.eshore.mediaads.lib.android.interfaces.OnAdStatusChangedListener;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.adapter.CirclesViewPagerAdapter;
import com.garvinex.gdyp.client.designView.CirclesSwitcherView;
import com.garvinex.gdyp.client.event.LoginSuccessEvent;
import com.garvinex.gdyp.client.fragment.dialog.TelDialogFragment;
import com.garvinex.gdyp.client.fragment.main.HomeFragment;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.Group;
import com.garvinex.gdyp.client.model.JsonLoginAccount;
import com.garvinex.gdyp.client.model.Json_Account;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.client.model.Json_Advertise;
import com.garvinex.gdyp.client.model.Json_NewCompany;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Request code that makes a personal login enter its extra branch in the success handler; it
     * is matched against the requestCode extra.
     */
    public static final int H5_LOGIN = 10;

    private TextView title_center_title_tv;
    private TextView title_right_tv;
    private RadioGroup rgAccountType;
    private RadioButton rbCompanyType;
    private RadioButton rdPersonType;
    private EditText etLoginName;
    private EditText edPassword;
    private Button btLogin;
    private TextView tvForgetPassword;

    private Gson gson;
    /**
     * In-memory copy of the cached login details; field changes here reach the cache only when a
     * login succeeds and the object is serialized again.
     */
    private JsonLoginAccount jsonLoginAccount;

    private LinearLayout adBanner;
    private RelativeLayout ly_wel;
    private ViewPager viewpager_wel;
    private CirclesSwitcherView circles_wel;
    private TelDialogFragment forgetCompanyPWDDialogFragment;
    private TelDialogFragment registCompanyDialogFragment;

    /**
     * Stays -1 when the launching Intent carries no "requestCode" extra.
     */
    private int requestCode = -1;
    private String callBackMethod = "";

    /**
     * The request code travels only as an extra read back in onCreate; the activity is started
     * normally, so no result is returned to the caller.
     */
    public static void startActivity(Context context, int requestCode) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("requestCode", requestCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("requestCode")) {
                requestCode = bundle.getInt("requestCode");
            }
            if (bundle.containsKey("callBackMethod")) {
                callBackMethod = bundle.getString("callBackMethod");
            }
        }

        gson = new Gson();
        // Gson returns null when nothing is cached, so a fresh JsonLoginAccount is used and the
        // form starts empty.
        jsonLoginAccount = gson.fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);
        if (jsonLoginAccount == null) {
            jsonLoginAccount = new JsonLoginAccount();
        }

        forgetCompanyPWDDialogFragment = TelDialogFragment.newInstance("忘记密码", "企业账户忘记密码请拨打" + getString(R.string.about_telephone));
        registCompanyDialogFragment = TelDialogFragment.newInstance("企业注册", "企业账户注册请拨打" + getString(R.string.about_telephone));
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("登录");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("注册");
        title_right_tv.setOnClickListener(this);
        rgAccountType = (RadioGroup) findViewById(R.id.rgAccountType);
        // Registered before the radio buttons and text fields are looked up; this works because
        // the listener first fires from the setChecked calls at the end of onCreate, after
        // etLoginName and edPassword are assigned.
        rgAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbCompanyType:
                        // Switching type swaps the form to that type's saved credentials, e.g.
                        // company back to person restores the last saved phone number. The new
                        // default type is only persisted if a login then succeeds.
                        jsonLoginAccount.setDefaultLoginType(0);
                        etLoginName.setText(jsonLoginAccount.getCompanyLoginname());
                        edPassword.setText(jsonLoginAccount.getCompanyPassword());
                        break;
                    case R.id.rdPersonType:
                        jsonLoginAccount.setDefaultLoginType(1);
                        etLoginName.setText(jsonLoginAccount.getPersonLoginname());
                        edPassword.setText(jsonLoginAccount.getPersonPassword());
                        break;
                }
            }
        });
        rbCompanyType = (RadioButton) findViewById(R.id.rbCompanyType);
        rdPersonType = (RadioButton) findViewById(R.id.rdPersonType);
        etLoginName = (EditText) findViewById(R.id.etLoginName);
        edPassword = (EditText) findViewById(R.id.edPassword);
        btLogin = (Button) findViewById(R.id.btLogin);
        btLogin.setOnClickListener(this);
        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        tvForgetPassword.setOnClickListener(this);

        adBanner = (LinearLayout) findViewById(R.id.adBanner);
        ly_wel = (RelativeLayout) findViewById(R.id.ly_wel);
        viewpager_wel = (ViewPager) findViewById(R.id.viewpager_wel);
        circles_wel = (CirclesSwitcherView) findViewById(R.id.circles_wel);

        // Static flag read from HomeFragment: when true, the welcome carousel is hidden and the
        // third-party banner fills adBanner instead.
        if (HomeFragment.showEXAD) {
            ly_wel.setVisibility(View.GONE);
            adBanner.setVisibility(View.VISIBLE);

            AdInfo bannerInfo = new AdInfo("1000");
            MediaAds.getInstance(this).showBanner(adBanner, bannerInfo, new OnAdStatusChangedListener() {
                @Override
                public void onShowSuccess(AdInfo adInfo) {

                }

                @Override
                public void onShowFailed(AdInfo adInfo) {

                }

                @Override
                public void onClick(AdInfo adInfo) {

                }

            });
        } else {
            adBanner.setVisibility(View.GONE);
            // Server ads are requested asynchronously; failures are ignored and leave ly_wel as
            // the layout declares.
            GDYPApi.getInstance().getHomeAds(46, "loc", new Response.Listener<Json_Advertise>() {
                @Override
                public void onResponse(Json_Advertise jsonAdvertise) {
                    if (jsonAdvertise != null) {
                        Group<Json_Advertise> adsitems = jsonAdvertise.getSubads();
                        // The carousel is shown only when at least one ad came back, so an empty
                        // or missing list never yields a zero-page pager.
                        if (adsitems != null && adsitems.size() != 0) {
                            ly_wel.setVisibility(View.VISIBLE);
                            int width = Util.getScreenWidth();
                            // Keeps a 720:152 aspect ratio across screen widths; for a
                            // 1080-pixel-wide screen, 1080 * 152 / 720 = 228 pixels. Multiplying
                            // before dividing avoids losing precision to integer division.
                            int height = width * 152 / 720;
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewpager_wel.getLayoutParams();
                            lp.width = width;
                            lp.height = height;
                            viewpager_wel.setLayoutParams(lp);
                            viewpager_wel.setAdapter(new CirclesViewPagerAdapter(LoginActivity.this, adsitems));
                            // The adapter must be set before the indicator is bound to the pager.
                            // The selection, count and drawAllCircles calls then fix how many dots
                            // appear and which one is highlighted.
                            circles_wel.setViewPager(viewpager_wel, true);
                            circles_wel.setSelectionItem(0);
                            circles_wel.setCirclesNumber(adsitems.size());
                            circles_wel.drawAllCircles();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        }
        // setChecked fires the radio group listener, which already sets the default type and fills
        // the fields. The explicit setText calls write the same values again. A default type other
        // than 0 or 1 leaves both buttons unchecked and the form empty.
        switch (jsonLoginAccount.getDefaultLoginType()) {
            case 0:
                rbCompanyType.setChecked(true);
                etLoginName.setText(jsonLoginAccount.getCompanyLoginname());
                edPassword.setText(jsonLoginAccount.getCompanyPassword());
                break;
            case 1:
                rdPersonType.setChecked(true);
                etLoginName.setText(jsonLoginAccount.getPersonLoginname());
                edPassword.setText(jsonLoginAccount.getPersonPassword());
                break;
        }
    }

    /**
     * Posted events are delivered here on the main thread. A type-1 event closes the screen,
     * including the one this activity posts after its own personal login, while the company
     * login's type-0 event is ignored here.
     */
    public void onEventMainThread(final LoginSuccessEvent event) {
        switch (event.getType()) {
            case 1:
                switch (requestCode) {

                }
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                doRegist();
                break;
            case R.id.btLogin:
                login();
                break;
            case R.id.tvForgetPassword:
                doForgetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Company registration only opens a dialog showing the phone number, while personal
     * registration opens its own screen. If neither button is checked, nothing happens; the same
     * holds for doForgetPassword.
     */
    private void doRegist() {
        if (rbCompanyType.isChecked()) {
            registCompanyDialogFragment.show(getSupportFragmentManager(), "registDialog");
        } else if (rdPersonType.isChecked()) {
            MyPersonRegisterActivity.startActivityForResult(this);
        }
    }

    private void doForgetPassword() {
        if (rbCompanyType.isChecked()) {
            forgetCompanyPWDDialogFragment.show(getSupportFragmentManager(), "forgetDialog");
        } else if (rdPersonType.isChecked()) {
            MyPersonForgetPWDActivity.startActivity(this);
        }
    }


    /**
     * Validation order for the trimmed input: both fields non-empty, then a company name of at
     * most 30 characters or a personal name accepted by Util.isMobileNO, then a password of 6 to
     * 12 characters inclusive. For example, a 5-character password is rejected and a 12-character
     * one passes.
     */
    public void login() {
        final String loginName = etLoginName.getText().toString().trim();
        final String loginPwd = edPassword.getText().toString().trim();
        if (loginName.equals("") || loginPwd.equals("")) {
            Util.Toast(MyApp.getInstance(), "请输入用户名/密码");
            return;
        }
        if (rbCompanyType.isChecked()) {
            if (loginName.length() > 30) {
                Util.Toast(MyApp.getInstance(), "用户名长度不能大于30个字符");
                return;
            }
        } else {
            if (!Util.isMobileNO(loginName)) {
                Util.Toast(MyApp.getInstance(), "用户名为手机号码");
                return;
            }
        }
        if (loginPwd.length() > 12 || loginPwd.length() < 6) {
            Util.Toast(MyApp.getInstance(), "密码长度应为6-12个字符");
            return;
        }
        // Hides the soft keyboard for both fields before the request, so the loading dialog and
        // any toast are not covered.
        Util.closeInput(MyApp.getInstance(), etLoginName);
        Util.closeInput(MyApp.getInstance(), edPassword);

        if (rbCompanyType.isChecked()) {
            showLoadingDialog();
            GDYPApi.getInstance().newCompanyLogin(loginName, loginPwd, new Response.Listener<Json_NewCompany>() {
                @Override
                public void onResponse(Json_NewCompany jsonNewCompany) {
                    LoginActivity.this.dismissLoadingDialog();
                    // Success requires both account and company in the reply. companyid arrives as
                    // a string and is parsed with Long.parseLong, which throws
                    // NumberFormatException for non-numeric text.
                    if (jsonNewCompany.account != null && jsonNewCompany.company != null) {
                        //设置内存存的企业账户
                        Json_Account account = new Json_Account();
                        account.setSession(jsonNewCompany.account.session);
                        account.setUaid(jsonNewCompany.account.uaid);
                        account.setCompanyid(Long.parseLong(jsonNewCompany.account.companyid));
                        MyApp.getInstance().setJsonAccount(account);

                        // Clearing the personal account and profile means MyApp holds only one
                        // signed-in account type at a time.
                        MyApp.getInstance().setJsonAccountPerson(null);
                        MyApp.getInstance().setJsonPersonInfo(null);
                        //设置新微官网信息
                        MyApp.getInstance().setJson_newCompany(jsonNewCompany);

                        //设置登录信息
                        jsonLoginAccount.setCompanyLoginname(loginName);
                        // Name, password, default type 0 and the auto-login flag are serialized
                        // together, so the next launch prefills the company form.
                        jsonLoginAccount.setCompanyPassword(loginPwd);
                        jsonLoginAccount.setDefaultLoginType(0);
                        jsonLoginAccount.setIsAutoLogin(true);
                        CacheManager.saveCache("loginAccount", gson.toJson(jsonLoginAccount));
                        EventBus.getDefault().post(new LoginSuccessEvent(0));
                        switch (requestCode) {

                        }
                        finish();
                    } else {
                        // A failed company login shows the server message only when it is
                        // non-empty; otherwise the user sees just the dismissed dialog.
                        if (!TextUtils.isEmpty(jsonNewCompany.getMessage())) {
                            Util.Toast(MyApp.getInstance(), jsonNewCompany.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LoginActivity.this.dismissLoadingDialog();
                    if (volleyError instanceof NetworkError) {
                        Util.Toast(MyApp.getInstance(), "网络异常");
                    } else {
                        Util.Toast(MyApp.getInstance(), "登录失败");
                    }
                }
            });
        } else {
            showLoadingDialog();
            GDYPApi.getInstance().personLogin(loginName, loginPwd, new Response.Listener<Json_Account_Person>() {
                @Override
                public void onResponse(Json_Account_Person jsonUser) {
                    LoginActivity.this.dismissLoadingDialog();
                    if (jsonUser != null) {
                        // A non-null session marks a successful personal login. The company
                        // account and company info are then cleared so only the personal account
                        // remains in MyApp.
                        if (jsonUser.getSession() != null) {
                            MyApp.getInstance().setJsonAccountPerson(jsonUser);
                            MyApp.getInstance().setJsonAccount(null);
                            MyApp.getInstance().setJsonCompany(null);

                            jsonLoginAccount.setPersonLoginname(loginName);
                            jsonLoginAccount.setPersonPassword(loginPwd);
                            jsonLoginAccount.setDefaultLoginType(1);
                            jsonLoginAccount.setIsAutoLogin(true);
                            CacheManager.saveCache("loginAccount", gson.toJson(jsonLoginAccount));
                            // Type 1 is delivered back to onEventMainThread on this registered
                            // activity as well as to other subscribers.
                            EventBus.getDefault().post(new LoginSuccessEvent(1));
                            switch (requestCode) {
                                case H5_LOGIN:
                                    if (!TextUtils.isEmpty(callBackMethod)) {
                                    }
                                    break;
                            }
                            finish();
                        } else {
                            // A failed personal login shows a toast only when the reply has both a
                            // success flag and a message. A null reply only dismisses the dialog.
                            if (jsonUser.getSuccess() != null && jsonUser.getMessage() != null) {
                                Util.Toast(MyApp.getInstance(), jsonUser.getMessage());
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LoginActivity.this.dismissLoadingDialog();
                    // Both login paths treat errors the same way: a NetworkError shows the network
                    // message, and any other Volley error shows the generic login-failed message.
                    if (volleyError instanceof NetworkError) {
                        Util.Toast(MyApp.getInstance(), "网络异常");
                    } else {
                        Util.Toast(MyApp.getInstance(), "登录失败");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate; without it EventBus would keep a reference to
        // this finished activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
