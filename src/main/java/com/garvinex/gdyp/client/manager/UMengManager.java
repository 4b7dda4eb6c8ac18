/*
 * Reports one Umeng analytics event through MobclickAgent, with a new one-entry map holding the
 * given key and value.
 */
package com.garvinex.gdyp.client.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟统计：把每次点击交给MobclickAgent
 */
public class UMengManager {

    public static void countEventClick(Context context, String eventId, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventId, map);
    }
}
