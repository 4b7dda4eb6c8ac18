/*
 * getShareJsonByTypes fills a new instance and serializes it with Gson. The field names become the
 * JSON keys that ShareActivity parses back, so renaming a field breaks that round trip.
 */
package com.garvinex.gdyp.sharemodule.model;

import com.google.gson.Gson;

/**
 * What is to be shared, and through which share types, carried to ShareActivity as JSON.
 */
public class ShareContent {
    /**
     * Indexes into the share_types string array, in display order.
     */
    private int[] types;
    private String title;
    private String imageUrl;
    private String content;
    private String url;

    public static String getShareJsonByTypes(int[] types, String title, String imageUrl, String content, String url) {
        ShareContent shareContent = new ShareContent();
        shareContent.types = types;
        shareContent.title = title;
        shareContent.imageUrl = imageUrl;
        shareContent.content = content;
        shareContent.url = url;
        return new Gson().toJson(shareContent);
    }

    public int[] getTypes() {
        return types;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
