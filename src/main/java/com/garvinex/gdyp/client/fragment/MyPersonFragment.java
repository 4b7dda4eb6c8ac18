/*
 * Shows the signed-in personal account's profile and referral details, and lets the user edit,
 * refresh, share or log out. When the view is created, getData fetches the profile using the
 * account held in the application object. If no account is held, reLogin reads the cached login
 * record and, when auto-login is set for login type 1, logs in again and then calls getData. A
 * successful fetch stores the profile both in the application object and in jsonPersonInfo, and
 * showData copies it into the views. Failures show the no-data layout, whose retry calls getData
 * again, and logout is handed to the host activity through OnMyPersonFragmentListener, which
 * onAttach obtains and onDetach clears.
 */
package com.garvinex.gdyp.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.activity.MypersonInfoEditActivity;
import com.garvinex.gdyp.client.designView.NoDataLayout;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.JsonLoginAccount;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.client.model.Json_PersonInfo;
import com.garvinex.gdyp.client.model.Json_Result;
import com.garvinex.gdyp.sharemodule.ShareActivity;
import com.garvinex.gdyp.sharemodule.model.ShareContent;

public class MyPersonFragment extends BaseFragment implements View.OnClickListener, NoDataLayout.OnNoDataListener {
    private TextView logoutTV;
    private TextView title_center_title_tv;

    private ImageView title_right_refresh_iv;
    private TextView person_nickname_et;
    private TextView person_phone_et;
    private TextView person_addr_et;
    private Button person_update_info;
    private Button person_login_out;
    /**
     * Account of the logged-in person. It is read from the application object in onCreate and
     * replaced after a successful auto-login; getData, updateData and logout send it with their
     * requests.
     */
    private Json_Account_Person jsonAccountPerson;

    private TextView recdCodeTV;
    private TextView recdSuccessCountTV;
    private TextView shareCodeTV;
    private TextView reDescTV;

    private View recdCodeLY;

    /**
     * Last profile loaded by a fetch or passed in through updateData(Json_PersonInfo). showData
     * reads it, and the edit screen and share() use it.
     */
    private Json_PersonInfo jsonPersonInfo;
    private View infoLY;
    private NoDataLayout noDataLayout;

    /**
     * Set in onAttach only when the host activity implements the interface, so it can be null;
     * cleared in onDetach.
     */
    private OnMyPersonFragmentListener onMyPersonFragmentListener;

    /**
     * Host activity kept from onAttach so that share() can start the share screen; null after
     * onDetach.
     */
    private Activity activity;


    public static MyPersonFragment newInstance() {
        MyPersonFragment fragment = new MyPersonFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when nobody is logged in; getData then goes to reLogin instead of sending a
        // request.
        jsonAccountPerson = MyApp.getInstance().getJsonAccountPerson();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_person, container, false);


        logoutTV = (TextView) view.findViewById(R.id.logoutTV);
        logoutTV.setVisibility(View.VISIBLE);
        logoutTV.setText("注销");
        logoutTV.setOnClickListener(this);


        title_center_title_tv = (TextView) view.findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("个人中心");

        title_right_refresh_iv = (ImageView) view.findViewById(R.id.title_right_refresh_iv);
        title_right_refresh_iv.setVisibility(View.VISIBLE);
        title_right_refresh_iv.setOnClickListener(this);

        infoLY = view.findViewById(R.id.infoLY);
        person_nickname_et = (TextView) view.findViewById(R.id.person_nickname_et);

        person_phone_et = (TextView) view.findViewById(R.id.person_phone_et);
        person_addr_et = (TextView) view.findViewById(R.id.person_addr_et);
        person_update_info = (Button) view.findViewById(R.id.person_update_info);
        person_update_info.setOnClickListener(this);

        person_login_out = (Button) view.findViewById(R.id.person_login_out);
        person_login_out.setOnClickListener(this);

        //推荐
        recdCodeLY = view.findViewById(R.id.recdCodeLY);
        recdCodeLY.setOnClickListener(this);

        recdCodeTV = (TextView) view.findViewById(R.id.recdCodeTV);
        recdSuccessCountTV = (TextView) view.findViewById(R.id.recdSuccessCountTV);
        reDescTV = (TextView) view.findViewById(R.id.reDescTV);
        shareCodeTV = (TextView) view.findViewById(R.id.shareCodeTV);

        noDataLayout = (NoDataLayout) view.findViewById(R.id.noDataLayout);
        noDataLayout.setOnNoDataListener(this);

