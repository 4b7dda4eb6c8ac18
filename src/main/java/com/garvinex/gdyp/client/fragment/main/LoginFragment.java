/*
 * Shows the login screen for two account kinds, company (type 0) and person (type 1), and signs
 * the user in. It starts from the account last saved in the cache. The saved type picks the radio
 * button and fills in the name and password, and auto-login can start a request as soon as the
 * view is built. A successful login updates the app-wide account state in MyApp, saves the
 * credentials back to the cache and notifies the host activity through OnLoginFragmentListener. A
 * LoginSuccessEvent arriving on the EventBus triggers the same notification. The banner area shows
 * either an external SDK banner or server ads in a ViewPager with circle indicators, depending on
 * HomeFragment.showEXAD.
 */
package com.garvinex.gdyp.client.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garvinex.gdyp.client.activity.MyPersonForgetPWDActivity;
import com.garvinex.gdyp.client.activity.MyPersonRegisterActivity;
import com.garvinex.gdyp.client.adapter.CirclesViewPagerAdapter;
import com.garvinex.gdyp.client.designView.CirclesSwitcherView;
import com.garvinex.gdyp.client.event.LoginSuccessEvent;
import com.garvinex.gdyp.client.fragment.BaseFragment;
import com.garvinex.gdyp.client.fragment.dialog.TelDialogFragment;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.Group;
import com.garvinex.gdyp.client.model.JsonLoginAccount;
import com.garvinex.gdyp.client.model.Json_Account;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.client.model.Json_Advertise;
import com.garvinex.gdyp.client.model.Json_NewCompany;

import de.greenrobot.event.EventBus;

