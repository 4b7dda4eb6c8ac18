/*
 * Company login data made of session, uaid and company id. It has setters but no getters, and Gson
 * can also fill the fields directly.
 */
package com.garvinex.gdyp.client.model;

/**
 * 企业登录账号
 */
public class Json_Account {
    private String session;
    private String uaid;
    private long companyid;

    public void setSession(String session) {
        this.session = session;
    }

    public void setUaid(String uaid) {
        this.uaid = uaid;
    }

    public void setCompanyid(long companyid) {
        this.companyid = companyid;
    }
}
