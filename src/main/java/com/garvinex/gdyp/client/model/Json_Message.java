/*
 * Mutable record of a message left for a company: the company id, the sender's nickname, the text
 * and a score. Each field has a plain getter and setter with no checks, so score range and null
 * text are left to callers.
 */
package com.garvinex.gdyp.client.model;

/**
 * 留言
 */
public class Json_Message {
    private long companyid;
    private String senderuaname;// 留言人昵称
    private String content;
    private int score;

    public long getCompanyid() {
        return companyid;
    }

    public void setCompanyid(long companyid) {
        this.companyid = companyid;
    }

    public String getSenderuaname() {
        return senderuaname;
    }

    public void setSenderuaname(String senderuaname) {
        this.senderuaname = senderuaname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
