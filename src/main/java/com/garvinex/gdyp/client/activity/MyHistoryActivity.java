/*
 * Lists companies stored in CacheManager under a key as a JSON array, either in a double-column
 * list or, when there are none, in a no-data layout. Subclasses reuse the screen by overriding
 * getCacheKey and getTitleText. onCreate reads the title once, while onResume reads the key on
 * every visit.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.adapter.CompanyDoubleGridListAdapter;
import com.garvinex.gdyp.client.designView.NoDataLayout;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.Json_Company;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 浏览历史：CompanyActivity 记下的公司(缓存"companyHistory")，最新的在前，点击打开公司
 */
public class MyHistoryActivity extends BaseActivity implements View.OnClickListener {
    private View title_left_back_btn;
    private TextView title_center_title_tv;
    private ListView companyLV;
    private NoDataLayout noDataLayout;
    private CompanyDoubleGridListAdapter adapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyHistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Cache key whose value is parsed as a JSON list of Json_Company; subclasses override it to
     * show a different list.
     */
    protected String getCacheKey() {
        return "companyHistory";
    }

    protected String getTitleText() {
        return "浏览历史";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText(getTitleText());
        companyLV = (ListView) findViewById(R.id.companyLV);
        noDataLayout = (NoDataLayout) findViewById(R.id.noDataLayout);
        adapter = new CompanyDoubleGridListAdapter(this);
        companyLV.setAdapter(adapter);
    }

    /** 每次回到本页都重新读取，公司页面里的变动(新的浏览、取消收藏)随之显示 */
    @Override
    protected void onResume() {
        super.onResume();
        // Stays null when the cache text is empty, so the empty branch below covers both a missing
        // key and an empty array.
        List<Json_Company> companys = null;
        String json = CacheManager.queryCache(getCacheKey());
        if (!TextUtils.isEmpty(json)) {
            companys = new Gson().fromJson(json, new TypeToken<List<Json_Company>>() {
            }.getType());
        }
        // Cleared before refilling, so an item removed since the last visit does not linger and
        // the rows are not doubled on each resume.
        adapter.clearData();
        // Gson also returns null when the cached text is the JSON literal null, which this check
        // covers too.
        if (companys == null || companys.size() == 0) {
            companyLV.setVisibility(View.GONE);
            noDataLayout.showNoDataReason(2);
        } else {
            // Each branch hides the view the other branch shows, because the state can flip
            // between visits.
            noDataLayout.setVisibility(View.GONE);
            companyLV.setVisibility(View.VISIBLE);
            adapter.addDatas(companys);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
        }
    }
}
