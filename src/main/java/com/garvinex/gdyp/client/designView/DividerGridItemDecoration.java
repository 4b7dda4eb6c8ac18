/*
 * Draws grid lines by reserving one pixel to the right of and below every cell and painting that
 * gap light grey during onDraw.
 */
package com.garvinex.gdyp.client.designView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：每个单元格右侧和底部各画一条1像素的线
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private Paint paint = new Paint();

    public DividerGridItemDecoration(Context context) {
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The 1 px right and bottom insets make room for the lines painted in onDraw.
        outRect.set(0, 0, 1, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The vertical line runs one pixel past the cell bottom so it meets the horizontal
            // line at the corner. Only children currently attached get lines.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom() + 1, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
