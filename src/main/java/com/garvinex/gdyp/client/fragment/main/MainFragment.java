/*
 * Hosts a five-page ViewPager under a row of five TextView tabs, keeping the highlighted tab and
 * the visible page in step in both directions. onViewCreated binds the tabs, then initViewPager
 * builds the child fragment list once and attaches it through an adapter on the child fragment
 * manager. A tab tap moves the pager, and the pager's page-selected callback then highlights the
 * matching tab and, for the home and sort pages, asks that page to refresh. Account calls from
 * outside and activity results are passed to the account page, which exists only after
 * initViewPager has run.
 */
package com.garvinex.gdyp.client.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.activity.MyPersonRegisterActivity;
import com.garvinex.gdyp.client.adapter.NormalFragmentAdapter;
import com.garvinex.gdyp.client.fragment.BaseFragment;
import com.garvinex.gdyp.client.model.Json_Account;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.client.model.Json_PersonInfo;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MainFragment";
    /**
     * Page positions, which must match the order in which initViewPager adds fragments, since
     * onClick and onPageSelected map tabs to pages only through these numbers.
     */
    private static final int HOME_INDEX = 0;
    private static final int SORT_INDEX = 1;
    private static final int SEARCH_INDEX = 2;
    private static final int MYCOMPANY_INDEX = 3;
    private static final int MORE_INDEX = 4;
    private ViewPager mainPager;
    /**
     * The tabs act as radio buttons by their selected state alone; changeRGState keeps exactly one
     * of them selected.
     */
    private TextView rdhome;
    private TextView rdsort;
    private TextView rdsearch;
    private TextView rdmyep;
    private TextView rdmore;


    /**
     * Kept across view recreation, because onDestroyView does not clear it, so a rebuilt view
     * reuses the same page fragment instances.
     */
    private List<Fragment> fragments;
    /**
     * Typed references to the entries of fragments, so page callbacks and the account methods can
     * call page-specific methods without casting list items.
     */
    private HomeFragment homeFragment;
    private SortFragment sortFragment;
    private SearchFragment searchFragment;
    private AccountFragment accountFragment;
    private MoreFragment moreFragment;
    private NormalFragmentAdapter normalFragmentAdapter;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // All five tabs must be found before initViewPager runs, since it calls changeRGState,
        // which touches every tab field.
        mainPager = (ViewPager) view.findViewById(R.id.mainPager);
        rdhome = (TextView) view.findViewById(R.id.rdhome);
        rdhome.setOnClickListener(this);
        rdsort = (TextView) view.findViewById(R.id.rdsort);
        rdsort.setOnClickListener(this);
        rdsearch = (TextView) view.findViewById(R.id.rdsearch);
        rdsearch.setOnClickListener(this);
        rdmyep = (TextView) view.findViewById(R.id.rdmyep);
        rdmyep.setOnClickListener(this);
        rdmore = (TextView) view.findViewById(R.id.rdmore);
        rdmore.setOnClickListener(this);
        initViewPager();
    }

    public void initViewPager() {
        //初始化Fragment列表
        if (fragments == null || fragments.size() == 0) {
            fragments = new ArrayList<>();
            homeFragment = HomeFragment.newInstance();
            fragments.add(homeFragment);
            sortFragment = SortFragment.newInstance();
            fragments.add(sortFragment);
            searchFragment = SearchFragment.newInstance();
            fragments.add(searchFragment);
            accountFragment = AccountFragment.newInstance();
            fragments.add(accountFragment);
            moreFragment = MoreFragment.newInstance();
            fragments.add(moreFragment);
        }
        //初始化适配器
        normalFragmentAdapter = new NormalFragmentAdapter(getChildFragmentManager(), fragments);
        if (mainPager != null) {
            mainPager.setAdapter(normalFragmentAdapter);
            // With five pages there are at most four pages off screen, so a limit of 5 keeps every
            // page alive and switching never rebuilds one.
            mainPager.setOffscreenPageLimit(5);
            // Setting the adapter shows page 0 without firing onPageSelected, so the home tab is
            // highlighted here by hand.
            changeRGState(R.id.rdhome);
            mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The search, account and more pages only move the highlight; only home and
                    // sort are told to refresh when they become visible.
                    switch (position) {
                        case HOME_INDEX:
                            changeRGState(R.id.rdhome);
                            if (homeFragment != null) {
                                homeFragment.refreshData();
                            }
                            break;
                        case SORT_INDEX:
                            changeRGState(R.id.rdsort);
                            if (sortFragment != null){
                                sortFragment.refreshData();
                            }
                            break;
                        case SEARCH_INDEX:
                            changeRGState(R.id.rdsearch);
                            break;
                        case MYCOMPANY_INDEX:
                            changeRGState(R.id.rdmyep);
                            break;
                        case MORE_INDEX:
                            changeRGState(R.id.rdmore);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onClick(View v) {
        // Only the pager position changes here; the tab highlight follows through onPageSelected.
        // For example, tapping rdsort calls setCurrentItem(1), which fires onPageSelected(1),
        // which selects rdsort and calls sortFragment.refreshData().
        switch (v.getId()) {
            case R.id.rdhome:
                mainPager.setCurrentItem(HOME_INDEX);
                break;
            case R.id.rdsort:
                mainPager.setCurrentItem(SORT_INDEX);
                break;
            case R.id.rdsearch:
                mainPager.setCurrentItem(SEARCH_INDEX);
                break;
            case R.id.rdmyep:
                mainPager.setCurrentItem(MYCOMPANY_INDEX);
                break;
            case R.id.rdmore:
                mainPager.setCurrentItem(MORE_INDEX);
                break;
        }
    }

    /**
     * Takes a tab view id, selects that tab and clears the other four; an id matching no case
     * leaves every tab as it was.
     */
    private void changeRGState(int checkId) {
        switch (checkId) {
            case R.id.rdhome: {
                rdhome.setSelected(true);
                rdsort.setSelected(false);
                rdsearch.setSelected(false);
                rdmyep.setSelected(false);
                rdmore.setSelected(false);
                break;
            }
            case R.id.rdsort: {
                rdhome.setSelected(false);
                rdsort.setSelected(true);
                rdsearch.setSelected(false);
                rdmyep.setSelected(false);
                rdmore.setSelected(false);
                break;
            }
            case R.id.rdmyep: {
                rdhome.setSelected(false);
                rdsort.setSelected(false);
                rdsearch.setSelected(false);
                rdmyep.setSelected(true);
                rdmore.setSelected(false);
                break;
            }
            case R.id.rdmore: {
                rdhome.setSelected(false);
                rdsort.setSelected(false);
                rdsearch.setSelected(false);
                rdmyep.setSelected(false);
                rdmore.setSelected(true);
                break;
            }
            case R.id.rdsearch: {
                rdhome.setSelected(false);
                rdsort.setSelected(false);
                rdsearch.setSelected(true);
                rdmyep.setSelected(false);
                rdmore.setSelected(false);
                break;
            }
        }
    }

    /**
     * 切换至搜索模块
     */
    public void switchToSearch() {
        // Takes the same path as a tab tap, so the search tab is highlighted by onPageSelected.
        mainPager.setCurrentItem(SEARCH_INDEX);
    }

    public void showMyCompany(Json_Account json_account) {
        // accountFragment is set only in initViewPager, so this and the methods below need the
        // view to have been created first.
        accountFragment.showMyCompanyFragment();
    }

    public void showMyPerson(Json_Account_Person jsonAccountPerson) {
        accountFragment.showMyPersonFragment();
    }

    public void myCompanyLogout() {
        accountFragment.logoutMyCompanyFragment();
    }

    public void myPersonLogout() {
        accountFragment.logoutMyPersonFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, whatever their request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MyPersonRegisterActivity.REQUEST:
                    // A successful register result makes the account page show its person view.
                    accountFragment.showMyPersonFragment();
                    break;
                // The result for request code 1000 carries a Parcelable under the key
                // "personInfo"; when no Intent comes back, nothing is updated.
                case 1000:
                    if (data != null) {
                        Json_PersonInfo jsonPersonInfo = data.getParcelableExtra("personInfo");
                        accountFragment.updateMyPersonInfo(jsonPersonInfo);
                    }
                    break;
            }
        }
    }
}
