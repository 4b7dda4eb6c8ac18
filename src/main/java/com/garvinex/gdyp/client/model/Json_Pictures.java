/*
 * Title and image URL with getters only; an unfilled field stays null.
 */
package com.garvinex.gdyp.client.model;

/**
 * 企业相册图片
 */
public class Json_Pictures {
    private String title;
    private String imgurl;

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }
}
