/*
 * Shows the saved favourite companies through the whole history screen. Only the cache key it
 * reads and the title it shows differ.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 我的收藏：CompanyActivity 中收藏的公司(缓存"companyHeart")，与浏览历史同样显示
 */
public class MyHeartActivity extends MyHistoryActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyHeartActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getCacheKey() {
        return "companyHeart";
    }

    @Override
    protected String getTitleText() {
        return "我的收藏";
    }
}
