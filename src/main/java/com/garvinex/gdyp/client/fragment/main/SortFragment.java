/*
 * Shows the category screen: a list of categories beside one area that holds two child fragments,
 * plus an optional ad pager above them. getData loads the categories and the ads for the city in
 * cityid. The first category reply selects row 0, which shows the grid fragment and refreshes it
 * for that category. Tapping a grid entry swaps in the company list fragment, and its back
 * callback swaps the grid back, so one of the two is shown at a time. The host activity must
 * implement OnSortFragmentListener, and refreshData reloads when the selected city has changed.
 */
package com.garvinex.gdyp.client.fragment.main;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.adapter.CirclesViewPagerAdapter;
import com.garvinex.gdyp.client.adapter.SortListAdapter;
import com.garvinex.gdyp.client.designView.CirclesSwitcherView;
import com.garvinex.gdyp.client.fragment.BaseFragment;
import com.garvinex.gdyp.client.fragment.CompanyGridListFragment;
import com.garvinex.gdyp.client.fragment.GridSortFragment;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.Group;
import com.garvinex.gdyp.client.model.Json_Advertise;
import com.garvinex.gdyp.client.model.Json_Sort;

import java.util.List;

public class SortFragment extends BaseFragment implements AdapterView.OnItemClickListener, GridSortFragment.OnGridSortFragmentListener, View.OnClickListener, CompanyGridListFragment.OnCompanyGridListFragmentListener {
    private TextView title_center_title_tv;
    private View title_search_rl;
    private EditText voice_search_edit;
    private TextView voice_search_tv;
    private ListView sortListView;
    private SortListAdapter sortListAdapter;
    private GridSortFragment gridSortFragment;
    private CompanyGridListFragment companyGridListFragment;
    /**
     * City id the shown data was loaded for; set in onAttach and compared with the app's current
     * selection in refreshData.
     */
    private long cityid;
    /**
     * True while the next category reply should auto-select row 0; set before each load in
     * initData and refreshData.
     */
    private boolean isStart = false;

    //广告视图
    private RelativeLayout sortAdLayout;
    private ViewPager sortAdViewPager;
    private CirclesSwitcherView sortAdCirclesView;
    private CirclesViewPagerAdapter sortCirclesViewPagerAdapter;

    /**
     * Activity captured in onAttach and used as the context of the ad pager adapter.
     */
    private Activity activity;

    private SortFragment.OnSortFragmentListener onSortFragmentListener;

