package com.garvinex.gdyp.client.model;

/**
 * 企业产品
 */
public class Json_Product {
    private long id;
    private long companyid;
    private String name;
    private String imgurl;
    private String intro;

    public long getId() {
        return id;
    }

    public long getCompanyid() {
        return companyid;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getIntro() {
        return intro;
    }
}
