/*
 * Holds app-wide state: the single Application object, the logged-in account and company records,
 * and the city the user works in. onCreate stores the instance and sets up the image loader with
 * default settings, so getInstance and getContext return null until it has run. The account and
 * company fields live only in memory. The selected city is stored as JSON in the cache under
 * "selectedCity" and read back on every query, falling back to the located city and then to a
 * fixed default.
 */
package com.garvinex.gdyp.client;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.Json_Account;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.client.model.Json_City;
import com.garvinex.gdyp.client.model.Json_Company;
import com.garvinex.gdyp.client.model.Json_NewCompany;
import com.garvinex.gdyp.client.model.Json_PersonInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序,保存登录会话和所选城市
 */
public class MyApp extends Application {
    /**
     * Set in onCreate; activities and network callbacks reach the app through it.
     */
    private static MyApp instance;

    /**
     * Session fields are plain in-memory references; nothing in this class writes them to the
     * cache.
     */
    private Json_Account jsonAccount;
    private Json_Account_Person jsonAccountPerson;
    private Json_PersonInfo jsonPersonInfo;
    private Json_Company jsonCompany;
    private Json_NewCompany json_newCompany;
    /** 定位到的城市 */
    private Json_City locationCity;

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The activities call ImageLoader.getInstance().displayImage for logos and pictures, which
        // relies on this init having run.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public Json_Account getJsonAccount() {
        return jsonAccount;
    }

    public void setJsonAccount(Json_Account jsonAccount) {
        this.jsonAccount = jsonAccount;
    }

    public Json_Account_Person getJsonAccountPerson() {
        return jsonAccountPerson;
    }

    public void setJsonAccountPerson(Json_Account_Person jsonAccountPerson) {
        this.jsonAccountPerson = jsonAccountPerson;
    }

    public Json_PersonInfo getJsonPersonInfo() {
        return jsonPersonInfo;
    }

    public void setJsonPersonInfo(Json_PersonInfo jsonPersonInfo) {
        this.jsonPersonInfo = jsonPersonInfo;
    }

    public Json_Company getJsonCompany() {
        return jsonCompany;
    }

    public void setJsonCompany(Json_Company jsonCompany) {
        this.jsonCompany = jsonCompany;
    }

    public Json_NewCompany getJson_newCompany() {
        return json_newCompany;
    }

    public void setJson_newCompany(Json_NewCompany json_newCompany) {
        this.json_newCompany = json_newCompany;
    }

    public void setLocationCity(Json_City locationCity) {
        this.locationCity = locationCity;
    }

    /**
     * 保存用户选择的城市
     */
    public void setSelectedCity(Json_City city) {
        // Only the cache is written; locationCity is left as it was, and getSelectedCity reads the
        // new value on its next call.
        CacheManager.saveCache("selectedCity", new Gson().toJson(city));
    }

    /**
     * 所选城市:用户选过的城市,否则定位城市,否则广州市
     */
    private Json_City getSelectedCity() {
        Json_City city = null;
        // The JSON is parsed again on every call, so getSelectedCityline and getSelectedCityName
        // each read the cache once.
        String cache = CacheManager.queryCache("selectedCity");
        if (cache != null) {
            city = new Gson().fromJson(cache, Json_City.class);
        }
        // A missing cache entry, or JSON that parses to null, falls through to the located city.
        if (city == null) {
            city = locationCity;
        }
        if (city == null) {
            city = newCity("广州市", 440100, 440000);
        }
        return city;
    }

    public long getSelectedCityline() {
        // Safe to call without a null check, since getSelectedCity always returns a city.
        return getSelectedCity().getLine();
    }

    public String getSelectedCityName() {
        return getSelectedCity().getName();
    }

    /**
     * 城市列表的根:广东省
     */
    public Json_City getRootCity() {
        Json_City root = newCity("广东省", 440000, 0);
        root.setSubCity(1);
        return root;
    }

    private Json_City newCity(String name, long line, long parentline) {
        Json_City city = new Json_City();
        city.setName(name);
        city.setLine(line);
        city.setParentline(parentline);
        return city;
    }
}
