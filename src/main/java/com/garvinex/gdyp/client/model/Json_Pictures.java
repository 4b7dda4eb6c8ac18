package com.garvinex.gdyp.client.model;

/**
 * 企业相册图片
 */
public class Json_Pictures {
    private long id;
    private long companyid;
    private String title;
    private String imgurl;

    public long getId() {
        return id;
    }

    public long getCompanyid() {
        return companyid;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }
}
