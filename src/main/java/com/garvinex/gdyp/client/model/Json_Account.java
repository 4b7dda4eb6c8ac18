package com.garvinex.gdyp.client.model;

/**
 * 企业登录账号
 */
public class Json_Account {
    private String session;
    private String uaid;
    private long companyid;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUaid() {
        return uaid;
    }

    public void setUaid(String uaid) {
        this.uaid = uaid;
    }

    public long getCompanyid() {
        return companyid;
    }

    public void setCompanyid(long companyid) {
        this.companyid = companyid;
    }
}
