/*
 * Result of the resources call, in which Gson fills one list per module code into the field named
 * data plus that code. A list stays null when the response has no entry for that code.
 */
package com.garvinex.gdyp.client.model;

import java.util.List;

/**
 * 首页配置模块：1100 行业分类，1200 实惠工具，1300 底部广告
 */
public class Json_ConfiguredModule {
    private List<Json_ConfiguredModuleItem> data1100;
    private List<Json_ConfiguredModuleItem> data1200;
    private List<Json_ConfiguredModuleItem> data1300;

    public List<Json_ConfiguredModuleItem> getData1100() {
        return data1100;
    }

    public List<Json_ConfiguredModuleItem> getData1200() {
        return data1200;
    }

    public List<Json_ConfiguredModuleItem> getData1300() {
        return data1300;
    }
}