    public static SortFragment newInstance() {
        SortFragment sortFragment = new SortFragment();
        return sortFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.cityid = MyApp.getInstance().getSelectedCityline();
        // The cast throws ClassCastException if the host activity does not implement
        // OnSortFragmentListener.
        onSortFragmentListener = (OnSortFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort, container, false);

        title_center_title_tv = (TextView) view.findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("分类");
        title_search_rl = view.findViewById(R.id.title_search_rl);
        title_search_rl.setVisibility(View.VISIBLE);
        // Layout direction on LayoutParams exists only from API 17, hence the version check.
        if(Build.VERSION.SDK_INT >= 17){
            RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)title_search_rl.getLayoutParams();
            params.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_INHERIT);
            title_search_rl.setLayoutParams(params);
        }
        // INVISIBLE rather than GONE hides the search area but keeps its space in the title bar.
        title_search_rl.setVisibility(View.INVISIBLE);

        voice_search_edit = (EditText) view.findViewById(R.id.voice_search_edit);
        voice_search_edit.setVisibility(View.GONE);
        voice_search_tv = (TextView) view.findViewById(R.id.voice_search_tv);
        voice_search_tv.setVisibility(View.VISIBLE);
        voice_search_tv.setOnClickListener(this);

        sortAdLayout = (RelativeLayout) view.findViewById(R.id.sortAdLayout);
        sortAdViewPager = (ViewPager) view.findViewById(R.id.sortAdViewPager);
        sortAdCirclesView = (CirclesSwitcherView) view.findViewById(R.id.sortAdCirclesView);

        sortListView = (ListView) view.findViewById(R.id.sortListView);
        // Both child fragments come from the layout, so they are looked up by id in the child
        // manager rather than created here; setting the listeners routes their clicks to this
        // fragment.
        gridSortFragment = (GridSortFragment) getChildFragmentManager().findFragmentById(R.id.gridSortFragment);
        gridSortFragment.setOnGridSortFragmentListener(this);
        companyGridListFragment = (CompanyGridListFragment) getChildFragmentManager().findFragmentById(R.id.companyGridListFragment);
        companyGridListFragment.setOnCompanyGridListFragmentListener(this);

        // Starts with the category grid visible and the company list hidden.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        setFragmentAnimation(ft);
        ft.show(gridSortFragment);
        ft.hide(companyGridListFragment);
        ft.commit();

        // Loading runs on every view creation, so a recreated view reloads categories and ads.
        initData(savedInstanceState);
        return view;
    }

    public void initData(Bundle savedInstanceState) {
        isStart = true;
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        getCompanyList(position);
    }

    /**
     * Marks the row as selected, scrolls it to the top and shows the grid fragment refreshed for
     * that category and the current city; reached from row taps and from the first category reply
     * with position 0.
     */
    private void getCompanyList(final int position) {
        sortListAdapter.setSelectItem(position);
        sortListAdapter.notifyDataSetChanged();
        // Posting defers the scroll until after the list has handled the data change; it moves the
        // row to offset 0 from the top over 100 ms.
        sortListView.post(new Runnable() {
            @Override
            public void run() {
                sortListView.smoothScrollToPositionFromTop(position, 0, 100);
            }
        });
        // The adapter items are the Json_Sort entries handed to it in getData.
        Json_Sort jsonSort = (Json_Sort) sortListAdapter.getItem(position);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        setFragmentAnimation(ft);
        ft.show(gridSortFragment);
        ft.hide(companyGridListFragment);
        ft.commit();
        gridSortFragment.refresh(jsonSort, cityid);
    }

    @Override
    public void onGridSortFragmentClick(Json_Sort jsonSort) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        setFragmentAnimationOpposite(ft);
        // The company list is refreshed with the tapped category before the swap, which uses the
        // reverse animation of the other two transitions.
        companyGridListFragment.refresh(jsonSort, cityid);
        ft.hide(gridSortFragment);
        ft.show(companyGridListFragment);
        ft.commit();
    }

    @Override
    public void onCompanyGridListBackClick() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        setFragmentAnimation(ft);
        ft.hide(companyGridListFragment);
        ft.show(gridSortFragment);
        ft.commit();
    }

    public void refreshData() {
        // Reloads only when the app's selected city differs from the one last loaded: with cityid
        // 3 and selection 5 it sets cityid to 5 and reloads, while selection 3 does nothing.
        if (cityid != MyApp.getInstance().getSelectedCityline()) {
            cityid = MyApp.getInstance().getSelectedCityline();
            isStart = true;
            getData();
        }
    }

    private void getData() {
        // Both requests are skipped when the fragment is not attached.
        if (getActivity() != null) {
            GDYPApi.getInstance().getSortList(-1L, cityid,
                    new Response.Listener<List<Json_Sort>>() {
                        @Override
                        public void onResponse(List<Json_Sort> json_sorts) {
                            // A null or empty list, or a reply after detach, keeps the current
                            // adapter and selection unchanged.
                            if (json_sorts != null && json_sorts.size() > 0 && getActivity() != null) {
                                // Each reply with data builds a new adapter and registers this
                                // fragment as the row click listener again.
                                sortListAdapter = new SortListAdapter(getActivity(), json_sorts);
                                sortListView.setAdapter(sortListAdapter);
                                sortListView.setOnItemClickListener(SortFragment.this);
                                // Row 0 is auto-selected only when isStart is set, so a reply that
                                // arrives with it cleared keeps the current selection.
                                if (isStart)
                                    getCompanyList(0);
                            }
                            // This is cleared after every response, success or error; a reload
                            // for another city sets it again in refreshData.
                            isStart = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            isStart = false;
                        }
                    });
            // Ads are requested alongside categories; a null reply or an empty ad group leaves the
            // ad layout's visibility as the layout defines it.
            GDYPApi.getInstance().getHomeAds(48, "loc", new Response.Listener<Json_Advertise>() {
                @Override
                public void onResponse(Json_Advertise json_advertise) {
                    if (json_advertise != null) {
                        Group<Json_Advertise> subads = json_advertise.getSubads();
                        if (subads == null || subads.size() == 0) {

                        } else {
                            sortAdLayout.setVisibility(View.VISIBLE);
                            // Height follows a 112:520 ratio of the screen width less 100dp, while
                            // the width is the full screen; e.g. 1080px at density 3 gives
                            // 1080-300=780 and 780*112/520=168px, with integer division
                            // truncating.
                            int screenWidth = Util.getScreenWidth();
                            screenWidth=screenWidth-Util.dip2px(MyApp.getInstance(),100.0F);
                            int imageHeight = screenWidth * 112 / 520;
                            RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) sortAdViewPager.getLayoutParams();
                            vParams.width = Util.getScreenWidth();
                            vParams.height = imageHeight;
                            sortAdViewPager.setLayoutParams(vParams);

                            RelativeLayout.LayoutParams vParams2 = (RelativeLayout.LayoutParams) sortAdLayout.getLayoutParams();
                            vParams2.width = Util.getScreenWidth();
                            vParams2.height = imageHeight;
                            sortAdLayout.setLayoutParams(vParams2);

                            sortCirclesViewPagerAdapter = new CirclesViewPagerAdapter(activity, subads);
                            sortAdViewPager.setAdapter(sortCirclesViewPagerAdapter);
                            // The indicator is bound to the pager, reset to the first item and
                            // given one circle per ad before drawing.
                            sortAdCirclesView.setViewPager(sortAdViewPager, true);
                            sortAdCirclesView.setSelectionItem(0);
                            sortAdCirclesView.setCirclesNumber(subads.size());
                            sortAdCirclesView.drawAllCircles();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onAttach sets it again when the fragment is attached anew.
        onSortFragmentListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the search text view registers this listener, in onCreateView; its tap is forwarded
        // to the host.
        switch (v.getId()) {
            case R.id.voice_search_tv:
                onSortFragmentListener.onSortFragmentClick();
                break;
        }
    }

    /**
     * Implemented by the host activity to handle taps on the search text in the title bar.
     */
    public interface OnSortFragmentListener {
        public void onSortFragmentClick();
    }
}
