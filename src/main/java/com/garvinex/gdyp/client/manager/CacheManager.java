/*
 * Saves and reads string values by key in the app's private SharedPreferences file gdyp_cache,
 * fetched through MyApp on each call. AccountFragment keeps its remembered login JSON here under
 * loginAccount.
 */
package com.garvinex.gdyp.client.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvinex.gdyp.client.MyApp;

/**
 * 本地缓存(SharedPreferences)
 */
public class CacheManager {
    private static final String CACHE_NAME = "gdyp_cache";

    private static SharedPreferences getPreferences() {
        return MyApp.getInstance().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveCache(String key, String value) {
        // commit writes to disk before returning, so a later read sees the value.
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * @return 缓存的值,没有时为null
     */
    public static String queryCache(String key) {
        return getPreferences().getString(key, null);
    }
}