/**
 * The host activity must implement OnLoginFragmentListener, because onAttach casts it to that type
 * without checking.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "LoginFragment";
    private TextView title_center_title_tv;

    private RadioGroup rgAccountType;
    private RadioButton rbCompanyType;
    private RadioButton rdPersonType;

    private EditText etLoginName;
    private EditText edPassword;
    private Button btLogin;
    private TextView tvForgetPassword;

    private TextView title_right_tv;

    /**
     * Set in onAttach and cleared in onDetach, so every callback checks it for null before using
     * it.
     */
    private OnLoginFragmentListener onLoginFragmentListener;

    /**
     * Stays true until the user presses login or the first request finishes. While it is true, the
     * auto-login request runs quietly: no loading dialog, no network or failure toasts, and no
     * person-login message toasts.
     */
    private boolean firstOpen = true;
    /**
     * Set just before a request is sent and cleared in both its success and error callbacks, so
     * login() ignores taps while a request is in flight.
     */
    private boolean isLogging = false;

    private Gson gson;
    /**
     * Remembers company and person credentials separately, together with the default type and the
     * auto-login flag. It is saved under the cache key "loginAccount" after each successful login.
     */
    private JsonLoginAccount jsonLoginAccount;

    private TelDialogFragment forgetCompanyPWDDialogFragment;
    private TelDialogFragment registCompanyDialogFragment;

    private RelativeLayout ly_wel;
    private ViewPager viewpager_wel;
    private CirclesSwitcherView circles_wel;

    private LinearLayout adBanner;

    /**
     * Factory method to create a new instance of this fragment.
     * 
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "####LoginFragment onCreate:");
        gson = new Gson();

        // If nothing usable is cached, parsing yields null and a fresh account replaces it, so
        // later code can assume this field is never null.
        jsonLoginAccount = gson.fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);
        if (jsonLoginAccount == null) {
            jsonLoginAccount = new JsonLoginAccount();
        }

        // Both dialogs are built once here and reused. getActivity() is already valid because
        // onAttach runs before onCreate.
        forgetCompanyPWDDialogFragment = TelDialogFragment.newInstance("忘记密码", "企业账户忘记密码请拨打" + getActivity().getString(R.string.about_telephone));
        registCompanyDialogFragment = TelDialogFragment.newInstance("企业注册", "企业账户注册请拨打" + getActivity().getString(R.string.about_telephone));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        title_center_title_tv = (TextView) view.findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("登录");

        title_right_tv = (TextView) view.findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("注册");
        title_right_tv.setOnClickListener(this);

        rgAccountType = (RadioGroup) view.findViewById(R.id.rgAccountType);
        // This listener reads etLoginName and edPassword, which are only looked up further down.
        // No radio button may be checked before those lines run.
        rgAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.rbCompanyType:
                        // Switching the type also changes the default type on the in-memory
                        // account. That change reaches the cache only after the next successful
                        // login.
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
        rbCompanyType = (RadioButton) view.findViewById(R.id.rbCompanyType);
        rdPersonType = (RadioButton) view.findViewById(R.id.rdPersonType);

        etLoginName = (EditText) view.findViewById(R.id.etLoginName);
        edPassword = (EditText) view.findViewById(R.id.edPassword);

        btLogin = (Button) view.findViewById(R.id.btLogin);
        btLogin.setOnClickListener(this);
        tvForgetPassword = (TextView) view.findViewById(R.id.tvForgetPassword);
        tvForgetPassword.setOnClickListener(this);

        adBanner = (LinearLayout) view.findViewById(R.id.adBanner);
        ly_wel = (RelativeLayout) view.findViewById(R.id.ly_wel);
        viewpager_wel = (ViewPager) view.findViewById(R.id.viewpager_wel);
        circles_wel = (CirclesSwitcherView) view.findViewById(R.id.circles_wel);

        // Only one of the two banner areas is shown. With the external banner, the ViewPager area
        // is hidden. Otherwise, the external banner is hidden and the ViewPager area appears only
        // if the server returns at least one sub-ad.
        if (HomeFragment.showEXAD) {
            ly_wel.setVisibility(View.GONE);
            adBanner.setVisibility(View.VISIBLE);
            AdInfo adInfo = new AdInfo("1000");
            MediaAds.getInstance(getActivity()).showBanner(adBanner, adInfo, new OnAdStatusChangedListener() {

                @Override
                public void onShowSuccess(AdInfo info) {
                }

                @Override
                public void onShowFailed(AdInfo info) {
                }

                @Override
                public void onClick(AdInfo info) {
                }
            });
        } else {
            adBanner.setVisibility(View.GONE);
            // The response may arrive after onDetach has set activity to null. In that case the
            // ads are dropped instead of building an adapter without a context.
            GDYPApi.getInstance().getHomeAds(46, "loc", new Response.Listener<Json_Advertise>() {

                @Override
                public void onResponse(Json_Advertise response) {
                    if (response != null && activity != null) {
                        Group<Json_Advertise> subads = response.getSubads();
                        if (subads != null && subads.size() != 0) {
                            ly_wel.setVisibility(View.VISIBLE);
                            int width = Util.getScreenWidth();
                            // Keeps a 720:152 aspect ratio at full screen width. For example, a
                            // width of 1080 gives 1080 * 152 / 720 = 228 pixels of height (integer
                            // division).
                            int height = width * 152 / 720;

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewpager_wel.getLayoutParams();
                            params.width = width;
                            params.height = height;
                            viewpager_wel.setLayoutParams(params);

                            viewpager_wel.setAdapter(new CirclesViewPagerAdapter(activity, subads));
                            // The indicator is bound to the pager, reset to the first item and
                            // sized to the ad count before drawing. That way the number of circles
                            // matches the number of pages.
                            circles_wel.setViewPager(viewpager_wel, true);
                            circles_wel.setSelectionItem(0);
                            circles_wel.setCirclesNumber(subads.size());
                            circles_wel.drawAllCircles();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }

        // Checking a button here also fires the change listener above, which fills the same fields
        // again from the same account. Any type other than 0 or 1 leaves both buttons and both
        // fields untouched.
        switch(jsonLoginAccount.getDefaultLoginType()) {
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
        // Auto-login runs while firstOpen is still true, so a failure on this first attempt stays
        // silent apart from a server message on the company path.
        if (jsonLoginAccount.isAutoLogin()) {
            login();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "####LoginFragment onViewCreated:");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so events are only delivered while the
        // fragment is attached.
        EventBus.getDefault().register(this);

        onLoginFragmentListener = (OnLoginFragmentListener) activity;
        Log.d(TAG, "####LoginFragment onLoginFragmentListener:" + onLoginFragmentListener);
        this.activity = activity;
    }

    /**
     * EventBus calls this on the main thread for each posted LoginSuccessEvent. Type 0 reports a
     * company login and type 1 a person login; any other type is ignored.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        switch(event.getType()) {
            case 0:
                if (onLoginFragmentListener != null) {
                    onLoginFragmentListener.onLoginFragmentCompanyLoginSuccess();
                }
                break;
            case 1:
                if (onLoginFragmentListener != null) {
                    onLoginFragmentListener.onLoginFragmentPersonLoginSuccess();
                }
                break;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener and the activity means pending network callbacks skip the
        // notification and the ad setup.
        EventBus.getDefault().unregister(this);
        onLoginFragmentListener = null;
        activity = null;
    }

    public static interface OnLoginFragmentListener {
        public void onLoginFragmentCompanyLoginSuccess();

        public void onLoginFragmentPersonLoginSuccess();
    }

    /**
     * Kept as a separate reference so callbacks can tell whether the fragment is still attached
     * (non-null) without relying on getActivity().
     */
    private Activity activity;

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btLogin:
                // A manual attempt always shows the loading dialog and error toasts, unlike the
                // silent auto-login.
                firstOpen = false;
                login();
                break;
            case R.id.tvForgetPassword:
                doForgetPassword();
                break;

            case R.id.title_right_tv:
                doRegist();
                break;
        }
    }

    private void doRegist() {

        // Company accounts can only be registered by phone, so a dialog is shown. Person accounts
        // open the registration screen. If neither button is checked, nothing happens.
        if (rbCompanyType.isChecked()) {
            registCompanyDialogFragment.show(getChildFragmentManager(), "registDialog");

        } else if (rdPersonType.isChecked()) {
            // 去注册
            MyPersonRegisterActivity.startActivityForResult(this);
        }
    }

    private void doForgetPassword() {

        // Follows the same split as doRegist: a phone dialog for companies and the reset screen
        // for persons.
        if (rbCompanyType.isChecked()) {
            forgetCompanyPWDDialogFragment.show(getChildFragmentManager(), "forgetDialog");
        } else if (rdPersonType.isChecked()) {
            MyPersonForgetPWDActivity.startActivity(activity);// 打开忘记密码页面
        }
    }

    /**
     * First validates the trimmed input, stopping with a toast at the first rule that fails. Then
     * it hides the keyboard and sends either the company or the person login request. Only one
     * request can be in flight at a time.
     */
    public void login() {
        String username = etLoginName.getText().toString().trim();
        String password = edPassword.getText().toString().trim();
        if (username.equals("") || password.equals("")) {
            Util.Toast(MyApp.getInstance(), "请输入用户名/密码");
            return;
        } else {
            if (rbCompanyType.isChecked()) {
                // Company names allow up to 30 characters. Any other selection, including none,
                // requires the name to pass the mobile-number check instead.
                if (username.length() > 30) {

                    Util.Toast(MyApp.getInstance(), "用户名长度不能大于30个字符");
                    return;
                }
            } else {
                if (!Util.isMobileNO(username)) {
                    Util.Toast(MyApp.getInstance(), "用户名为手机号码");
                    return;
                }
            }
            // The length must be 6 to 12 inclusive. For example, "abc12" (5) and a 13-character
            // password are both rejected.
            if (password.length() > 12 || password.length() < 6) {
                Util.Toast(MyApp.getInstance(), "密码长度应为6-12个字符");
                return;
            }
        }
        Util.closeInput(MyApp.getInstance(), etLoginName);
        Util.closeInput(MyApp.getInstance(), edPassword);

        // A second tap while a request is pending passes validation but sends nothing.
        if (!isLogging) {
            if (rbCompanyType.isChecked()) {
                if (!firstOpen) {
                    showLoadingDialog();
                }

                isLogging = true;

                GDYPApi.getInstance().newCompanyLogin(username, password, new Response.Listener<Json_NewCompany>() {

                    @Override
                    public void onResponse(Json_NewCompany response) {
                        isLogging = false;
                        if (!firstOpen) {
                            dismissLoadingDialog();
                        }
                        // The login counts as successful only when the response has both the
                        // account and the company. Otherwise, the server message is shown if it
                        // has one, even on the silent first attempt.
                        if (response.account == null || response.company == null) {
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                Util.Toast(MyApp.getInstance(), response.getMessage());
                            }
                        } else {
                            Json_Account account = new Json_Account();
                            account.setSession(response.account.session);
                            account.setUaid(response.account.uaid);
                            // companyid arrives as a string and is parsed to a long. A non-numeric
                            // value would throw NumberFormatException inside this callback.
                            account.setCompanyid(Long.parseLong(response.account.companyid));
                            MyApp.getInstance().setJsonAccount(account);
                            // Clears any person session so the app holds only one logged-in kind
                            // at a time.
                            MyApp.getInstance().setJsonAccountPerson(null);
                            MyApp.getInstance().setJsonPersonInfo(null);
                            MyApp.getInstance().setJson_newCompany(response);

                            jsonLoginAccount.setCompanyLoginname(username);
                            jsonLoginAccount.setCompanyPassword(password);
                            jsonLoginAccount.setDefaultLoginType(0);
                            // Saving with auto-login on means the next launch logs in again
                            // without user input.
                            jsonLoginAccount.setIsAutoLogin(true);
                            CacheManager.saveCache("loginAccount", gson.toJson(jsonLoginAccount));

                            if (onLoginFragmentListener != null) {
                                onLoginFragmentListener.onLoginFragmentCompanyLoginSuccess();
                            }
                        }
                        // Set after the first response of any kind, so later attempts show the
                        // dialog and toasts.
                        firstOpen = false;
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLogging = false;
                        if (!firstOpen) {
                            dismissLoadingDialog();
                            // Only shown when not first-open. A connectivity failure and any other
                            // Volley error get different messages.
                            if (error instanceof NetworkError) {
                                Util.Toast(MyApp.getInstance(), "网络异常");
                            } else {
                                Util.Toast(MyApp.getInstance(), "登录失败");
                            }
                        }
                        firstOpen = false;
                    }
                });
            } else {
                if (!firstOpen) {
                    showLoadingDialog();
                }

                isLogging = true;

                GDYPApi.getInstance().personLogin(username, password, new Response.Listener<Json_Account_Person>() {

                    @Override
                    public void onResponse(Json_Account_Person response) {
                        isLogging = false;

                        if (!firstOpen) {
                            dismissLoadingDialog();
                        }
                        // A non-null session marks success. Otherwise, the message is shown only
                        // when the response has a success field and the call is not the silent
                        // first attempt.
                        if (response != null) {

                            if (response.getSession() != null) {
                                // The mirror image of the company path: stores the person account
                                // and clears the company account and company data.
                                MyApp.getInstance().setJsonAccountPerson(response);
                                MyApp.getInstance().setJsonAccount(null);
                                MyApp.getInstance().setJsonCompany(null);

                                jsonLoginAccount.setPersonLoginname(username);
                                jsonLoginAccount.setPersonPassword(password);
                                jsonLoginAccount.setDefaultLoginType(1);
                                // Keeps the person credentials and sets the default type to 1, so
                                // the person button is preselected next time.
                                jsonLoginAccount.setIsAutoLogin(true);
                                CacheManager.saveCache("loginAccount", gson.toJson(jsonLoginAccount));

                                if (onLoginFragmentListener != null) {
                                    onLoginFragmentListener.onLoginFragmentPersonLoginSuccess();
                                }
                            } else if (response.getSuccess() != null) {
                                if (response.getMessage() != null) {
                                    if (!firstOpen) {
                                        Util.Toast(MyApp.getInstance(), response.getMessage());
                                    }
                                }

                            }
                        }
                        firstOpen = false;
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clears the in-flight flag first, so a failed request never blocks later
                        // login attempts.
                        isLogging = false;

                        if (!firstOpen) {
                            dismissLoadingDialog();

                            if (error instanceof NetworkError) {
                                Util.Toast(MyApp.getInstance(), "网络异常");
                            } else {
                                Util.Toast(MyApp.getInstance(), "登录失败");
                            }
                        }
                        firstOpen = false;
                    }
                });
            }
        }
    }
}