        // Runs before onViewCreated. With no account held, this call already starts reLogin rather
        // than a profile request.
        getData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (jsonAccountPerson == null) {
            reLogin();
        }
    }

    private void reLogin() {
        //自动登录
        Gson gson = new Gson();
        // The cached login record is stored as JSON. If it parses to null, the else branch below
        // asks the host to log out.
        JsonLoginAccount jsonLoginAccount = gson.fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);

        if (jsonLoginAccount != null) {

            if (jsonLoginAccount.isAutoLogin()) {
                // Only login type 1 (personal account) is handled. Any other type, or auto-login
                // switched off, does nothing and leaves the screen without data.
                switch (jsonLoginAccount.getDefaultLoginType()) {
                    case 1:
                        //个人账号
                        GDYPApi.getInstance().personLogin(
                                jsonLoginAccount.getPersonLoginname(),
                                jsonLoginAccount.getPersonPassword(),
                                new Response.Listener<Json_Account_Person>() {
                                    @Override
                                    public void onResponse(Json_Account_Person jsonAccountPerson) {
                                        if (jsonAccountPerson != null) {
                                            // A session marks a successful login. The new person
                                            // account replaces any company account in the
                                            // application object before getData reloads the
                                            // profile with it.
                                            if (jsonAccountPerson.getSession() != null) {
                                                MyApp.getInstance().setJsonAccountPerson(jsonAccountPerson);
                                                MyApp.getInstance().setJsonAccount(null);
                                                MyApp.getInstance().setJsonCompany(null);

                                                MyPersonFragment.this.jsonAccountPerson = jsonAccountPerson;
                                                getData();
                                            } else {
                                                // Without a session, a response that has both
                                                // success and message set is taken as a rejected
                                                // login, and the host is told to log out. Any other
                                                // response is ignored.
                                                if (jsonAccountPerson.getSuccess() != null && jsonAccountPerson.getMessage() != null && onMyPersonFragmentListener != null) {
                                                    onMyPersonFragmentListener.onMyPersonFragmentLogout();
                                                }
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    // Login errors are ignored, so the screen stays as it is until
                                    // the user retries.
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        } else {
            onMyPersonFragmentListener.onMyPersonFragmentLogout();

        }

    }

    private void getData() {
        if (jsonAccountPerson == null) {
            reLogin();
            return;
        }

        GDYPApi.getInstance().getPersonInfo(jsonAccountPerson, new Response.Listener<Json_PersonInfo>() {
            @Override
            public void onResponse(Json_PersonInfo jsonPersonInfo) {
                if (jsonPersonInfo != null) {
                    // A response carrying both success and message counts as a server-side error:
                    // the message is toasted and the no-data layout shows reason 1. Any other
                    // non-null response is treated as a profile.
                    if (jsonPersonInfo.getSuccess() != null && jsonPersonInfo.getMessage() != null) {
                        Util.Toast(MyApp.getInstance(), jsonPersonInfo.getMessage());
                        noDataLayout.showNoDataReason(1);
                    } else {
                        infoLY.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        MyApp.getInstance().setJsonPersonInfo(jsonPersonInfo);

                        MyPersonFragment.this.jsonPersonInfo = jsonPersonInfo;
                        showData();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A Volley NetworkError maps to reason 0; every other error maps to reason 1.
                if (volleyError instanceof NetworkError) {
                    noDataLayout.showNoDataReason(0);
                } else {
                    noDataLayout.showNoDataReason(1);
                }
            }
        });
    }

    /**
     * Sends the same request as getData, with the same handling, when the refresh icon is tapped.
     * It shows a loading dialog and dismisses it in both callbacks. When no account is held it
     * does nothing, rather than trying to log in again.
     */
    private void updateData() {
        if (jsonAccountPerson != null) {
            showLoadingDialog();
            GDYPApi.getInstance().getPersonInfo(jsonAccountPerson, new Response.Listener<Json_PersonInfo>() {
                @Override
                public void onResponse(Json_PersonInfo jsonPersonInfo) {
                    dismissLoadingDialog();
                    if (jsonPersonInfo != null) {
                        if (jsonPersonInfo.getSuccess() != null && jsonPersonInfo.getMessage() != null) {
                            Util.Toast(MyApp.getInstance(), jsonPersonInfo.getMessage());
                            noDataLayout.showNoDataReason(1);
                        } else {
                            infoLY.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            MyApp.getInstance().setJsonPersonInfo(jsonPersonInfo);

                            MyPersonFragment.this.jsonPersonInfo = jsonPersonInfo;
                            showData();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissLoadingDialog();
                    if (volleyError instanceof NetworkError) {
                        noDataLayout.showNoDataReason(0);
                    } else {
                        noDataLayout.showNoDataReason(1);
                    }
                }
            });
        }
    }

    /**
     * Expects jsonPersonInfo to be set; every caller assigns it first.
     */
    private void showData() {
        person_nickname_et.setText(jsonPersonInfo.getNickname());
        person_addr_et.setText(jsonPersonInfo.getAddress());
        person_phone_et.setText(jsonPersonInfo.getMobile());

        //推荐
        recdCodeTV.setText(jsonPersonInfo.getRecdcode());
        // Concatenating with an empty string turns the count into text, so setText cannot treat it
        // as a resource id.
        recdSuccessCountTV.setText(jsonPersonInfo.getRecdcount() + "");
        if (TextUtils.isEmpty(jsonPersonInfo.getRecdmsg())) {
            reDescTV.setVisibility(View.GONE);
        } else {
            reDescTV.setVisibility(View.VISIBLE);
            reDescTV.setText(jsonPersonInfo.getRecdmsg());
        }

        // The share row is only shown or hidden here; share() is what uses the share message.
        if (TextUtils.isEmpty(jsonPersonInfo.getSharemsg())) {
            shareCodeTV.setVisibility(View.GONE);
        } else {
            shareCodeTV.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Lets the host push an edited profile without a network request. Unlike the fetch path, it
     * does not store the profile in the application object.
     */
    public void updateData(Json_PersonInfo jsonPersonInfo) {
        this.jsonPersonInfo = jsonPersonInfo;
        showData();
    }

    public interface OnMyPersonFragmentListener {
        public void onMyPersonFragmentLogout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_update_info:
                // The edit screen is started from the host activity with request code 1000. Its
                // result therefore reaches the activity's onActivityResult, not this fragment.
                Intent intent = new Intent(getActivity(), MypersonInfoEditActivity.class);
                intent.putExtra("personInfo", jsonPersonInfo);
                getActivity().startActivityForResult(intent, 1000);
                break;
            // The button and the title-bar text both lead to the same logout.
            case R.id.person_login_out:
            case R.id.logoutTV:
                logout();
                break;
            case R.id.title_right_refresh_iv:
                updateData();
                break;

            case R.id.recdCodeLY:
                share();
                break;
        }
    }

    private void share() {

        String title = "电子黄页";
        String url = "http://i.gdyp.com.cn";
        // The referral code comes from the account in the application object, not from the loaded
        // profile. For example, recdcode "A1" makes the link the base URL followed by
        // "?recdcode=A1"; without a code the bare base URL is used.
        Json_Account_Person account = MyApp.getInstance().getJsonAccountPerson();
        if (account != null) {
            if (!TextUtils.isEmpty(account.getRecdcode())) {
                url = url + "?recdcode=" + account.getRecdcode();
            }
        }


        if (jsonPersonInfo != null) {
            if (!TextUtils.isEmpty(jsonPersonInfo.getSharemsg())) {
                // The shared text is the server's share message followed by the link. Nothing is
                // shared when no profile is loaded or the message is empty.
                String content = jsonPersonInfo.getSharemsg() + url;
                // Passes seven type codes (0 to 6), the title, an empty string, the text and the
                // link to ShareContent, which builds the JSON that ShareActivity receives.
                String jsonShareContent = ShareContent.getShareJsonByTypes(
                        new int[]{0, 1, 2, 3, 4, 5, 6}, title, "", content, url);

                ShareActivity.startActivity(activity, jsonShareContent, false);
            }
        }
    }

    private void logout() {
        // Both callbacks are empty, so the server's answer is never checked. The host is told to
        // log out right away, without waiting for the request.
        GDYPApi.getInstance().personLogout(jsonAccountPerson, new Response.Listener<Json_Result>() {
            @Override
            public void onResponse(Json_Result result) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        onMyPersonFragmentListener.onMyPersonFragmentLogout();
    }

    @Override
    public void onNoDataClick() {
        getData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The cast exception is swallowed so the fragment can sit in any activity; the listener
        // then stays null.
        try {
            onMyPersonFragmentListener = (OnMyPersonFragmentListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onMyPersonFragmentListener = null;
        activity = null;
    }
}
