/*
 * Draws a row of page indicator dots for a ViewPager and can advance the pager on a timer.
 * setViewPager hooks page changes so the highlighted dot follows the current page.
 * setCirclesNumber must be given the real page count, since both drawing and wrap-around use it.
 * setMoveByself starts or stops a self-reposting runnable on this view's queue, and detaching from
 * the window removes it.
 */
package com.garvinex.gdyp.client.designView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告页指示圆点，可让ViewPager自动翻页
 */
public class CirclesSwitcherView extends View {
    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFFFF6600;
    private ViewPager viewPager;
    /**
     * When true, page indexes keep growing, so the next index is used as is and the dot is found
     * by modulo.
     */
    private boolean isCycle;// 适配器是否无限循环
    private int circlesNumber;
    private int selectionItem;
    private boolean moveByself;
    private long moveDelay;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Re-posts itself every moveDelay ms, even when it skips a move. It stops only when moveByself
     * is false at run time or the callback is removed.
     */
    private Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            if (!moveByself) {
                return;
            }
            PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
            // Paging is skipped when there is no pager or adapter, or one page or dot or fewer,
            // but the timer keeps running.
            if (adapter != null && adapter.getCount() > 1 && circlesNumber > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // Without cycling, the index wraps to 0 after the last page. With 4 dots and
                // current item 3, next is 4, and 4 % 4 = 0.
                viewPager.setCurrentItem(isCycle ? next : next % circlesNumber);
            }
            postDelayed(this, moveDelay);
        }
    };

    public CirclesSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param isCycle 适配器页数为无限循环时为true
     */
    public void setViewPager(ViewPager viewPager, boolean isCycle) {
        this.viewPager = viewPager;
        this.isCycle = isCycle;
        // Replaces any page change listener set earlier through this same setter.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectionItem(position);
                drawAllCircles();
            }
        });
    }

    public void setSelectionItem(int selectionItem) {
        this.selectionItem = selectionItem;
    }

    private int getSelectionItem() {
        // Maps a growing page index to a dot; page 7 with 3 dots lights dot 1. Returns 0 while no
        // count is set, avoiding a modulo by zero.
        return circlesNumber == 0 ? 0 : selectionItem % circlesNumber;
    }

    public void setCirclesNumber(int circlesNumber) {
        this.circlesNumber = circlesNumber;
    }

    public void drawAllCircles() {
        invalidate();
    }

    /**
     * 每隔ms毫秒自动翻到下一页
     */
    public void setMoveByself(boolean moveByself, long ms) {
        this.moveByself = moveByself;
        this.moveDelay = ms;
        // Any pending post is cleared first, so repeated calls never leave two timers running.
        removeCallbacks(moveRunnable);
        if (moveByself) {
            postDelayed(moveRunnable, ms);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(moveRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single dot or none is not drawn at all.
        if (circlesNumber <= 1) {
            return;
        }
        // The radius is a quarter of the view height and centres sit four radii apart; startX
        // centres the row. With width 200, height 20 and 3 dots: radius 5, space 20, startX (200 -
        // 40) / 2 = 80, centres at 80, 100, 120.
        float radius = getHeight() / 4f;
        float space = radius * 4;
        float startX = (getWidth() - space * (circlesNumber - 1)) / 2;
        for (int i = 0; i < circlesNumber; i++) {
            paint.setColor(i == getSelectionItem() ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(startX + space * i, getHeight() / 2f, radius, paint);
        }
    }
}
