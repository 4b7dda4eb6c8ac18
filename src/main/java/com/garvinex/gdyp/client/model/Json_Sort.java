/*
 * Read-only category id and name; an unset id defaults to 0.
 */
package com.garvinex.gdyp.client.model;

/**
 * 企业分类
 */
public class Json_Sort {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
