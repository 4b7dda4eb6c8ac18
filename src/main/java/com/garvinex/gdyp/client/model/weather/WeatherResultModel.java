/*
 * Pairs today's CurrentWeatherModel with a list of OtherWeatherModel days; getOtherinfo returns
 * the stored list itself, not a copy.
 */
package com.garvinex.gdyp.client.model.weather;

import java.util.List;

/**
 * 天气查询结果：todayInfo 今天，otherinfo 之后几天
 */
public class WeatherResultModel {
    private CurrentWeatherModel todayInfo;
    private List<OtherWeatherModel> otherinfo;

    public CurrentWeatherModel getTodayInfo() {
        return todayInfo;
    }

    public List<OtherWeatherModel> getOtherinfo() {
        return otherinfo;
    }
}
