/*
 * A single mutable keyword string, null until set.
 */
package com.garvinex.gdyp.client.model;

/**
 * 搜索关键字
 */
public class Json_SearchKey {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
