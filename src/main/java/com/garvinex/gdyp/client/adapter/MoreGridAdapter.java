/*
 * Feeds a fixed nine-cell grid from two parallel arrays, where the icon and the name at the same
 * index make up one cell.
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

/**
 * 更多页面的九宫格Adapter，item id 即图标的资源id，MoreFragment 按它区分点击
 */
public class MoreGridAdapter extends BaseAdapter {
    /**
     * Must keep the same length and order as NAMES, since getCount uses this array's length while
     * getView and getItem index both arrays.
     */
    private static final int[] ICONS = {R.drawable.more_weather, R.drawable.more_clear_cache, R.drawable.more_update,
            R.drawable.more_history, R.drawable.more_heart, R.drawable.more_feedback,
            R.drawable.more_share, R.drawable.more_about_us, R.drawable.more_message};
    private static final String[] NAMES = {"天气", "清除缓存", "检查更新", "浏览历史", "我的收藏", "意见反馈",
            "分享", "关于我们", "推送消息"};
    private LayoutInflater inflater;

    public MoreGridAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label text, so a caller reading the item gets a String.
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return ICONS[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, and both views are looked up and overwritten
        // every time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_grid_item, parent, false);
        }
        ImageView iconIV = (ImageView) convertView.findViewById(R.id.more_item_iv);
        TextView nameTV = (TextView) convertView.findViewById(R.id.more_item_tv);
        iconIV.setImageResource(ICONS[position]);
        nameTV.setText(NAMES[position]);
        return convertView;
    }
}
