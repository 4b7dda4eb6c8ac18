/*
 * Centred message area that explains why a list is empty and makes itself visible when a reason is
 * shown. The whole layout is clickable, and every click goes to the listener whatever the reason,
 * so the host decides what to do.
 */
package com.garvinex.gdyp.client.designView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;

/**
 * 无数据时显示的提示布局，点击后通知 OnNoDataListener(重试或加载下一页)
 */
public class NoDataLayout extends LinearLayout implements View.OnClickListener {
    private TextView reasonTV;
    private OnNoDataListener onNoDataListener;

    public NoDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The message view is built in code, so no layout resource is needed.
        reasonTV = new TextView(context);
        reasonTV.setGravity(Gravity.CENTER);
        reasonTV.setTextColor(0xff666666);
        reasonTV.setTextSize(16);
        addView(reasonTV);
        setOnClickListener(this);
    }

    /**
     * @param reason 0 网络错误，1 服务器出错，2 没有数据
     */
    public void showNoDataReason(int reason) {
        // Any value other than 0 or 1, not only 2, falls to the plain no-data text, which has no
        // retry hint.
        switch (reason) {
            case 0:
                reasonTV.setText(getContext().getString(R.string.network_error) + "\n点击重试");
                break;
            case 1:
                reasonTV.setText("服务器出错\n点击重试");
                break;
            default:
                reasonTV.setText("暂无数据");
                break;
        }
        // This only ever sets VISIBLE; the host must hide the layout itself once data arrives.
        setVisibility(View.VISIBLE);
    }

    public void setOnNoDataListener(OnNoDataListener onNoDataListener) {
        this.onNoDataListener = onNoDataListener;
    }

    @Override
    public void onClick(View v) {
        if (onNoDataListener != null) {
            onNoDataListener.onNoDataClick();
        }
    }

    public interface OnNoDataListener {
        void onNoDataClick();
    }
}
