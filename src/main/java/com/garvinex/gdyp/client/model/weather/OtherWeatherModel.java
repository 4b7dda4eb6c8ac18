/*
 * Read-only description and minimum and maximum temperatures for one day; all are strings and null
 * when absent.
 */
package com.garvinex.gdyp.client.model.weather;

/**
 * 预报中某一天的天气
 */
public class OtherWeatherModel {
    private String weatherDesc;
    private String cTempMin;
    private String cTempMax;

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public String getcTempMin() {
        return cTempMin;
    }

    public String getcTempMax() {
        return cTempMax;
    }
}
