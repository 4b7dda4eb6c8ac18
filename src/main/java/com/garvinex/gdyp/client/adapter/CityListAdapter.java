/*
 * List adapter for province/city/district rows. Each row shows a Json_City name and shows the
 * subCityIV icon only when getSubCity() is 1. Tapping that icon passes the row's city to the
 * OnCityListClickListener. setAdapterData swaps in a new list and redraws.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.model.Json_City;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区切换列表适配器
 *
 */
public class CityListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Json_City> cities = new ArrayList<Json_City>();
    private OnCityListClickListener onCityListClickListener;

    public CityListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setAdapterData(List<Json_City> cities) {
        // The list is kept by reference and must not be null, since getCount calls size() on it.
        this.cities = cities;
        notifyDataSetChanged();
    }
    public void setOnCityListClickListener(OnCityListClickListener onCityListClickListener) {
        this.onCityListClickListener = onCityListClickListener;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Views are inflated only for new rows; recycled rows reuse the ViewHolder stored in
            // the tag.
            convertView = mInflater.inflate(R.layout.city_item, null);
            viewHolder = new ViewHolder();
            viewHolder.cityNameTV = (TextView) convertView.findViewById(R.id.cityNameTV);
            viewHolder.subCityIV = (ImageView) convertView.findViewById(R.id.subCityIV);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Json_City city = (Json_City) getItem(position);

        viewHolder.cityNameTV.setText(city.getName());

        // The listener is set again on every bind, so a recycled row reports its current city and
        // not the one it showed before.
        viewHolder.subCityIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be registered before the icon can be tapped; the field is called
                // without a null check.
                onCityListClickListener.onCityListClick(city);
            }
        });
        // Both branches set visibility because a recycled row may still carry the previous city's
        // state.
        if (city.getSubCity() == 1) {
            viewHolder.subCityIV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subCityIV.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView cityNameTV;
        private ImageView subCityIV;
    }

    public interface OnCityListClickListener {
        void onCityListClick(Json_City city);
    }

}
