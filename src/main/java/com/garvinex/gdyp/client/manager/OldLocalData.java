/*
 * Reads one value from the private SharedPreferences file whose name the caller passes; a missing
 * string comes back as null.
 */
package com.garvinex.gdyp.client.manager;

import android.content.Context;

/**
 * 读取旧版本保存的SharedPreferences(En_Login、searchlist)
 */
public class OldLocalData {

    public static String readString(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * @return 保存的值,没有时为-1
     */
    public static int readInt(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, -1);
    }
}
