/*
 * Shows the subcategories of one category as a grid of names and reports the tapped one. refresh,
 * called after the view exists, sets the title, clears the grid and requests the subcategory list
 * for the category and city. The reply fills subSorts and the string adapter in the same order, so
 * a grid position indexes straight into subSorts. currentSort remembers the latest request, so
 * replies for earlier ones are ignored.
 */
package com.garvinex.gdyp.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.Json_Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页右侧：一个分类的子分类网格，点击子分类交给OnGridSortFragmentListener
 */
public class GridSortFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private TextView gridSortTitleTV;
    private GridView gridSortGV;
    private ArrayAdapter<String> gridSortAdapter;
    /**
     * Kept parallel to gridSortAdapter: grid item i shows the name of subSorts.get(i).
     */
    private List<Json_Sort> subSorts = new ArrayList<Json_Sort>();
    private OnGridSortFragmentListener onGridSortFragmentListener;
    /**
     * Compared by reference, so only the same object passed to the latest refresh is accepted.
     */
    private Json_Sort currentSort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_sort, container, false);
        gridSortTitleTV = (TextView) view.findViewById(R.id.gridSortTitleTV);
        gridSortGV = (GridView) view.findViewById(R.id.gridSortGV);
        gridSortAdapter = new ArrayAdapter<String>(inflater.getContext(), R.layout.grid_sort_item, R.id.gridSortNameTV);
        gridSortGV.setAdapter(gridSortAdapter);
        gridSortGV.setOnItemClickListener(this);
        return view;
    }

    /**
     * 加载jsonSort的子分类
     */
    public void refresh(final Json_Sort jsonSort, long cityline) {
        currentSort = jsonSort;
        gridSortTitleTV.setText(jsonSort.getName());
        // Cleared at once so the old category's names do not show under the new title while the
        // request is pending.
        subSorts.clear();
        gridSortAdapter.clear();
        GDYPApi.getInstance().getSortList(jsonSort.getId(), cityline, new Response.Listener<List<Json_Sort>>() {
            @Override
            public void onResponse(List<Json_Sort> json_sorts) {
                // 只显示最后一次点击的分类
                if (json_sorts == null || jsonSort != currentSort) {
                    return;
                }
                // Cleared again in case an earlier reply for the same category already filled the
                // lists.
                subSorts.clear();
                gridSortAdapter.clear();
                subSorts.addAll(json_sorts);
                // ArrayAdapter.add notifies the grid after each name by default, so the grid
                // redraws as names are added.
                for (Json_Sort sort : json_sorts) {
                    gridSortAdapter.add(sort.getName());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are not checked against currentSort, so a stale request's failure still
                // shows a toast.
                Util.Toast(MyApp.getInstance(), MyApp.getInstance().getString(R.string.network_error));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onGridSortFragmentListener != null) {
            // Works only while subSorts and the adapter hold the same items in the same order.
            onGridSortFragmentListener.onGridSortFragmentClick(subSorts.get(position));
        }
    }

    public void setOnGridSortFragmentListener(OnGridSortFragmentListener onGridSortFragmentListener) {
        this.onGridSortFragmentListener = onGridSortFragmentListener;
    }

    public interface OnGridSortFragmentListener {
        void onGridSortFragmentClick(Json_Sort jsonSort);
    }
}
