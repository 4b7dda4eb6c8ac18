/*
 * Maps a weather description to a drawable by searching it for keywords, and returns a large or
 * small icon from two arrays kept parallel to the keyword list. It also holds the weekday names.
 */
package com.garvinex.gdyp.client.model.weather;

import com.garvinex.gdyp.client.R;

/**
 * 天气描述与天气图标的对应关系
 */
public class LifeWeatherImageKVP {
    /** 以 Calendar.DAY_OF_WEEK(1 周日 … 7 周六) 加偏移后对7取余作下标 */
    public static final String[] weeks = {"周六", "周日", "周一", "周二", "周三", "周四", "周五"};

    // 按顺序匹配，先匹配到的关键字优先，如"雷阵雨"取雷
    private static final String[] KEYS = {"雷", "雪", "雨", "雾", "霾", "阴", "云", "晴"};
    /**
     * IMAGES and SMALL_IMAGES must keep the same length and order as KEYS; fog and haze share the
     * fog icons at positions 3 and 4.
     */
    private static final int[] IMAGES = {R.drawable.weather_thunder, R.drawable.weather_snow,
            R.drawable.weather_rain, R.drawable.weather_fog, R.drawable.weather_fog,
            R.drawable.weather_overcast, R.drawable.weather_cloudy, R.drawable.weather_sunny};
    private static final int[] SMALL_IMAGES = {R.drawable.weather_thunder_small, R.drawable.weather_snow_small,
            R.drawable.weather_rain_small, R.drawable.weather_fog_small, R.drawable.weather_fog_small,
            R.drawable.weather_overcast_small, R.drawable.weather_cloudy_small, R.drawable.weather_sunny_small};

    public static int getImageResource(String weatherDesc) {
        return IMAGES[indexOf(weatherDesc)];
    }

    public static int getImageSmallResource(String weatherDesc) {
        return SMALL_IMAGES[indexOf(weatherDesc)];
    }

    // 未知的描述按多云显示
    private static int indexOf(String weatherDesc) {
        // A null description skips the search. For example, "雨夹雪" contains both 雪 (index 1) and 雨
        // (index 2), so the snow icon is chosen.
        if (weatherDesc != null) {
            for (int i = 0; i < KEYS.length; i++) {
                if (weatherDesc.contains(KEYS[i])) {
                    return i;
                }
            }
        }
        // 6 is the position of 云 in KEYS.
        return 6;
    }
}
