/*
 * Builds the "More" tab: a grid of feature tiles, plus an optional advert pager whose pages come
 * from a server request made each time the view is created. A tile click is routed by its item id
 * to an activity, a cache-clearing dialog, a share screen or an update check. The host activity is
 * kept in a field from onAttach until onDetach. The network callbacks test that field or
 * getActivity(), so a reply that arrives after detach does not touch the views or the activity.
 */
package com.garvinex.gdyp.client.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.activity.AboutActivity;
import com.garvinex.gdyp.client.activity.BaseActivity;
import com.garvinex.gdyp.client.activity.FeedbackActivity;
import com.garvinex.gdyp.client.activity.MyHeartActivity;
import com.garvinex.gdyp.client.activity.MyHistoryActivity;
import com.garvinex.gdyp.client.activity.PushMsgActivity;
import com.garvinex.gdyp.client.activity.WeatherActivity;
import com.garvinex.gdyp.client.adapter.CirclesViewPagerAdapter;
import com.garvinex.gdyp.client.adapter.MoreGridAdapter;
import com.garvinex.gdyp.client.designView.CirclesSwitcherView;
import com.garvinex.gdyp.client.download.ThirdApkManager;
import com.garvinex.gdyp.client.fragment.BaseFragment;
import com.garvinex.gdyp.client.fragment.dialog.CacheDialogFragment;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.Group;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.client.model.Json_Advertise;
import com.garvinex.gdyp.client.model.Json_PersonInfo;
import com.garvinex.gdyp.client.model.UpdateItem;
import com.garvinex.gdyp.sharemodule.ShareActivity;
import com.garvinex.gdyp.sharemodule.model.ShareContent;

public class MoreFragment extends BaseFragment {
    private static final String TAG = "MoreFragment";

    private static final String CITYNAME = "cityname";
    private static final String CITYLINE = "cityline";
    private TextView title_center_title_tv;

    private Activity activity;

    /**
     * Created once in onCreate and reused for every "clear cache" click, so isAdded() can tell
     * whether it is already showing.
     */
    private CacheDialogFragment cacheDialogFragment;

    public static final int REQUEST_SWITCH_CITY = 100 + 1;

    private GridView mLifeGridview;
    private MoreGridAdapter mAdapter;

