package com.garvinex.gdyp.client.model;

/**
 * 企业
 */
public class Json_Company {
    private long id;
    private String companyName;
    private String companyLogo;
    private String address;
    private String telephone;
    private int show_icon;// 会员标识
    private long line;// 所在城市编码
    private long sortid;
    private double latitude;
    private double longitude;
    private String intro;// 企业简介
    private double distance;// 距离（公里），附近查询时有值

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

    public long getLine() {
        return line;
    }

    public void setLine(long line) {
        this.line = line;
    }

    public long getSortid() {
        return sortid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getIntro() {
        return intro;
    }

    public double getDistance() {
        return distance;
    }
}
