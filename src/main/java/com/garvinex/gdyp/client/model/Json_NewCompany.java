/*
 * account and company are public fields read directly; only message has a getter. All of Account's
 * ids, including companyid, are strings.
 */
package com.garvinex.gdyp.client.model;

/**
 * 企业登录结果：成功时有 account 与 company，失败时有 message
 */
public class Json_NewCompany {
    public Account account;
    public Json_Company company;
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * 企业登录账号
     */
    public static class Account {
        public String session;
        public String uaid;
        public String companyid;
    }
}
