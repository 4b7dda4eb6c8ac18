/*
 * Holds the remembered login for both account kinds; AccountFragment turns it to and from JSON
 * with Gson under the cache key loginAccount. Gson reads and writes the fields directly, so the
 * field names are the JSON keys.
 */
package com.garvinex.gdyp.client.model;

/**
 * 本地保存的登录账号
 */
public class JsonLoginAccount {
    private int defaultLoginType;// 0 企业 1 个人
    /**
     * AccountFragment sets this to false at logout and leaves the other fields stored.
     */
    private boolean isAutoLogin;
    /**
     * Company and person credentials are kept in separate fields, so saving one kind doesn't
     * overwrite the other.
     */
    private String companyLoginname;
    private String companyPassword;
    private String personLoginname;
    private String personPassword;

    public int getDefaultLoginType() {
        return defaultLoginType;
    }

    public void setDefaultLoginType(int defaultLoginType) {
        this.defaultLoginType = defaultLoginType;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public String getCompanyLoginname() {
        return companyLoginname;
    }

    public void setCompanyLoginname(String companyLoginname) {
        this.companyLoginname = companyLoginname;
    }

    public String getCompanyPassword() {
        return companyPassword;
    }

    public void setCompanyPassword(String companyPassword) {
        this.companyPassword = companyPassword;
    }

    public String getPersonLoginname() {
        return personLoginname;
    }

    public void setPersonLoginname(String personLoginname) {
        this.personLoginname = personLoginname;
    }

    public String getPersonPassword() {
        return personPassword;
    }

    public void setPersonPassword(String personPassword) {
        this.personPassword = personPassword;
    }
}
