/*
 * Binds configured module items to a RecyclerView, each cell showing an icon loaded by Universal
 * Image Loader and a name. Clicks on a cell go through the protected onItemClick hook, which
 * forwards them to an optional OnSortItemClickListener. Subclasses override that hook to send
 * clicks elsewhere and share the protected inflater, item list and image options.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.model.Json_ConfiguredModuleItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页快捷功能模块（1100）：图标 + 名称
 */
public class SortRecyclerViewAdapter extends RecyclerView.Adapter<SortRecyclerViewAdapter.ModuleViewHolder> {
    protected LayoutInflater inflater;
    protected List<Json_ConfiguredModuleItem> items;
    protected DisplayImageOptions options;
    private OnSortItemClickListener onSortItemClickListener;

    public SortRecyclerViewAdapter(Context context, List<Json_ConfiguredModuleItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // The same default icon is shown while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk, so cells scrolled back into view do not fetch them
        // again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon_one)
                .showImageForEmptyUri(R.drawable.default_icon_one)
                .showImageOnFail(R.drawable.default_icon_one)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setOnSortItemClickListener(OnSortItemClickListener onSortItemClickListener) {
        this.onSortItemClickListener = onSortItemClickListener;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModuleViewHolder(inflater.inflate(R.layout.home_module_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        // Captured as final so the click listener sends the item bound here, not whatever sits at
        // this position later.
        final Json_ConfiguredModuleItem item = items.get(position);
        holder.moduleNameTV.setText(item.getName());
        ImageLoader.getInstance().displayImage(item.getIcon(), holder.moduleIconIV, options);
        // A fresh listener is set on each bind, replacing the one left from the holder's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, item);
            }
        });
    }

    /**
     * With no listener set, clicks are ignored.
     */
    protected void onItemClick(View view, Json_ConfiguredModuleItem item) {
        if (onSortItemClickListener != null) {
            onSortItemClickListener.onSortItemClick(view, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the icon and name views once per inflated cell, so binding does not search the
     * layout again.
     */
    public static class ModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView moduleIconIV;
        TextView moduleNameTV;

        public ModuleViewHolder(View view) {
            super(view);
            moduleIconIV = (ImageView) view.findViewById(R.id.moduleIconIV);
            moduleNameTV = (TextView) view.findViewById(R.id.moduleNameTV);
        }
    }

    public interface OnSortItemClickListener {
        void onSortItemClick(View view, Json_ConfiguredModuleItem json_ConfiguredModuleItem);
    }
}
