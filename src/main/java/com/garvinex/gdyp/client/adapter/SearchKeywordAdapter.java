/*
 * Feeds a list view with search keywords, one row per entry showing its name. Callers swap in a
 * whole new list through setAdapterData, which redraws the view; getKeys hands back that same list
 * object.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.model.Json_SearchKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门搜索和搜索历史的关键字列表适配器
 */
public class SearchKeywordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before any data is set. setAdapterData stores the
     * caller's list itself rather than a copy, so the list passed in must not be null.
     */
    private List<Json_SearchKey> keys = new ArrayList<Json_SearchKey>();

    public SearchKeywordAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setAdapterData(List<Json_SearchKey> keys) {
        this.keys = keys;
        notifyDataSetChanged();
    }

    public List<Json_SearchKey> getKeys() {
        return keys;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new row is inflated only when convertView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_key_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.searchKeyTV)).setText(keys.get(position).getName());
        return convertView;
    }
}
