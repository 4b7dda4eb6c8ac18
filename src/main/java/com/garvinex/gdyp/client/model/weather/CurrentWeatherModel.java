/*
 * Read-only values for the current day. Every field is a string, including the minimum and maximum
 * temperatures, so numeric use needs parsing and an absent value is null.
 */
package com.garvinex.gdyp.client.model.weather;

/**
 * 今天的天气
 */
public class CurrentWeatherModel {
    private String cityId;// 天气城市id
    private String weatherDate;
    private String week;// 如 周三
    private String weatherDesc;
    private String uvIdx;// 紫外线
    private String windPower;
    private String airQulityDesc;// 空气质量
    /**
     * cTempMin and cTempMax are separate strings; joining them into a display range is left to
     * callers.
     */
    private String cTempMin;
    private String cTempMax;

    public String getCityId() {
        return cityId;
    }

    public String getWeatherDate() {
        return weatherDate;
    }

    public String getWeek() {
        return week;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public String getUvIdx() {
        return uvIdx;
    }

    public String getWindPower() {
        return windPower;
    }

    public String getAirQulityDesc() {
        return airQulityDesc;
    }

    public String getcTempMin() {
        return cTempMin;
    }

    public String getcTempMax() {
        return cTempMax;
    }
}
