/*
 * Company article that Gson fills from the article and scanned-code responses. It is read only,
 * giving id, title, content and time text.
 */
package com.garvinex.gdyp.client.model;

/**
 * 企业新闻
 */
public class Json_Article {
    private long articleid;
    private String title;
    private String content;
    private String time;

    public long getArticleid() {
        return articleid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
