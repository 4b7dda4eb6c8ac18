/*
 * Name and image URL with getters only; an unfilled field stays null.
 */
package com.garvinex.gdyp.client.model;

/**
 * 企业产品
 */
public class Json_Product {
    private String name;
    private String imgurl;

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }
}
