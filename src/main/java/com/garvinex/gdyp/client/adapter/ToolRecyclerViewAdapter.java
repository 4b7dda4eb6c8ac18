/*
 * Reuses the module adapter for tool items, changing only the cell orientation by column count and
 * where clicks are sent. Because onItemClick is overridden, clicks reach OnToolItemClickListener
 * and never the inherited OnSortItemClickListener.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvinex.gdyp.client.model.Json_ConfiguredModuleItem;

import java.util.List;

/**
 * 首页实惠工具模块（1200）：三列时图标在上，两列时图标在左
 */
public class ToolRecyclerViewAdapter extends SortRecyclerViewAdapter {
    /**
     * Fixed at construction; each cell's orientation is chosen from it when the cell is created.
     */
    private int spanCount;
    private OnToolItemClickListener onToolItemClickListener;

    public ToolRecyclerViewAdapter(Context context, List<Json_ConfiguredModuleItem> items, int spanCount) {
        super(context, items);
        this.spanCount = spanCount;
    }

    public void setOnToolItemClickListener(OnToolItemClickListener onToolItemClickListener) {
        this.onToolItemClickListener = onToolItemClickListener;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ModuleViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ((LinearLayout) holder.itemView).setOrientation(spanCount > 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        return holder;
    }

    @Override
    protected void onItemClick(View view, Json_ConfiguredModuleItem item) {
        if (onToolItemClickListener != null) {
            onToolItemClickListener.onToolItemClick(view, item);
        }
    }

    public interface OnToolItemClickListener {
        void onToolItemClick(View view, Json_ConfiguredModuleItem json_ConfiguredModuleItem);
    }
}
