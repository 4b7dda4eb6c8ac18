/*
 * Hosts the account tab in its child container. On the first creation of its view it shows the
 * person centre if MyApp holds a person account, else the company centre if it holds a company
 * login, else the login screen. Other screens switch it through the public show and logout
 * methods. Each logout clears the matching session fields in MyApp, turns off the cached
 * auto-login flag and returns to login. updateMyPersonInfo passes new data on only while the
 * person centre is the visible child.
 */
package com.garvinex.gdyp.client.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.fragment.BaseFragment;
import com.garvinex.gdyp.client.fragment.MyCompanyFragment;
import com.garvinex.gdyp.client.fragment.MyPersonFragment;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.JsonLoginAccount;
import com.garvinex.gdyp.client.model.Json_PersonInfo;

/**
 * 我的 tab: holds the login screen, the person centre or the company centre in its child
 * FragmentManager, whichever fits the session held in MyApp.
 */
public class AccountFragment extends BaseFragment {

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child manager restores its fragment after recreation, so the choice runs only when
        // the container is empty and never replaces a restored screen.
        if (getChildFragmentManager().findFragmentById(R.id.accountContainer) == null) {
            // Person is tested first, so if both a person and a company session are set, the
            // person centre is shown.
            if (MyApp.getInstance().getJsonAccountPerson() != null) {
                showMyPersonFragment();
            } else if (MyApp.getInstance().getJson_newCompany() != null) {
                showMyCompanyFragment();
            } else {
                showFragment(LoginFragment.newInstance());
            }
        }
    }

    public void showMyCompanyFragment() {
        showFragment(MyCompanyFragment.newInstance());
    }

    public void showMyPersonFragment() {
        showFragment(MyPersonFragment.newInstance());
    }

    public void logoutMyCompanyFragment() {
        // Company logout clears the account, company and new-company fields before the login
        // screen appears, so that screen starts with no company session.
        MyApp.getInstance().setJsonAccount(null);
        MyApp.getInstance().setJsonCompany(null);
        MyApp.getInstance().setJson_newCompany(null);
        stopAutoLogin();
        showFragment(LoginFragment.newInstance());
    }

    public void logoutMyPersonFragment() {
        // Person logout clears only the person account and its info and leaves company fields
        // untouched.
        MyApp.getInstance().setJsonAccountPerson(null);
        MyApp.getInstance().setJsonPersonInfo(null);
        stopAutoLogin();
        showFragment(LoginFragment.newInstance());
    }

    public void updateMyPersonInfo(Json_PersonInfo jsonPersonInfo) {
        // The container may hold any of the three screens, and the instanceof check makes this a
        // no-op when login or the company centre is shown.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.accountContainer);
        if (fragment instanceof MyPersonFragment) {
            ((MyPersonFragment) fragment).updateData(jsonPersonInfo);
        }
    }

    /**
     * The remembered account stays; only the next start's automatic login is switched off.
     */
    private void stopAutoLogin() {
        Gson gson = new Gson();
        // queryCache gives null when nothing is stored, and Gson's fromJson returns null for a
        // null string, which the next check handles.
        JsonLoginAccount jsonLoginAccount = gson.fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);
        if (jsonLoginAccount != null) {
            jsonLoginAccount.setIsAutoLogin(false);
            CacheManager.saveCache("loginAccount", gson.toJson(jsonLoginAccount));
        }
    }

    /**
     * Logins may finish while another screen is in front, so the switch allows state loss.
     */
    private void showFragment(Fragment fragment) {
        // replace removes whatever child was there, so the container holds one screen at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.accountContainer, fragment).commitAllowingStateLoss();
    }
}
