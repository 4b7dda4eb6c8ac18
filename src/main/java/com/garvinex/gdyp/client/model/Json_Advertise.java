package com.garvinex.gdyp.client.model;

/**
 * 广告（顶层对象的 subads 为该广告位的各条广告）
 */
public class Json_Advertise {
    private String imgurl;// 图片地址
    private int action;// 0 默认 1 公司 2 网页 3 搜索 4 打电话
    private String param;// 公司id或网址
    private Group<Json_Advertise> subads;// 广告位下的广告

    public String getImgurl() {
        return imgurl;
    }

    public int getAction() {
        return action;
    }

    public String getParam() {
        return param;
    }

    public Group<Json_Advertise> getSubads() {
        return subads;
    }
}
