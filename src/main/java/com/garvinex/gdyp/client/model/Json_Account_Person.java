/*
 * Result of person login or registration as parsed by Gson. It has no setters, so only parsing
 * sets session, recommendation code, success and message.
 */
package com.garvinex.gdyp.client.model;

/**
 * 个人登录结果：成功时有 session，失败时有 success 与 message
 */
public class Json_Account_Person {
    private String session;
    private String recdcode;// 推荐码
    private String success;
    private String message;

    public String getSession() {
        return session;
    }

    public String getRecdcode() {
        return recdcode;
    }

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
