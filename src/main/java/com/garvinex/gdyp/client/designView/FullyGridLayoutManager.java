/*
 * Grid layout manager that refuses vertical scrolling, so a RecyclerView using it inside a
 * scrolling parent leaves vertical scroll gestures to that parent.
 */
package com.garvinex.gdyp.client.designView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 在ScrollView中完整显示全部单元格的网格布局，自身不滚动
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