    //广告
    private RelativeLayout moreAdLayout;
    private ViewPager moreAdViewPager;
    private CirclesViewPagerAdapter moreCirclesViewPagerAdapter;
    private CirclesSwitcherView moreAdCirclesView;


    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView so that recreating the view keeps the same dialog
        // instance.
        cacheDialogFragment = CacheDialogFragment.newInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        title_center_title_tv = (TextView) view.findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("更多");
        moreAdLayout = (RelativeLayout) view.findViewById(R.id.moreAdLayout);
        moreAdViewPager = (ViewPager) view.findViewById(R.id.moreAdViewPager);
        moreAdCirclesView = (CirclesSwitcherView) view.findViewById(R.id.moreAdCirclesView);
        // The adapter gets the activity stored by onAttach, which runs before onCreateView, so the
        // field is set at this point.
        mAdapter = new MoreGridAdapter(activity);
        mLifeGridview = (GridView) view.findViewById(R.id.grid_life);
        mLifeGridview.setAdapter(mAdapter);
        // A transparent selector removes the default highlight drawn behind a pressed grid cell.
        mLifeGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mLifeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Items are told apart by their adapter item id, cast to int and compared with
                // drawable resource ids. A case matches only when an item reports that drawable's
                // id, and any other id falls through and does nothing.
                switch ((int) id) {
                    case R.drawable.more_weather:
                        WeatherActivity.startActivity(activity);
                        break;
                    case R.drawable.more_clear_cache:
                        if (getActivity() != null) {
                            // Adding a fragment that is already added throws, so a second tap
                            // while the dialog is open is ignored.
                            if (!cacheDialogFragment.isAdded()) {
                                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                transaction.add(cacheDialogFragment, "cacheDialog");
                                // A commit that allows state loss does not throw if the click
                                // lands after the activity saved its state. The cost is that the
                                // dialog may not survive a restore.
                                transaction.commitAllowingStateLoss();
                            }
                        }
                        break;
                    case R.drawable.more_update:
                        // The loading dialog opened here is dismissed in both the success and the
                        // error listener, so every reply closes it.
                        showLoadingDialog();
                        // The cast means the host activity must be a BaseActivity, or this throws
                        // ClassCastException.
                        GDYPApi.getInstance().checkUpdate((BaseActivity) activity, new Response.Listener<UpdateItem>() {
                            @Override
                            public void onResponse(UpdateItem updateItem) {
                                dismissLoadingDialog();
                                System.out.println("updateItem = " + updateItem);
                                // A null item or r of 0 or 1 is reported as up to date, and r of 2
                                // or 3 opens the download dialog for URL u while attached. Any
                                // other r shows nothing.
                                if (updateItem == null) {
                                    Toast.makeText(MyApp.getInstance(), "已是最新版本", Toast.LENGTH_SHORT).show();
                                } else if (updateItem.r == 0 || updateItem.r == 1) {
                                    Toast.makeText(MyApp.getInstance(), "已是最新版本", Toast.LENGTH_SHORT).show();
                                } else if ((updateItem.r == 2 || updateItem.r == 3) && getActivity() != null) {
                                    System.out.println("更新URL = " + updateItem.u);
                                    ThirdApkManager apkMgr = new ThirdApkManager(getActivity());
                                    apkMgr.showDownLoadDialog(getActivity(), "软件版本有更新，是否获取最新版本?", updateItem.u, getActivity().getString(R.string.app_name));
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                dismissLoadingDialog();
                                // Only NetworkError gets the network-error message. Every other
                                // VolleyError, such as a server or parse failure, gets the generic
                                // update-failed toast.
                                if (volleyError instanceof NetworkError) {
                                    Util.Toast(MyApp.getInstance(), MyApp.getInstance().getString(R.string.network_error));
                                } else {
                                    // 服务器出错
                                    Util.Toast(MyApp.getInstance(), "获取更新失败");
                                }
                            }
                        });
                        break;
                    case R.drawable.more_history:
                        MyHistoryActivity.startActivity(activity);
                        break;
                    case R.drawable.more_heart:
                        MyHeartActivity.startActivity(activity);
                        break;
                    case R.drawable.more_feedback:
                        FeedbackActivity.startActivity(activity);
                        break;
                    case R.drawable.more_share:
                        share();
                        break;
                    case R.drawable.more_about_us:
                        AboutActivity.startActivity(activity);
                        break;
                    case R.drawable.more_message:
                        PushMsgActivity.startActivity(activity);
                        break;
                }
            }
        });

        getAd();
        return view;
    }

    /**
     * Builds the share text and hands it to the share screen as one JSON string. For example, with
     * a recommendation code of "X1" the url gains "?recdcode=X1", and the text is the stored share
     * message plus that url, or the about text plus the url when no message is set.
     */
    private void share() {
        String title = "电子黄页";
        String url = "http://share.example";
        Json_Account_Person json_Account_Person = MyApp.getInstance().getJsonAccountPerson();
        // The query parameter is appended only when an account exists and its code is non-empty,
        // so anonymous users share the bare url.
        if (json_Account_Person != null && !TextUtils.isEmpty(json_Account_Person.getRecdcode())) {
            url += "?recdcode=" + json_Account_Person.getRecdcode();
        }
        String content = activity.getResources().getString(R.string.about_content_long) + url;
        Json_PersonInfo json_personInfo = MyApp.getInstance().getJsonPersonInfo();
        // A non-empty server-provided share message replaces the default resource text. The url is
        // still appended to it.
        if (json_personInfo != null && !TextUtils.isEmpty(json_personInfo.getSharemsg())) {
            content = json_personInfo.getSharemsg() + url;
        }
        // The same url is passed both inside the text and as a separate argument. The int array
        // selects the share types offered.
        String jsonShareContent = ShareContent.getShareJsonByTypes(new int[]{0, 1, 2, 3, 4, 5, 6}, title, "", content, url);
        ShareActivity.startActivity(activity, jsonShareContent, false);
    }

    /**
     * Requests the advert list and fills the pager when it arrives. The error listener is empty,
     * so a failed request leaves the advert area as the layout declared it.
     */
    private void getAd() {
        GDYPApi.getInstance().getHomeAds(49, "loc", new Response.Listener<Json_Advertise>() {

            @Override
            public void onResponse(Json_Advertise json_Advertise) {
                // The activity check skips a reply that arrives after onDetach, because building
                // the adapter needs a live context.
                if (json_Advertise != null && activity != null) {
                    Group<Json_Advertise> subads = json_Advertise.getSubads();
                    // The advert area is shown and sized only when at least one sub-advert is
                    // returned.
                    if (subads != null && subads.size() != 0) {
                        moreAdLayout.setVisibility(View.VISIBLE);
                        int screenWidth = Util.getScreenWidth();
                        // The height keeps a 720:152 aspect ratio against the screen width, using
                        // integer division. For example, a width of 1080 gives 1080 * 152 / 720 =
                        // 228 px, and a width of 720 gives 152 px.
                        int height = screenWidth * 152 / 720;
                        // These casts assume the pager sits in a RelativeLayout and the advert
                        // area sits in a LinearLayout. If the layout changes, the casts must
                        // change too.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moreAdViewPager.getLayoutParams();
                        params.width = screenWidth;
                        params.height = height;
                        moreAdViewPager.setLayoutParams(params);
                        LinearLayout.LayoutParams paramsSort = (LinearLayout.LayoutParams) moreAdLayout.getLayoutParams();
                        paramsSort.width = screenWidth;
                        paramsSort.height = height;
                        moreAdLayout.setLayoutParams(paramsSort);
                        moreCirclesViewPagerAdapter = new CirclesViewPagerAdapter(activity, subads);
                        moreAdViewPager.setAdapter(moreCirclesViewPagerAdapter);
                        // The indicator is linked to the pager first, then told the starting page,
                        // the number of circles and finally asked to draw. It needs the count
                        // before it can draw the circles.
                        moreAdCirclesView.setViewPager(moreAdViewPager, true);
                        moreAdCirclesView.setSelectionItem(0);
                        moreAdCirclesView.setCirclesNumber(subads.size());
                        moreAdCirclesView.drawAllCircles();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so that listeners and callbacks can reach the host activity. onDetach clears it,
        // which is what the null check in getAd relies on.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void shareClient() {
    }
}
