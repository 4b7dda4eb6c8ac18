/*
 * Company that Gson fills from the detail, list, home, nearby and scanned-code responses. Fields
 * are read through getters, and only line has a setter.
 */
package com.garvinex.gdyp.client.model;

/**
 * 企业
 */
public class Json_Company {
    /**
     * This is the value getCompanyById sends as companyid.
     */
    private long id;
    private String companyName;
    private String companyLogo;
    private String address;
    private String telephone;
    private int show_icon;// 会员标识
    private long line;// 所在城市编码
    private String intro;// 企业简介

    public long getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getShow_icon() {
        return show_icon;
    }

    public void setLine(long line) {
        this.line = line;
    }

    public String getIntro() {
        return intro;
    }
}
