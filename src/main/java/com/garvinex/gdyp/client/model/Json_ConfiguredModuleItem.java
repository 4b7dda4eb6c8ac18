/*
 * Read-only entry for one configurable module. mKey selects its kind; name, icon and url are for
 * display, and apkUrl and apkName describe an app download. There are only getters, so unset
 * strings are null and dealFlag and sortid default to 0.
 */
package com.garvinex.gdyp.client.model;

/**
 * 配置模块中的一项
 */
public class Json_ConfiguredModuleItem {
    private String mKey;// industrycategory, alipay, tickets, taxi, hotels, flights, is_wb ...
    private String name;
    private String icon;
    private String url;
    private String apkUrl;
    private String apkName;
    private int dealFlag;// is_wb: 1 广告SDK 0 自有广告
    private long sortid;// 行业分类对应的分类id

    public String getmKey() {
        return mKey;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public int getDealFlag() {
        return dealFlag;
    }

    public long getSortid() {
        return sortid;
    }
}
