/*
 * Single entry point for the yellow-pages server. Each public method builds a path relative to the
 * server_address string and queues a Volley request whose parsed result or error goes to the
 * caller's listeners. GET calls put their parameters in the query string through url, POST calls
 * send form fields through form, and both leave out parameters whose value is null. Single objects
 * are parsed by GDYPRequest from a Class, and lists by GDYPRequestOfArray from a Gson Type. One
 * lazily created instance shares one RequestQueue.
 */
package com.garvinex.gdyp.client.http;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.activity.BaseActivity;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.client.model.Json_Advertise;
import com.garvinex.gdyp.client.model.Json_Article;
import com.garvinex.gdyp.client.model.Json_City;
import com.garvinex.gdyp.client.model.Json_CityItem;
import com.garvinex.gdyp.client.model.Json_Company;
import com.garvinex.gdyp.client.model.Json_ConfiguredModule;
import com.garvinex.gdyp.client.model.Json_Message;
import com.garvinex.gdyp.client.model.Json_NewCompany;
import com.garvinex.gdyp.client.model.Json_PersonInfo;
import com.garvinex.gdyp.client.model.Json_Pictures;
import com.garvinex.gdyp.client.model.Json_Product;
import com.garvinex.gdyp.client.model.Json_Result;
import com.garvinex.gdyp.client.model.Json_SearchKey;
import com.garvinex.gdyp.client.model.Json_Sort;
import com.garvinex.gdyp.client.model.UpdateItem;
import com.garvinex.gdyp.client.model.weather.WeatherResultModel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黄页服务器接口，地址取自 R.string.server_address
 */
public class GDYPApi {
    /**
     * Created on the first getInstance call, and synchronized there so two threads can't build two
     * queues.
     */
    private static GDYPApi instance;
    private RequestQueue requestQueue;
    private String serverAddress;

    /**
     * Reads MyApp.getContext, so MyApp must be set up before the first getInstance.
     */
    private GDYPApi() {
        requestQueue = Volley.newRequestQueue(MyApp.getContext());
        serverAddress = MyApp.getContext().getString(R.string.server_address);
    }

    public static synchronized GDYPApi getInstance() {
        if (instance == null) {
            instance = new GDYPApi();
        }
        return instance;
    }

