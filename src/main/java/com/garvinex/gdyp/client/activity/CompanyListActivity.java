/*
 * Pages through a company list from the server and appends each page to the adapter. The intent
 * carries either a keyword or a category sortid, plus the title. loadNextPage asks for page+1
 * through the overridable getCompanyList, which reports whether a request was sent. The response
 * increments page and uses the page size to decide whether more may follow. onScroll starts the
 * next load when the last item comes into view. isLoading and hasMore guard it, so one request
 * runs at a time.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.adapter.CompanyDoubleGridListAdapter;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.Json_Company;
import com.garvinex.gdyp.client.model.Json_ConfiguredModuleItem;

import java.util.List;

/**
 * CompanyListActivity
 *
 * @desc 企业列表：按关键字或行业分类搜索所选城市的企业，两家一行，滑到底部加载下一页
 */
public class CompanyListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Page size sent to the server; a full page of 10 is taken to mean more may follow.
     */
    protected static final int PAGESIZE = 10;
    private View title_left_back_btn;
    protected TextView title_center_title_tv;
    private ListView companyListLV;
    private CompanyDoubleGridListAdapter companyDoubleGridListAdapter;

    private String keyword;
    private long sortid;
    /**
     * Number of pages received so far; it is 0 before the first reply, and requests number pages
     * from 1.
     */
    private int page;
    /**
     * Set while a request is in flight, so onScroll does not send duplicates.
     */
    private boolean isLoading;
    /**
     * Cleared on a short page, a null page or an error, which ends paging for this screen.
     */
    private boolean hasMore = true;

    public static void startActivity(Context context, String keyword) {
        Intent intent = new Intent(context, CompanyListActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("title", keyword);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Json_ConfiguredModuleItem item) {
        Intent intent = new Intent(context, CompanyListActivity.class);
        intent.putExtra("sortid", item.getSortid());
        intent.putExtra("title", item.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        keyword = getIntent().getStringExtra("keyword");
        // -1 when the screen is started by keyword; keyword is null when it is started by
        // category.
        sortid = getIntent().getLongExtra("sortid", -1);
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText(getIntent().getStringExtra("title"));
        companyListLV = (ListView) findViewById(R.id.companyListLV);
        companyDoubleGridListAdapter = new CompanyDoubleGridListAdapter(this);
        companyListLV.setAdapter(companyDoubleGridListAdapter);
        companyListLV.setOnScrollListener(this);
        loadNextPage();
    }

    private void loadNextPage() {
        // isLoading takes the return value, so a subclass that cannot send a request leaves it
        // false and no dialog appears.
        isLoading = getCompanyList(page + 1, new Response.Listener<List<Json_Company>>() {
            @Override
            public void onResponse(List<Json_Company> json_companies) {
                dismissLoadingDialog();
                isLoading = false;
                page++;
                // Example: 10 results mean another page may exist; 7 results or a null list mean
                // this was the last page.
                hasMore = json_companies != null && json_companies.size() == PAGESIZE;
                if (json_companies != null) {
                    companyDoubleGridListAdapter.addDatas(json_companies);
                }
                // Attached only once a reply arrives, so the empty message does not show during
                // the first load.
                companyListLV.setEmptyView(findViewById(R.id.companyListEmptyTV));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                isLoading = false;
                // After an error, scrolling no longer triggers loads.
                hasMore = false;
                Util.Toast(MyApp.getInstance(), getString(R.string.network_error));
            }
        });
        // The dialog covers only the first page; later pages load behind the visible list.
        if (isLoading && page == 0) {
            showLoadingDialog();
        }
    }

    /**
     * 请求第page页企业；不能请求时返回false
     */
    protected boolean getCompanyList(int page, Response.Listener<List<Json_Company>> listener, Response.ErrorListener errorListener) {
        // Reads the city chosen in MyApp at request time, so a city change affects later pages of
        // the same list.
        GDYPApi.getInstance().getCompanyList(keyword, sortid, MyApp.getInstance().getSelectedCityline(), page, PAGESIZE, listener, errorListener);
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible position reaches the item count. The totalItemCount check
        // keeps an empty list from triggering a load, and hasMore and isLoading block repeats.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !isLoading) {
            loadNextPage();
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
