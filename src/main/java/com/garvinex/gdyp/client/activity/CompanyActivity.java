/*
 * Shows one company's details and keeps two local lists in the cache: browsing history and
 * favourites. Each list is stored as a JSON array of companies under its own key. The screen may
 * first draw a company passed in the intent. It then always asks the server by id, redraws with
 * the reply and moves that company to the front of the history. Both lists go through
 * queryCompanies and saveCompany, which remove entries by id so a company appears at most once.
 * The favourite toggle compares against jsonCompany, which showCompany sets.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.Json_Company;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 企业详情：按id向服务器获取，记入浏览历史，可收藏
 */
public class CompanyActivity extends BaseActivity implements View.OnClickListener {
    private static final String HISTORY = "companyHistory";// 浏览历史缓存
    private static final String HEART = "companyHeart";// 收藏缓存
    /**
     * Taken from the intent, or -1 if absent; used for the server request and for the
     * leave-message screen.
     */
    private long companyid;
    /**
     * The company last drawn; null until showCompany runs, and isHeart and the favourite toggle
     * read its id.
     */
    private Json_Company jsonCompany;
    private TextView title_right_tv;
    private ImageView companyLogoIV, companyLevelIV;
    private TextView companyNameTV, companyAddressTV, companyPhoneTV, companyIntroTV;

    public static void startActivity(Context context, long companyid) {
        Intent intent = new Intent(context, CompanyActivity.class);
        intent.putExtra("companyid", companyid);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Json_Company jsonCompany) {
        Intent intent = new Intent(context, CompanyActivity.class);
        intent.putExtra("companyid", jsonCompany.getId());
        // Also passes the object as JSON, so the details appear before the server replies.
        intent.putExtra("company", new Gson().toJson(jsonCompany));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        View title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        TextView title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("企业详情");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setOnClickListener(this);
        companyLogoIV = (ImageView) findViewById(R.id.companyLogoIV);
        companyLevelIV = (ImageView) findViewById(R.id.companyLevelIV);
        companyNameTV = (TextView) findViewById(R.id.companyNameTV);
        companyAddressTV = (TextView) findViewById(R.id.companyAddressTV);
        companyPhoneTV = (TextView) findViewById(R.id.companyPhoneTV);
        companyIntroTV = (TextView) findViewById(R.id.companyIntroTV);
        findViewById(R.id.leaveMessageBtn).setOnClickListener(this);

        companyid = getIntent().getLongExtra("companyid", -1);
        String company = getIntent().getStringExtra("company");
        if (company != null) {
            // The passed copy is drawn at once and replaced when the fresh one arrives.
            showCompany(new Gson().fromJson(company, Json_Company.class));
        }
        showLoadingDialog();
        // Runs even when a copy was passed, so the page ends up showing the server's data.
        GDYPApi.getInstance().getCompanyById(companyid, new Response.Listener<Json_Company>() {
            @Override
            public void onResponse(Json_Company json_company) {
                dismissLoadingDialog();
                if (json_company != null) {
                    showCompany(json_company);
                    // Only server replies go into the history; a copy passed in the intent does
                    // not.
                    saveCompany(HISTORY, json_company, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                // A NetworkError gets the shared network message; any other failure, such as a
                // server or parse error, gets a company-specific one.
                if (error instanceof NetworkError) {
                    Util.Toast(MyApp.getInstance(), getString(R.string.network_error));
                } else {
                    Util.Toast(MyApp.getInstance(), "获取企业信息失败");
                }
            }
        });
    }

    private void showCompany(Json_Company json_company) {
        jsonCompany = json_company;
        // A placeholder shows while loading, for an empty URL and on failure; images are cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon_one)
                .showImageForEmptyUri(R.drawable.default_icon_one)
                .showImageOnFail(R.drawable.default_icon_one)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(json_company.getCompanyLogo(), companyLogoIV, options);
        int icon = Util.getVipIcons(json_company.getShow_icon());
        // A show_icon of 0 hides the badge; 1 and any other value show the free or paid icon.
        companyLevelIV.setVisibility(icon > 0 ? View.VISIBLE : View.GONE);
        if (icon > 0) {
            companyLevelIV.setImageResource(icon);
        }
        companyNameTV.setText(json_company.getCompanyName());
        companyAddressTV.setText(json_company.getAddress());
        companyPhoneTV.setText(json_company.getTelephone());
        companyIntroTV.setText(json_company.getIntro());
        title_right_tv.setVisibility(View.VISIBLE);
        // The favourite state is read from the cache each time a company is drawn, so it stays
        // correct after the server refresh.
        title_right_tv.setText(isHeart() ? "已收藏" : "收藏");
    }

    private boolean isHeart() {
        for (Json_Company company : queryCompanies(HEART)) {
            // Matches by id only; other fields of the saved copy may be older.
            if (company.getId() == jsonCompany.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取缓存的企业列表（最新的在前）
     */
    private static List<Json_Company> queryCompanies(String key) {
        String json = CacheManager.queryCache(key);
        // A missing key and JSON that parses to null both lead to an empty, modifiable list, so
        // callers never check for null.
        List<Json_Company> companies = json == null ? null
                : new Gson().<List<Json_Company>>fromJson(json, new TypeToken<List<Json_Company>>() {
        }.getType());
        return companies == null ? new ArrayList<Json_Company>() : companies;
    }

    /**
     * 去掉同id的企业，add为true时放到最前
     */
    private static void saveCompany(String key, Json_Company jsonCompany, boolean add) {
        // Example: with a list [A(3), B(5), C(7)] and a company with id 5, every id-5 entry is
        // removed, giving [A, C]; with add true the result is [B, A, C].
        List<Json_Company> companies = queryCompanies(key);
        Iterator<Json_Company> iterator = companies.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == jsonCompany.getId()) {
                iterator.remove();
            }
        }
        if (add) {
            // New entries go to the front, so the list runs newest first.
            companies.add(0, jsonCompany);
        }
        // The whole list is rewritten each time, and nothing here limits its size.
        CacheManager.saveCache(key, new Gson().toJson(companies));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            case R.id.title_right_tv:// 收藏 / 取消收藏
                // Toggles the favourite: a company not yet saved is added to the front, otherwise
                // every entry with its id is removed.
                boolean heart = !isHeart();
                saveCompany(HEART, jsonCompany, heart);
                title_right_tv.setText(heart ? "已收藏" : "收藏");
                Util.Toast(this, heart ? "已收藏" : "已取消收藏");
                break;
            case R.id.leaveMessageBtn:
                // Uses the id from the intent, not the one in jsonCompany.
                LeaveMessageActivity.startActivityForResult(this, companyid, LeaveMessageActivity.REQUEST);
                break;
            default:
                break;
        }
    }
}