    /**
     * 组装 GET 地址，值为 null 的参数不发送
     */
    private String url(String path, Object... keyValues) {
        // keyValues alternate name and value; url("hotkeys", "page", 1, "pageSize", 20) gives
        // serverAddress + "hotkeys?page=1&pageSize=20".
        StringBuilder sb = new StringBuilder(serverAddress).append(path);
        char sep = '?';
        // The i + 1 bound drops a trailing name with no value. A skipped null doesn't move sep on,
        // so url("company/list", "keyword", null, "sortid", -1) gives "company/list?sortid=-1".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) {
                continue;
            }
            try {
                // Only values are URL-encoded, in UTF-8, while names go in as given.
                // String.valueOf turns numbers into decimal text, for example -1 into "-1".
                sb.append(sep).append(keyValues[i]).append('=').append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * POST 表单参数，值为 null 的参数不发送
     */
    private Map<String, String> form(Object... keyValues) {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same name/value pairing as url; a repeated name keeps the later value, because
        // HashMap.put overwrites.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                // Values become strings through String.valueOf, so a long companyid of 42 is sent
                // as "42".
                params.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        return params;
    }

    private <T> void get(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // GET passes null form params because its parameters are already in the url.
        requestQueue.add(new GDYPRequest<T>(Request.Method.GET, url, null, clazz, listener, errorListener));
    }

    private <T> void post(String path, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // POST takes only a path and adds serverAddress here, with the fields in the request body.
        requestQueue.add(new GDYPRequest<T>(Request.Method.POST, serverAddress + path, params, clazz, listener, errorListener));
    }

    private <T extends List<?>> void getList(String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Lists need a full generic Type rather than a Class, since a Class can't carry the
        // element type, so callers build it with an anonymous TypeToken subclass.
        requestQueue.add(new GDYPRequestOfArray<T>(Request.Method.GET, url, null, type, listener, errorListener));
    }

    /** 广告位的广告 */
    public void getHomeAds(int position, String loc, Response.Listener<Json_Advertise> listener, Response.ErrorListener errorListener) {
        get(url("ads", "position", position, "loc", loc), Json_Advertise.class, listener, errorListener);
    }

    /** 首页配置模块，codes 如 "1100", "1200", "1300" */
    public void getResources(long cityline, String cityname, Response.Listener<Json_ConfiguredModule> listener, Response.ErrorListener errorListener, String... codes) {
        get(url("resources", "cityline", cityline, "cityname", cityname, "codes", TextUtils.join(",", codes)), Json_ConfiguredModule.class, listener, errorListener);
    }

    /** 城市的推荐企业 */
    public void getHomeCompany(long cityline, Response.Listener<List<Json_Company>> listener, Response.ErrorListener errorListener) {
        getList(url("company/home", "cityline", cityline), new TypeToken<List<Json_Company>>() {
        }.getType(), listener, errorListener);
    }

    /** 分类列表，parentId 为 -1 时取顶级分类 */
    public void getSortList(long parentId, long cityline, Response.Listener<List<Json_Sort>> listener, Response.ErrorListener errorListener) {
        // parentId and cityline are primitives, so both are always sent; the top-level value goes
        // out as parentId=-1.
        getList(url("sort/list", "parentId", parentId, "cityline", cityline), new TypeToken<List<Json_Sort>>() {
        }.getType(), listener, errorListener);
    }

    /** 热门搜索关键字，page 从 1 开始 */
    public void getHotSearchKeys(int page, int pageSize, Response.Listener<List<Json_SearchKey>> listener, Response.ErrorListener errorListener) {
        getList(url("hotkeys", "page", page, "pageSize", pageSize), new TypeToken<List<Json_SearchKey>>() {
        }.getType(), listener, errorListener);
    }

    /** 整个城市树 */
    public void getNewCityList(Response.Listener<List<Json_CityItem>> listener, Response.ErrorListener errorListener) {
        // With no pairs, url returns serverAddress plus the path and no '?'.
        getList(url("city/list"), new TypeToken<List<Json_CityItem>>() {
        }.getType(), listener, errorListener);
    }

    /**
     * A null cityname leaves the parameter out, so only the bare path is requested.
     */
    public void getCityByCityname(String cityname, Response.Listener<Json_City> listener, Response.ErrorListener errorListener) {
        get(url("city/byname", "cityname", cityname), Json_City.class, listener, errorListener);
    }

    /**
     * 解析扫描到的内容：服务器答 {"type":"company|product|picture|article","data":{...}}，
     * 交给 listener 的是对应的对象，无法识别时为 null
     */
    public void getCompanyByUrl(String scanned, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        get(url("company/byurl", "url", scanned), JsonObject.class, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                Object result = null;
                // Any missing piece (a null response, no type, or a data member that is absent or
                // not an object) leaves result null.
                if (response != null && response.has("type") && response.get("data") != null && response.get("data").isJsonObject()) {
                    String type = response.get("type").getAsString();
                    // An unrecognised type string leaves clazz null, so the result stays null as
                    // well.
                    Class<?> clazz = null;
                    if ("company".equals(type)) {
                        clazz = Json_Company.class;
                    } else if ("product".equals(type)) {
                        clazz = Json_Product.class;
                    } else if ("picture".equals(type)) {
                        clazz = Json_Pictures.class;
                    } else if ("article".equals(type)) {
                        clazz = Json_Article.class;
                    }
                    if (clazz != null) {
                        // Only the data member is converted, with a new Gson, so callers must tell
                        // the model classes apart with instanceof.
                        result = new Gson().fromJson(response.get("data"), clazz);
                    }
                }
                // On every successful HTTP response the listener is called once, with null when
                // the body couldn't be read, and the error listener is not used.
                listener.onResponse(result);
            }
        }, errorListener);
    }

    public void newCompanyLogin(String name, String pwd, Response.Listener<Json_NewCompany> listener, Response.ErrorListener errorListener) {
        // Company login posts name and pwd and parses the answer as Json_NewCompany.
        post("company/login", form("name", name, "pwd", pwd), Json_NewCompany.class, listener, errorListener);
    }

    public void personLogin(String mobile, String pwd, Response.Listener<Json_Account_Person> listener, Response.ErrorListener errorListener) {
        // Person login posts mobile and pwd and parses the answer as Json_Account_Person.
        post("person/login", form("mobile", mobile, "pwd", pwd), Json_Account_Person.class, listener, errorListener);
    }

    /** 注册个人账号，成功时与登录一样返回 session */
    public void personRegister(String mobile, String pwd, Response.Listener<Json_Account_Person> listener, Response.ErrorListener errorListener) {
        // Sends the same form fields as personLogin, so the response is read into the same type.
        post("person/register", form("mobile", mobile, "pwd", pwd), Json_Account_Person.class, listener, errorListener);
    }

    public void personForgetPwd(String mobile, Response.Listener<Json_Result> listener, Response.ErrorListener errorListener) {
        // Only the mobile number is sent.
        post("person/forgetpwd", form("mobile", mobile), Json_Result.class, listener, errorListener);
    }

    public void getPersonInfo(Json_Account_Person person, Response.Listener<Json_PersonInfo> listener, Response.ErrorListener errorListener) {
        // A null person sends no session field at all.
        post("person/info", form("session", person == null ? null : person.getSession()), Json_PersonInfo.class, listener, errorListener);
    }

    public void updatePersonInfo(Json_Account_Person person, Json_PersonInfo info, Response.Listener<Json_Result> listener, Response.ErrorListener errorListener) {
        // info must not be null because its getters are called directly; a null nickname or
        // address is left out of the form.
        post("person/update", form("session", person == null ? null : person.getSession(), "nickname", info.getNickname(), "address", info.getAddress()),
                Json_Result.class, listener, errorListener);
    }

    public void personLogout(Json_Account_Person person, Response.Listener<Json_Result> listener, Response.ErrorListener errorListener) {
        // Like getPersonInfo, a null person posts an empty form.
        post("person/logout", form("session", person == null ? null : person.getSession()), Json_Result.class, listener, errorListener);
    }

    /** 给企业留言 */
    public void leaveMessage(Json_Message message, Response.Listener<Json_Result> listener, Response.ErrorListener errorListener) {
        // message must not be null; any of its fields that is null is dropped from the form.
        post("message/leave", form("companyid", message.getCompanyid(), "senderuaname", message.getSenderuaname(), "content", message.getContent(), "score", message.getScore()),
                Json_Result.class, listener, errorListener);
    }

    public void sendFeedback(String content, Response.Listener<Json_Result> listener, Response.ErrorListener errorListener) {
        // A null content posts an empty form.
        post("feedback", form("content", content), Json_Result.class, listener, errorListener);
    }

    /** 检查更新，发送本应用的 versionCode */
    public void checkUpdate(BaseActivity activity, Response.Listener<UpdateItem> listener, Response.ErrorListener errorListener) {
        // Stays 0 if the package lookup fails, so the server is then asked with versionCode=0.
        int versionCode = 0;
        try {
            // Looks up this app's own package through the given activity, with no extra flags.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        get(url("version/check", "versionCode", versionCode), UpdateItem.class, listener, errorListener);
    }

    /** 按城市名取天气城市id（todayInfo.cityId） */
    public void getWeatherByCityname(String cityname, Response.Listener<WeatherResultModel> listener, Response.ErrorListener errorListener) {
        get(url("weather/byname", "cityname", cityname), WeatherResultModel.class, listener, errorListener);
    }

    /** 按天气城市id取今天天气与预报 */
    public void getWeatherByCityline(long cityline, Response.Listener<WeatherResultModel> listener, Response.ErrorListener errorListener) {
        get(url("weather/byid", "cityid", cityline), WeatherResultModel.class, listener, errorListener);
    }

    /**
     * companyid is a primitive and is always sent.
     */
    public void getCompanyById(long companyid, Response.Listener<Json_Company> listener, Response.ErrorListener errorListener) {
        get(url("company/detail", "companyid", companyid), Json_Company.class, listener, errorListener);
    }

    /** 企业列表：keyword 为空不限，sortid 为 -1 不限，page 从 1 开始 */
    public void getCompanyList(String keyword, long sortid, long cityline, int page, int pageSize, Response.Listener<List<Json_Company>> listener, Response.ErrorListener errorListener) {
        // A null keyword is left out entirely, while an empty keyword is still sent as "keyword=";
        // sortid -1 goes out as "sortid=-1".
        getList(url("company/list", "keyword", keyword, "sortid", sortid, "cityline", cityline, "page", page, "pageSize", pageSize),
                new TypeToken<List<Json_Company>>() {
                }.getType(), listener, errorListener);
    }

    /** 附近企业，由近到远 */
    public void getNearCompany(double latitude, double longitude, int page, int pageSize, Response.Listener<List<Json_Company>> listener, Response.ErrorListener errorListener) {
        // The doubles are sent as Java decimal text, so a latitude of 23.13 becomes
        // "latitude=23.13".
        getList(url("company/near", "latitude", latitude, "longitude", longitude, "page", page, "pageSize", pageSize),
                new TypeToken<List<Json_Company>>() {
                }.getType(), listener, errorListener);
    }

    /**
     * articleid is always sent.
     */
    public void getArticleById(long articleid, Response.Listener<Json_Article> listener, Response.ErrorListener errorListener) {
        get(url("article", "articleid", articleid), Json_Article.class, listener, errorListener);
    }
}
