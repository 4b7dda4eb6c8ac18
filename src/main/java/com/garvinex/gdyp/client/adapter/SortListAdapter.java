/*
 * Shows the first-level category names in a list and marks one row as selected by swapping its
 * background and text colours. The host picks the selected index with setSelectItem. The setter
 * does not call notifyDataSetChanged, so the host must trigger the redraw itself.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.model.Json_Sort;

import java.util.List;

/**
 * 分类页左侧一级分类列表适配器，选中的一行高亮
 */
public class SortListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Json_Sort> sorts;
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    public SortListAdapter(Context context, List<Json_Sort> sorts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sorts = sorts;
    }

    public void setSelectItem(int selectItem) {
        // Only stores the index; rows change colour the next time getView runs for them.
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return sorts.size();
    }

    @Override
    public Object getItem(int position) {
        return sorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sortNameTV;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sort_list_item, parent, false);
        }
        sortNameTV = (TextView) convertView.findViewById(R.id.sortNameTV);
        sortNameTV.setText(sorts.get(position).getName());
        // Both colours are set for every row, selected or not, because recycled rows keep the
        // colours of the row they last showed. For example, a view reused from selected row 0 to
        // show row 5 would otherwise stay highlighted.
        boolean selected = position == selectItem;
        convertView.setBackgroundColor(context.getResources().getColor(selected ? R.color.sort_item_selected : R.color.sort_item_normal));
        sortNameTV.setTextColor(context.getResources().getColor(selected ? R.color.sort_text_selected : R.color.sort_text_normal));
        return convertView;
    }
}
