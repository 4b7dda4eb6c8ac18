/*
 * Small static helpers used by the screens: short toasts, screen width and dp-to-pixel conversion,
 * member badge lookup, a phone-number check and hiding the soft keyboard.
 */
package com.garvinex.gdyp.client.Util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garvinex.gdyp.client.R;

import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Util {

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getScreenWidth() {
        // Reads the system display metrics, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 gives 22.5
        // + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 会员图标:0 无, 1 免费会员, 其它 付费会员
     */
    public static int getVipIcons(int show_icon) {
        // Returns 0 for no badge; callers test for a value above 0 before showing an image.
        switch (show_icon) {
            case 0:
                return 0;
            case 1:
                return R.drawable.vip_free;
            default:
                return R.drawable.vip_member;
        }
    }

    /**
     * 是否为11位大陆手机号
     */
    public static boolean isMobileNO(String mobile) {
        // Eleven digits in all: a 1, then a digit from 3 to 9, then nine more digits. A null input
        // gives false instead of throwing.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 隐藏软键盘
     */
    public static void closeInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the view is null, since the view's window token is needed to hide the
        // keyboard.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
