/*
 * Mutable record of one pushed message: id, title, content, end time, type and URL, all as
 * strings, plus a read flag. Each field has a plain getter and setter, and nothing validates them.
 * Because msgendtime is a string, any date comparison needs the caller to parse it first.
 */
package com.garvinex.gdyp.client.model;

/**
 * 推送消息，保存在本地数据库(LitePalManager)
 */
public class PushMsg {
    private String msgid;
    private String msgtitle;
    private String msgcontent;
    private String msgendtime;
    private String msgtype;
    private String msgurl;
    /**
     * false for a newly created object until setHasRead(true) is called.
     */
    private boolean hasRead;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public String getMsgendtime() {
        return msgendtime;
    }

    public void setMsgendtime(String msgendtime) {
        this.msgendtime = msgendtime;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getMsgurl() {
        return msgurl;
    }

    public void setMsgurl(String msgurl) {
        this.msgurl = msgurl;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
