package com.garvinex.gdyp.client.model;

/**
 * 企业分类
 */
public class Json_Sort {
    private long id;
    private String name;
    private long parentId;// -1 为顶级分类
    private String icon;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public String getIcon() {
        return icon;
    }
}
