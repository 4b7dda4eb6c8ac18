/*
 * Lists the companies of one subcategory in a city, two per row, loading pages of ten as the user
 * scrolls. refresh must come after onCreateView, since it touches the views; it resets the list
 * and paging state and requests the first page. Scrolling to the end calls loadNextPage while more
 * pages are expected and none is in flight. refreshTimes tags each request so that replies from an
 * earlier refresh are dropped.
 */
package com.garvinex.gdyp.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garvinex.gdyp.client.model.Json_Sort;

import java.util.List;

/**
 * 分类页右侧：一个子分类下的企业，两家一行，滑到底部加载下一页
 */
public class CompanyGridListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * A page shorter than this marks the end of the list.
     */
    private static final int PAGESIZE = 10;
    private TextView companyGridBackTV;
    private ListView companyGridLV;
    private View companyGridEmptyTV;
    private CompanyDoubleGridListAdapter companyDoubleGridListAdapter;
    private OnCompanyGridListFragmentListener onCompanyGridListFragmentListener;

    private Json_Sort jsonSort;
    private long cityline;
    /**
     * Pages loaded so far; requests ask for page + 1, so server pages are numbered from 1.
     */
    private int page;
    /**
     * Bumped on every refresh and captured by each request. A reply whose captured value differs
     * belongs to an older category.
     */
    private int refreshTimes;
    /**
     * Keeps onScroll from firing repeated requests while one is pending.
     */
    private boolean isLoading;
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_grid_list, container, false);
        companyGridBackTV = (TextView) view.findViewById(R.id.companyGridBackTV);
        companyGridBackTV.setOnClickListener(this);
        companyGridEmptyTV = view.findViewById(R.id.companyGridEmptyTV);
        companyGridLV = (ListView) view.findViewById(R.id.companyGridLV);
        companyDoubleGridListAdapter = new CompanyDoubleGridListAdapter(getActivity());
        companyGridLV.setAdapter(companyDoubleGridListAdapter);
        companyGridLV.setOnScrollListener(this);
        return view;
    }

    /**
     * 重新加载jsonSort分类在cityline城市的企业，从第一页开始
     */
    public void refresh(Json_Sort jsonSort, long cityline) {
        this.jsonSort = jsonSort;
        this.cityline = cityline;
        companyGridBackTV.setText("< " + jsonSort.getName());
        companyDoubleGridListAdapter.clearData();
        companyGridEmptyTV.setVisibility(View.GONE);
        // Resets paging so the first request for the new category asks for page 1.
        page = 0;
        refreshTimes++;
        hasMore = true;
        loadNextPage();
    }

    private void loadNextPage() {
        isLoading = true;
        // Snapshot taken before sending and compared in both callbacks.
        final int times = refreshTimes;
        GDYPApi.getInstance().getCompanyList(null, jsonSort.getId(), cityline, page + 1, PAGESIZE, new Response.Listener<List<Json_Company>>() {
            @Override
            public void onResponse(List<Json_Company> json_companies) {
                // 分类已切换，丢弃旧的结果
                if (times != refreshTimes) {
                    return;
                }
                isLoading = false;
                // page advances only on success, so a failed page is never counted as loaded.
                page++;
                // A full page means more may follow: 10 results keep hasMore true, while 7 or a
                // null reply end paging. A last page of exactly 10 costs one more request that
                // returns fewer.
                hasMore = json_companies != null && json_companies.size() == PAGESIZE;
                if (json_companies != null) {
                    companyDoubleGridListAdapter.addDatas(json_companies);
                }
                // The empty view shows only when nothing at all has been loaded, not when a later
                // page comes back short.
                companyGridEmptyTV.setVisibility(companyDoubleGridListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A stale error leaves the current state alone, though the toast still shows.
                // After an error hasMore stays false, so scrolling requests nothing more until the
                // next refresh.
                if (times == refreshTimes) {
                    isLoading = false;
                    hasMore = false;
                }
                Util.Toast(MyApp.getInstance(), MyApp.getInstance().getString(R.string.network_error));
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last row is visible. totalItemCount > 0 keeps an empty list from
        // requesting on its own, and before the first refresh hasMore is false, so no request is
        // made without a category.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !isLoading) {
            loadNextPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.companyGridBackTV:
                if (onCompanyGridListFragmentListener != null) {
                    onCompanyGridListFragmentListener.onCompanyGridListBackClick();
                }
                break;
        }
    }

    public void setOnCompanyGridListFragmentListener(OnCompanyGridListFragmentListener onCompanyGridListFragmentListener) {
        this.onCompanyGridListFragmentListener = onCompanyGridListFragmentListener;
    }

    public interface OnCompanyGridListFragmentListener {
        void onCompanyGridListBackClick();
    }
}
