/*
 * Builds the home screen: onCreate restores the bottom-ad mode from CacheManager and starts a
 * last-known-location lookup, and each onCreateView inflates the layout, binds views in initView
 * and fires three GDYPApi requests through doGetHomeData. The replies fill the top ad carousel,
 * the configured quick-function and tool grids plus the bottom ad area (showResourcesData), and
 * the recommended company pager (showCompanysData). The ad, resource, company and QR replies check
 * the activity field, which onAttach sets and onDetach clears, before using it. Grid clicks funnel
 * into onHomeItemClick, which dispatches on the item key. A city change from the city list result,
 * or from HomeFragmentHandler after geocoding, can lead to doGetHomeData running again with the
 * new cityline and cityname.
 */
package com.garvinex.gdyp.client.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eshore.mediaads.lib.android.MediaAds;
import cn.eshore.mediaads.lib.android.bean.AdInfo;
import cn.eshore.mediaads.lib.android.interfaces.OnAdStatusChangedListener;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.activity.CityListActivity;
import com.garvinex.gdyp.client.activity.CompanyActivity;
import com.garvinex.gdyp.client.activity.CompanyListActivity;
import com.garvinex.gdyp.client.activity.CompanyNewsActivity;
import com.garvinex.gdyp.client.activity.ImagePagerActivity;
import com.garvinex.gdyp.client.activity.PushMsgActivity;
import com.garvinex.gdyp.client.activity.TextViewActivity;
import com.garvinex.gdyp.client.activity.WebActivity;
import com.garvinex.gdyp.client.adapter.CirclesViewPagerAdapter;
import com.garvinex.gdyp.client.adapter.MainpageCompanyAdapter;
import com.garvinex.gdyp.client.adapter.SortRecyclerViewAdapter;
import com.garvinex.gdyp.client.adapter.ToolRecyclerViewAdapter;
import com.garvinex.gdyp.client.designView.CirclesSwitcherView;
import com.garvinex.gdyp.client.designView.DividerGridItemDecoration;
import com.garvinex.gdyp.client.designView.FullyGridLayoutManager;
import com.garvinex.gdyp.client.download.ThirdApkManager;
import com.garvinex.gdyp.client.fragment.BaseFragment;
import com.garvinex.gdyp.client.fragment.dialog.ScanResultDialogFragment;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.manager.UMengManager;
import com.garvinex.gdyp.client.model.Group;
import com.garvinex.gdyp.client.model.Json_Advertise;
import com.garvinex.gdyp.client.model.Json_Article;
import com.garvinex.gdyp.client.model.Json_City;
import com.garvinex.gdyp.client.model.Json_Company;
import com.garvinex.gdyp.client.model.Json_ConfiguredModule;
import com.garvinex.gdyp.client.model.Json_ConfiguredModuleItem;
import com.garvinex.gdyp.client.model.Json_Pictures;
import com.garvinex.gdyp.client.model.Json_Product;
import com.wsh.base.lib.zxing.CaptureActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for its own title views and for the sort, tool and company adapters,
 * so every user action on the home screen comes back into this class.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, SortRecyclerViewAdapter.OnSortItemClickListener, ToolRecyclerViewAdapter.OnToolItemClickListener, MainpageCompanyAdapter.OnCompanyItemClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Static, so the value is shared by all instances and outlives the fragment; onCreate seeds it
     * from the cache and showResourcesData overwrites it from the server's is_wb flag.
     */
    public static boolean showEXAD = true;
    private View push_msg_button;
    private View btn_getqrcode;
    private Activity activity;
    /**
     * Created in onCreate before locateCity runs, because locateCity posts its geocoded city name
     * to this handler.
     */
    private HomeFragmentHandler homeFragmentHandler;
    /**
     * Holds the host activity cast in onAttach; it is null after onDetach, so the voice-search
     * click relies on the fragment being attached.
     */
    private OnHomeFragmentListener onHomeFragmentListener;//Home Fragment点击事件监听

    private TextView btn_select_area;// 选择地区button
    public static final int REQUEST_SWITCH_CITY = 101;// 选择城市请求码
    public static final int REQUEST_CHECK_SCAN = 100;

    private EditText voice_search_edit;//语音搜索输入框
    private ImageView voice_search_image;//语音搜索按钮
    private TextView voice_search_tv;
    private TextView main_search_tv;
    private View title_search_rl;

    private View tool_ly;

    /**
     * Keys of the extras that the city list result carries back; onActivityResult reads them under
     * these exact names.
     */
    private static final String CITYLINE = "cityline";
    private static final String CITYNAME = "cityname";

    /**
     * The -1 start value is replaced in onCreate by the app's selected cityline; refreshData
     * compares against this field to decide whether a reload is needed.
     */
    private long cityline = -1;
    private String cityname = "广州市";
    private View mView;
    private View ly_wel;
    /**
     * A plain Handler bound to the looper of the thread that constructs the fragment, used only to
     * defer the reload after a city switch.
     */
    private Handler handler = new Handler();

    private ThirdApkManager thirdApkManager;//第三方程序的管理类

    private ViewPager topAdViewPager;
    private CirclesSwitcherView topAdCirclesView;
    private RelativeLayout topAdlayout;
    private RecyclerView sortRecyclerView, toolRecyclerView;
    private CirclesViewPagerAdapter topCirclesViewPagerAdapter;
    private CirclesViewPagerAdapter bottomCirclesViewPagerAdapter;
    private RelativeLayout bottomAdLayout;
    private ViewPager bottomAdViewPager;
    private CirclesSwitcherView bottomAdCirclesView;
    private LinearLayout banner;

    private ViewPager company_pager;
    private View recommendLayout;

    /**
     * Takes no arguments and sets none, so state comes from MyApp and the cache in onCreate.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before locateCity, which sends its message through it.
        homeFragmentHandler = new HomeFragmentHandler(this);
        locateCity();
        // These reads run before the geocoded city comes back, since locateCity only posts a
        // message; the fragment therefore starts with the app's stored city and may switch later
        // via refreshData.
        cityline = MyApp.getInstance().getSelectedCityline();
        cityname = MyApp.getInstance().getSelectedCityName();
        // 读取上次记录的广告类型
        String ads = CacheManager.queryCache("showWhichAD");

        // Empty cache means true, "true" and "false" map directly, and any other stored text
        // leaves the static value as it already was.
        if(TextUtils.isEmpty(ads)) {
            showEXAD = true;
        } else {
            if("true".equals(ads)) {
                showEXAD = true;
            } else if("false".equals(ads)) {
                showEXAD = false;
            }
        }
    }

    /**
     * 取系统最后一次定位所在的城市名，交给homeFragmentHandler查询定位城市
     */
    private void locateCity() {
        // Walks the enabled providers in the order returned and stops at the first one with a last
        // known fix, geocoding it to at most one address; it returns after that first fix even
        // when no address is found.
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // Geocoder.getFromLocation may block and may throw IOException when no address
                    // can be resolved; that case and a missing location permission both end
                    // silently in the catch below.
                    List<Address> addresses = new Geocoder(getActivity(), Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        // Message what is 0 and obj is the locality; getLocality can be null,
                        // which the handler skips.
                        homeFragmentHandler.obtainMessage(0, addresses.get(0).getLocality()).sendToTarget();
                    }
                    return;
                }
            }
        } catch (IOException | SecurityException e) {// 无定位权限或无法解析地址时不定位
        }
    }

    /**
     * 城市变化时，显示当前城市数据
     */
    public void refreshData() {
        Log.d(TAG, "refreshData");
        // Reloads only when the app's selected cityline differs from the one this fragment last
        // loaded, so repeated calls with the same city cause no network traffic.
        if (cityline != MyApp.getInstance().getSelectedCityline()) {
            cityline = MyApp.getInstance().getSelectedCityline();
            cityname = MyApp.getInstance().getSelectedCityName();
            // 设置选择的地区
            if (btn_select_area != null) {
                btn_select_area.setText(cityname);
            }
            // 更新当前界面数据
            doGetHomeData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "####HomeFragment onCreateView");
        // A fragment can be given onCreateView again while the old root is still attached to a
        // parent; detaching it first keeps the old view from being left in place.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            // 如果parent已经存在，将其删除，防止异常发生
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        // A fresh layout is inflated every time, so initView rebinds all view fields and
        // doGetHomeData refetches everything for the new views.
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(mView);
        doGetHomeData();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "####HomeFragment onDestroy");
    }

    /**
     * 获取首页数据
     */
    private void doGetHomeData() {

        /**
         * 获取顶部广告视图
         */
        GDYPApi.getInstance().getHomeAds(36, "loc",
                new Response.Listener<Json_Advertise>() {
                    // Reply for the top carousel request; an empty or missing subads group leaves
                    // topAdlayout at whatever visibility the layout gives it.
                    @Override
                    public void onResponse(Json_Advertise json_advertise) {
                        // activity is null once the fragment is detached, so late replies are
                        // dropped here instead of touching views.
                        if (json_advertise != null && activity != null) {
                            Group<Json_Advertise> subads = json_advertise.getSubads();
                            if (subads == null || subads.size() == 0) {
                            } else {
                                if(topAdlayout != null) {
                                    topAdlayout.setVisibility(View.VISIBLE);
                                }

                                // Writes the shared screenWidth field, which the bottom ad reply
                                // also uses.
                                screenWidth = Util.getScreenWidth();
                                // Keeps a 45:14 width-to-height ratio; a 1080 px wide screen gives
                                // 1080 * 14 / 45 = 336 px, with integer division rounding down.
                                int height = screenWidth * 14 / 45;

                                if(topAdViewPager != null) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topAdViewPager.getLayoutParams();
                                    params.width = screenWidth;
                                    params.height = height;
                                    topAdViewPager.setLayoutParams(params);
                                    // setupCirclesAndViewPager

                                    topCirclesViewPagerAdapter = new CirclesViewPagerAdapter(activity, subads);
                                    // A new adapter replaces any earlier one on every reload, so
                                    // the carousel shows only the latest subads.
                                    topAdViewPager.setAdapter(topCirclesViewPagerAdapter);
                                }

                                if(topAdCirclesView != null) {
                                    // The pager is attached before the circle count is set and
                                    // drawn, so the indicator is linked to the adapter just
                                    // installed.
                                    topAdCirclesView.setViewPager(topAdViewPager, true);
                                    topAdCirclesView.setSelectionItem(0);
                                    topAdCirclesView.setCirclesNumber(subads.size());
                                    topAdCirclesView.drawAllCircles();
                                    // Passes true and 3000 ms to setMoveByself; the bottom
                                    // carousel below makes no such call.
                                    topAdCirclesView.setMoveByself(true, 3000L);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NetworkError gets its own toast; every other VolleyError falls to the
                        // generic message.
                        if (error instanceof NetworkError) {
                            Util.Toast(MyApp.getInstance(), "网络异常");
                        } else {
                            Util.Toast(MyApp.getInstance(), "登陆失败");
                        }
                    }
                });

        // The loading dialog covers only the resources request and is dismissed in both its
        // success and error paths.
        showLoadingDialog();
        /**
         * 获取 菜单资源数据
         */
        GDYPApi.getInstance().getResources(cityline, cityname, new Response.Listener<Json_ConfiguredModule>() {
            // The trailing codes 1100, 1200 and 1300 requested here match the getData1100,
            // getData1200 and getData1300 lists read in showResourcesData.
            @Override
            public void onResponse(Json_ConfiguredModule json_ConfiguredModule) {
                if (activity != null) {
                    showResourcesData(json_ConfiguredModule);
                }
                // Dismissed even when activity is null, so a reply that arrives after detach still
                // closes the dialog.
                dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                if (error instanceof NetworkError) {
                    Util.Toast(MyApp.getInstance(), "网络异常");
                } else {
                    Util.Toast(MyApp.getInstance(), "获取数据失败");
                }
            }
        }, "1100", "1200", "1300");

        /**
         * 获取 推荐企业和产品 数据
         */
        GDYPApi.getInstance().getHomeCompany(cityline, new Response.Listener<List<Json_Company>>() {
            // Reply for the recommended companies; the list is trimmed in place before being
            // handed to the adapter.
            @Override
            public void onResponse(List<Json_Company> json_companies) {
                if (json_companies != null && activity != null) {
                    int size = json_companies.size();
                    // More than 10 entries are cut to the first 10 by removing from the end; with
                    // fewer than 10, an odd count loses its last entry so the pager gets an even
                    // number. Examples: 12 gives 10, 10 stays 10, 7 gives 6, 1 gives 0.
                    if(size > 10){
                        // 只保留前10个
                        while (json_companies.size() > 10) {
                            json_companies.remove(json_companies.size() - 1);
                        }
                    } else{
                        if(size < 10 && size%2 == 1){
                            json_companies.remove(size-1);
                        }
                    }
                    showCompanysData(json_companies);
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the recommend section is left unchanged.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

    }

    /**
     * Divider views around the bottom ad area; they are made visible only when some bottom ad
     * actually shows.
     */
    private View adTopSplit;
    private View adBottomSplit;

    private CirclesSwitcherView companyAdCirclesView;
    /**
     * Written by the bottom ad reply; screenWidth is shared with the top ad reply.
     */
    private int height;
    private int screenWidth;

    /**
     * 寻找控件并初始化
     */
    public void initView(View view) {
        // Each lookup assumes the id exists in fragment_home; the views used without a null check
        // here would throw if the layout lacked them.
        tool_ly = view.findViewById(R.id.tool_ly);

        btn_select_area = (TextView) view.findViewById(R.id.area_location_tv);
        btn_select_area.setVisibility(View.VISIBLE);
        btn_select_area.setOnClickListener(this);
        btn_select_area.setText(cityname);

        btn_getqrcode = view.findViewById(R.id.title_qcode);
        btn_getqrcode.setVisibility(View.VISIBLE);
        btn_getqrcode.setOnClickListener(this);

        title_search_rl = view.findViewById(R.id.title_search_rl);
        title_search_rl.setVisibility(View.VISIBLE);

        voice_search_edit = (EditText) view.findViewById(R.id.voice_search_edit);
        // The editable field is hidden and the text view shown instead, so a tap on the search bar
        // goes to onClick and from there to the host activity.
        voice_search_edit.setVisibility(View.GONE);

        voice_search_tv = (TextView) view.findViewById(R.id.voice_search_tv);
        voice_search_tv.setVisibility(View.VISIBLE);
        voice_search_tv.setOnClickListener(this);

        voice_search_image = (ImageView) view.findViewById(R.id.voice_search_image);
        // The voice search image is disabled and has no listener set here.
        voice_search_image.setEnabled(false);

        btn_select_area.setText(cityname);
        // Sets the same city text again through the helper used to refresh the button label.
        updateButtonState();

        topAdlayout = (RelativeLayout) view.findViewById(R.id.topAdlayout);
        topAdViewPager = (ViewPager) view.findViewById(R.id.topAdViewPager);
        topAdCirclesView = (CirclesSwitcherView) view.findViewById(R.id.topAdCirclesView);

        sortRecyclerView = (RecyclerView) view.findViewById(R.id.sortRecyclerView);
        toolRecyclerView = (RecyclerView) view.findViewById(R.id.toolRecyclerView);

        bottomAdLayout = (RelativeLayout) view.findViewById(R.id.bottomAdLayout);
        bottomAdViewPager = (ViewPager) view.findViewById(R.id.bottomAdViewPager);
        bottomAdCirclesView = (CirclesSwitcherView) view.findViewById(R.id.bottomAdCirclesView);
        banner = (LinearLayout) view.findViewById(R.id.banner);

        company_pager = (ViewPager) view.findViewById(R.id.company_pager);
        main_search_tv = (TextView) view.findViewById(R.id.main_search_tv);
        main_search_tv.setOnClickListener(this);
        recommendLayout = view.findViewById(R.id.recommendLayout);
        Log.d(TAG, "####HomeFragment recommendLayout:" + recommendLayout);
        companyAdCirclesView = (CirclesSwitcherView) view.findViewById(R.id.companyAdCirclesView);

        adTopSplit = view.findViewById(R.id.adTopSplit);
        adBottomSplit = view.findViewById(R.id.adBottomSplit);
    }

    private void updateButtonState() {
        btn_select_area.setText(cityname);
    }

    /**
     * 显示推荐企业数据
     *
     * @param json_companys_list
     */
    public void showCompanysData(List<Json_Company> json_companys_list) {
        // Shown unconditionally, even for an empty list such as when a single company was trimmed
        // away.
        recommendLayout.setVisibility(View.VISIBLE);

        // Two cells share the screen width minus 45 dp of spacing; at 1080 px and density 3, (1080
        // - 135) / 2 = 472 px per cell.
        int spaceWidth = Util.dip2px(activity, 45.0F);
        int cellWidth = (Util.getScreenWidth() - spaceWidth) / 2;
        MainpageCompanyAdapter mainpageCompanyAdapter = new MainpageCompanyAdapter(activity, json_companys_list,this, cellWidth);
        company_pager.setAdapter(mainpageCompanyAdapter);
    }

    /**
     * 显示资源数据
     *
     * @param json_ConfiguredModule
     */
    public void showResourcesData(Json_ConfiguredModule json_ConfiguredModule) {
        // Each of the three modules is applied only when its list is non-null and non-empty, so a
        // missing module keeps its layout-defined visibility.
        List<Json_ConfiguredModuleItem> data1100List = json_ConfiguredModule.getData1100();//快捷功能模块
        if (data1100List != null && data1100List.size() > 0) {
            sortRecyclerView.setVisibility(View.VISIBLE);
            // Four columns for the quick-function grid regardless of item count.
            sortRecyclerView.setLayoutManager(new FullyGridLayoutManager(activity,4));
            sortRecyclerView.setItemAnimator(new DefaultItemAnimator());

            SortRecyclerViewAdapter sortRecyclerViewAdapter = new SortRecyclerViewAdapter(activity,
                    data1100List);
            // Clicks arrive in onSortItemClick and then onHomeItemClick.
            sortRecyclerViewAdapter.setOnSortItemClickListener(this);
            sortRecyclerView.setAdapter(sortRecyclerViewAdapter);
        }

        List<Json_ConfiguredModuleItem> data1200List = json_ConfiguredModule.getData1200();//实惠工具模块
        if (data1200List != null && data1200List.size() > 0) {
            tool_ly.setVisibility(View.VISIBLE);

            // Two columns for one or two tools, three for any larger count; for example 5 tools
            // gives 3 columns.
            int spanCount = data1200List.size() > 2 ? 3 : 2;
            toolRecyclerView.setLayoutManager(new FullyGridLayoutManager(activity, spanCount));
            // doGetHomeData can run several times on the same views, so the divider is added only
            // once instead of stacking.
            if (toolRecyclerView.getItemDecorationCount() == 0) {
                toolRecyclerView.addItemDecoration(new DividerGridItemDecoration(activity));
            }
            toolRecyclerView.setItemAnimator(new DefaultItemAnimator());

            ToolRecyclerViewAdapter toolRecyclerViewAdapter = new ToolRecyclerViewAdapter(activity,
                    data1200List, spanCount);
            toolRecyclerViewAdapter.setOnToolItemClickListener(this);
            toolRecyclerView.setAdapter(toolRecyclerViewAdapter);
        }

        List<Json_ConfiguredModuleItem> data1300List = json_ConfiguredModule.getData1300();//底部广告
        if (data1300List != null && data1300List.size() > 0) {
            // Only the first item of the bottom-ad module is looked at; the rest of the list is
            // ignored.
            Json_ConfiguredModuleItem jsonConfiguredModuleItem = data1300List.get(0);

            // Acts only when the key is is_wb; dealFlag 1 selects the MediaAds banner, 0 selects
            // the app's own bottom carousel, and any other value changes nothing.
            if("is_wb".equals(jsonConfiguredModuleItem.getmKey())) {
                if(jsonConfiguredModuleItem.getDealFlag() == 1) {

                    // Persisted so that the next onCreate starts with the same mode before the
                    // server replies.
                    CacheManager.saveCache("showWhichAD", "true");
                    showEXAD = true;

                    // The own-carousel area is hidden so that only the banner container can show.
                    bottomAdLayout.setVisibility(View.GONE);

                    AdInfo adInfo = new AdInfo("1000");

                    MediaAds.getInstance(activity).showBanner(banner, adInfo, new OnAdStatusChangedListener() {
                        @Override
                        public void onClick(AdInfo adInfo) {
                        }

                        @Override
                        public void onShowSuccess(AdInfo adInfo) {
                            // The split lines and banner are made visible only after the banner
                            // reports success; on failure they stay as they were.
                            adTopSplit.setVisibility(View.VISIBLE);
                            adBottomSplit.setVisibility(View.VISIBLE);
                            banner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onShowFailed(AdInfo adInfo) {
                            //广告展示失败，回调
                        }
                    });
                } else if(jsonConfiguredModuleItem.getDealFlag() == 0){

                    // Stored as the text "false", which onCreate maps back to false.
                    CacheManager.saveCache("showWhichAD", "false");

                    showEXAD = false;

                    // The banner container is hidden and a second getHomeAds request fills the own
                    // carousel instead.
                    banner.setVisibility(View.GONE);
                    //二广，自己玩
                    GDYPApi.getInstance().getHomeAds(46, "loc",
                            new Response.Listener<Json_Advertise>() {
                                @Override
                                public void onResponse(Json_Advertise json_advertise) {
                                    // Same detach and empty checks as the top carousel; an empty
                                    // reply leaves the bottom area hidden.
                                    if (json_advertise != null && activity != null) {
                                        Group<Json_Advertise> subads = json_advertise.getSubads();
                                        if (subads == null || subads.size() == 0) {
                                        } else {
                                            //一切都显示了
                                            adTopSplit.setVisibility(View.VISIBLE);
                                            // The dividers and carousel are shown together only
                                            // when there is at least one ad.
                                            adBottomSplit.setVisibility(View.VISIBLE);
                                            bottomAdLayout.setVisibility(View.VISIBLE);


                                            screenWidth = Util.getScreenWidth();
                                            // Height is 152/720 of the width; at 1080 px that is
                                            // 1080 * 152 / 720 = 228 px, stored in the shared
                                            // height field.
                                            height = screenWidth * 152 / 720;

                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomAdViewPager.getLayoutParams();
                                            params.width = screenWidth;
                                            params.height = height;
                                            bottomAdViewPager.setLayoutParams(params);
                                            // setupCirclesAndViewPager
                                            bottomCirclesViewPagerAdapter = new CirclesViewPagerAdapter(activity, subads);
                                            bottomAdViewPager.setAdapter(bottomCirclesViewPagerAdapter);

                                            // Same pager-then-circles order as the top carousel.
                                            bottomAdCirclesView.setViewPager(bottomAdViewPager, true);
                                            bottomAdCirclesView.setSelectionItem(0);
                                            bottomAdCirclesView.setCirclesNumber(subads.size());
                                            bottomAdCirclesView.drawAllCircles();
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                }
            }
        }
    }

    /**
     * Sort and tool items share one dispatcher, so a key behaves the same in either grid.
     */
    @Override
    public void onSortItemClick(View view, Json_ConfiguredModuleItem json_ConfiguredModuleItem) {
        onHomeItemClick(json_ConfiguredModuleItem);
    }

    @Override
    public void onToolItemClick(View view, Json_ConfiguredModuleItem json_ConfiguredModuleItem) {
        onHomeItemClick(json_ConfiguredModuleItem);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; only ids whose views were given this listener in
        // initView reach here.
        switch (v.getId()) {
            case R.id.area_location_tv:
                // 跳转城市列表
                CityListActivity.startActivity(this, activity, MyApp.getInstance().getRootCity(), REQUEST_SWITCH_CITY);
                break;
            case R.id.title_push_msg:// 消息查看按钮
                PushMsgActivity.startActivity(activity);
                break;
            case R.id.title_qcode:// 二维码调用摄像头
                // The scanner's result returns through onActivityResult under REQUEST_CHECK_SCAN
                // and then to dealWithQrCodeResult.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CHECK_SCAN);
                break;
            case R.id.voice_search_tv:// 通知Activity处理搜索点击
                // Hands the search tap to the host activity; this assumes the fragment is
                // attached, since onDetach clears the listener.
                onHomeFragmentListener.onHomeFragmentClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompanyItemClick(Json_Company jsonCompany){
        // Opens the company screen with the item exactly as the adapter passed it.
        CompanyActivity.startActivity(activity, jsonCompany);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        onHomeFragmentListener = (OnHomeFragmentListener) activity;
    }

    /**
     * fragment在activity中显示时，各种按钮点击进行跳转
     * @param json_ConfiguredModuleItem
     */
    public void onHomeItemClick(Json_ConfiguredModuleItem json_ConfiguredModuleItem) {
        // 按钮点击事件
        if ("industrycategory".equals(json_ConfiguredModuleItem.getmKey())) {
            // The industry-category branch logs the item's display name, not its key, before
            // opening the company list.
            UMengManager.countEventClick(activity, "EVENT_CLICK", "module_click",
                    json_ConfiguredModuleItem.getName());
            CompanyListActivity.startActivity(activity, json_ConfiguredModuleItem);
        } else if ("alipay".equals(json_ConfiguredModuleItem.getmKey())) {
            UMengManager.countEventClick(activity, "EVENT_CLICK", "module_click", "alipay");

            // Created lazily on first use and reused for later clicks.
            if (thirdApkManager == null) {
                thirdApkManager = new ThirdApkManager(activity);
            }
            // checkApk receives a package name, a number, and the item's apk url and name; the
            // external app is launched only when it returns true.
            if (thirdApkManager.checkApk(activity, "com.eg.android.AlipayGphone", 38, json_ConfiguredModuleItem.getApkUrl(), json_ConfiguredModuleItem.getApkName())) {
                /**
                 * 调用支付宝缴费
                 * */
                String url = "116114://com.wo116114.android?type=back";
                try {
                    // Encoded so that the return link can be appended as one query-parameter
                    // value; UTF-8 is a charset every Java platform supports, so the catch path
                    // does not run in practice.
                    url = URLEncoder.encode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                String urlShopping = "alipays://platformapi/startapp?appId=09999997&sourceId=MEIZU&clientVersion=7.1.2.0720&actionType=fillform&outTradeNo=1234&ownerName=%e6%88%91%e6%98%af%e4%bb%a3%e5%8a%9e&chargeCompanySname=ZHAOYANGGASDB&chargeInstName=%e6%9c%9d%e9%98%b3%e5%b8%82%e7%87%83%e6%b0%94%e5%85%ac%e5%8f%b8&returnUrl=" + url;
                // Opened through ACTION_VIEW, so the system resolves which installed app handles
                // the URI scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlShopping));
                activity.startActivity(intent);
            }
        } else if ("tickets".equals(json_ConfiguredModuleItem.getmKey())) {
            // The tickets, taxi, hotels and flights branches act the same way: with a non-empty
            // url they log a fixed label and open WebActivity; an empty url makes the click do
            // nothing.
            String weburl = json_ConfiguredModuleItem.getUrl();
            if (!TextUtils.isEmpty(weburl)) {
                UMengManager.countEventClick(activity, "EVENT_CLICK", "module_click", "tickets");
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", json_ConfiguredModuleItem.getUrl());
                activity.startActivity(intent);
            }
        } else if ("taxi".equals(json_ConfiguredModuleItem.getmKey())) {
            String weburl = json_ConfiguredModuleItem.getUrl();
            if (!TextUtils.isEmpty(weburl)) {
                UMengManager.countEventClick(activity, "EVENT_CLICK", "module_click", "taxi");
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", json_ConfiguredModuleItem.getUrl());
                activity.startActivity(intent);
            }
        } else if ("hotels".equals(json_ConfiguredModuleItem.getmKey())) {
            String weburl = json_ConfiguredModuleItem.getUrl();
            if (!TextUtils.isEmpty(weburl)) {
                UMengManager.countEventClick(activity, "EVENT_CLICK", "module_click", "hotels");
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", json_ConfiguredModuleItem.getUrl());
                activity.startActivity(intent);
            }
        } else if ("flights".equals(json_ConfiguredModuleItem.getmKey())) {
            String weburl = json_ConfiguredModuleItem.getUrl();
            if (!TextUtils.isEmpty(weburl)) {
                UMengManager.countEventClick(activity, "EVENT_CLICK", "module_click", "flights");
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", json_ConfiguredModuleItem.getUrl());
                activity.startActivity(intent);
            }
        } else {
            String weburl = json_ConfiguredModuleItem.getUrl();
            // Any key not handled above needs a url starting with "http", which also admits
            // "https"; the click is logged under the item's own key.
            if (!TextUtils.isEmpty(weburl) && weburl.startsWith("http")) {
                UMengManager.countEventClick(activity, "EVENT_CLICK", "module_click", json_ConfiguredModuleItem.getmKey());
                Intent webIntent = new Intent(activity, WebActivity.class);
                webIntent.putExtra("url", json_ConfiguredModuleItem.getUrl());
                activity.startActivity(webIntent);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach both references are null. The network callbacks that use activity check it
        // and drop a reply that comes later.
        onHomeFragmentListener = null;
        activity = null;
    }

    /**
     * 父类fragment 销毁视图
     */
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "####HomeFragment onDestroyView");
    }

    /**
     * 处理选择地区和扫描返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 判断结果是否成功
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Both requests need RESULT_OK and a non-null Intent; a cancelled scan or city pick
            // changes nothing.
            switch (requestCode) {
                case REQUEST_CHECK_SCAN:
                    // getActivity() is null when the result arrives after detach, in which case
                    // the scan is ignored.
                    if (getActivity() == null || data == null) {
                        return;
                    }
                    dealWithQrCodeResult(data);
                    break;
                case REQUEST_SWITCH_CITY:
                    Log.d(TAG, "REQUEST_SWITCH_CITY");
                    // getLong returns 0 and getString null if the city list leaves those keys out.
                    Bundle bundle = data.getExtras(); // data为城市列表回传的Intent
                    cityline = bundle.getLong(CITYLINE);
                    cityname = bundle.getString(CITYNAME);

                    // The label changes right away while the data reload is deferred.
                    btn_select_area.setText(cityname);

                    // Posting runs doGetHomeData on a later turn of the message loop instead of
                    // inside the result callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 更新当前界面数据
                            doGetHomeData();
                        }
                    });

                    break;
                default:
                    break;
            }

        }
    }

    private void dealWithQrCodeResult(Intent data) {
        //扫描二维码返回
        final String qrCode = data.getStringExtra("qr_code");
        if (!TextUtils.isEmpty(qrCode)) {
            // The server resolves the scanned text, and the Java type of the returned object
            // decides which screen opens.
            GDYPApi.getInstance().getCompanyByUrl(qrCode, new Response.Listener<Object>() {

                @Override
                public void onResponse(Object ob) {
                    // A reply that comes after detach is dropped.
                    if (activity == null) {
                        return;
                    }
                    // cityline starts at 0 and becomes 440000 only when the scanned text contains
                    // the directory.example host string; it is applied only to a company result.
                    long cityline = 0;
                    if (qrCode.contains("directory.example")) {
                        cityline = 440000;
                    }
                    // Company, product, picture and article results each open their own screen;
                    // any other object, including null, falls back to gotoWebView.
                    if (ob instanceof Json_Company) {
                        Json_Company jsonCompany = (Json_Company) ob;
                        jsonCompany.setLine(cityline);
                        CompanyActivity.startActivity(activity, jsonCompany);
                    } else if (ob instanceof Json_Product) {
                        Json_Product jsonProduct = (Json_Product) ob;
                        // Product and picture viewers take lists, so the single result is wrapped
                        // in a one-element list and passed with 0 and 1.
                        List<Json_Product> jsonProducts = new ArrayList<Json_Product>();
                        jsonProducts.add(jsonProduct);
                        ImagePagerActivity.startActivity(activity, 0, 1, jsonProducts, "产品浏览");
                    } else if (ob instanceof Json_Pictures) {
                        Json_Pictures jsonPicture = (Json_Pictures) ob;
                        List<Json_Pictures> jsonPictures = new ArrayList<Json_Pictures>();
                        jsonPictures.add(jsonPicture);
                        ImagePagerActivity.startActivity(activity, 0, 1, jsonPictures, true, "相册浏览");
                    } else if (ob instanceof Json_Article) {
                        Json_Article jsonArticle = (Json_Article) ob;
                        CompanyNewsActivity.startActivity(activity, jsonArticle.getArticleid());
                    } else {
                        gotoWebView(qrCode);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only network errors show a toast; other failures leave the scan with no
                    // visible result.
                    if (error instanceof NetworkError) {
                        Util.Toast(MyApp.getInstance(), MyApp.getInstance().getString(R.string.network_error));
                    }
                }
            });
        }
    }

    private void gotoWebView(String qrCode) {
        try {
            if (!TextUtils.isEmpty(qrCode)) {
                if (qrCode.length() >= 7
                        && (qrCode.startsWith("http://")
                        || qrCode.startsWith("https://"))) {
                    ScanResultDialogFragment scanResultDialogFragment = ScanResultDialogFragment
                            .newInstance("扫描结果", qrCode);
                    // Uses the child fragment manager so the dialog belongs to this fragment.
                    scanResultDialogFragment.show(getChildFragmentManager(), "scanResultDialog");
                } else {
                    TextViewActivity.startActivity(activity, qrCode);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * fragment在activity中点击button监听</br>
     * 跳转回Activity</br>
     */
    public interface OnHomeFragmentListener {
        /**
         * Called only for the voice search text view click.
         */
        void onHomeFragmentClick();
    }

    AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * 根据城市名查询城市，并设置为定位城市
     */
    public static class HomeFragmentHandler extends Handler {

        private WeakReference<HomeFragment> weakHomeFragment;

        public HomeFragmentHandler(HomeFragment homeFragment) {
            weakHomeFragment = new WeakReference<HomeFragment>(homeFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment has been collected the message is dropped.
            HomeFragment homeFragment = weakHomeFragment.get();
            if (homeFragment != null) {
                if (msg.obj != null) {
                    // obj is the locality string posted by locateCity; null values are skipped
                    // above.
                    String locationCityname = (String) msg.obj;
                    GDYPApi.getInstance().getCityByCityname(locationCityname, new Response.Listener<Json_City>() {
                        @Override
                        public void onResponse(Json_City json_city) {
                                // Only a city with a non-empty name is stored as the location
                                // city; refreshData then reloads only if the app's selected
                                // cityline now differs from the fragment's.
                                if (json_city != null && !TextUtils.isEmpty(json_city.getName())) {
                                    MyApp.getInstance().setLocationCity(json_city);
                                    homeFragment.refreshData();
                                }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }
        }
    }
}
