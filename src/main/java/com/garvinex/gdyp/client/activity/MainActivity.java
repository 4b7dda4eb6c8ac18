/*
 * Hosts MainFragment as the whole screen and relays callbacks from its child fragments back into
 * it. A home or sort click switches MainFragment to search. A company or person login passes the
 * account just stored in MyApp to the matching "my" page. A logout on either page tells
 * MainFragment to drop that page. Activity results are forwarded as well, because results of
 * screens started through this activity arrive here rather than in the nested fragments.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.fragment.MyCompanyFragment;
import com.garvinex.gdyp.client.fragment.MyPersonFragment;
import com.garvinex.gdyp.client.fragment.main.HomeFragment;
import com.garvinex.gdyp.client.fragment.main.LoginFragment;
import com.garvinex.gdyp.client.fragment.main.MainFragment;
import com.garvinex.gdyp.client.fragment.main.SortFragment;

/**
 * 主界面,承载MainFragment的五个模块
 */
public class MainActivity extends BaseActivity implements HomeFragment.OnHomeFragmentListener,
        SortFragment.OnSortFragmentListener, LoginFragment.OnLoginFragmentListener,
        MyPersonFragment.OnMyPersonFragmentListener, MyCompanyFragment.OnMyCompanyFragmentListener {
    /**
     * Set in onCreate and used by every callback below, so those callbacks rely on onCreate having
     * run first.
     */
    private MainFragment mainFragment;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainFragment = MainFragment.newInstance();
        // replace rather than add, so the container ends up holding only this one MainFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, mainFragment).commit();
    }

    @Override
    public void onHomeFragmentClick() {
        mainFragment.switchToSearch();
    }

    @Override
    public void onSortFragmentClick() {
        mainFragment.switchToSearch();
    }

    @Override
    public void onLoginFragmentCompanyLoginSuccess() {
        mainFragment.showMyCompany(MyApp.getInstance().getJsonAccount());
    }

    @Override
    public void onLoginFragmentPersonLoginSuccess() {
        mainFragment.showMyPerson(MyApp.getInstance().getJsonAccountPerson());
    }

    @Override
    public void onMyPersonFragmentLogout() {
        mainFragment.myPersonLogout();
    }

    @Override
    public void onMyCompanyFragmentLogout() {
        mainFragment.myCompanyLogout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mainFragment.onActivityResult(requestCode, resultCode, data);
    }
}
