package com.garvinex.gdyp.client.model;

/**
 * 版本检查结果
 */
public class UpdateItem {
    /**
     * 0 已是最新 1 比服务器版本新 2 有新版本 3 版本过旧，必须更新
     */
    public int r;
    /**
     * 新版本下载地址
     */
    public String u;
}
