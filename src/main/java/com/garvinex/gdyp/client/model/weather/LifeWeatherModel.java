/*
 * Collects the weather screen's values through setters and two append-only lists; getWeather and
 * getTemp(int) read the lists by position. The no-argument getTemp returns the single temp field
 * and is independent of the temps list.
 */
package com.garvinex.gdyp.client.model.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气界面的数据：今天的天气，以及按顺序排列的天气描述(第0个为今天)和预报温度("min~max")
 */
public class LifeWeatherModel {
    private String dateToday;
    private String UVIToday;
    private String weekToday;
    private String windToday;
    private String humidityToday;
    private String air;
    private String weatherToday;
    private String temp;
    /**
     * Both lists start empty and are never replaced, so add and get never meet null. They grow
     * independently, so their sizes may differ.
     */
    private List<String> weathers = new ArrayList<String>();
    private List<String> temps = new ArrayList<String>();

    public void setDateToday(String dateToday) {
        this.dateToday = dateToday;
    }

    public String getUVIToday() {
        return UVIToday;
    }

    public void setUVIToday(String UVIToday) {
        this.UVIToday = UVIToday;
    }

    public void setWeekToday(String weekToday) {
        this.weekToday = weekToday;
    }

    public String getWindToday() {
        return windToday;
    }

    public void setWindToday(String windToday) {
        this.windToday = windToday;
    }

    public String getHumidityToday() {
        return humidityToday;
    }

    public String getAir() {
        return air;
    }

    public void setAir(String air) {
        this.air = air;
    }

    public void setWeatherToday(String weatherToday) {
        this.weatherToday = weatherToday;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /**
     * Appends the description string as given, without converting it to an image.
     */
    public void addWeatherImage(String weatherDesc) {
        weathers.add(weatherDesc);
    }

    public void addTemp(String temp) {
        temps.add(temp);
    }

    /**
     * Counts descriptions only. With 3 descriptions and 2 temperatures, getTemp(2) still returns
     * null while getWeather(2) does not.
     */
    public int getWeatherSize() {
        return weathers.size();
    }

    /** 超出范围时返回null */
    public String getWeather(int i) {
        return i >= 0 && i < weathers.size() ? weathers.get(i) : null;
    }

    /** 超出范围时返回null */
    public String getTemp(int i) {
        return i >= 0 && i < temps.size() ? temps.get(i) : null;
    }
}
