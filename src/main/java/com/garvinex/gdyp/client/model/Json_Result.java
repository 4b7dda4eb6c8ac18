/*
 * success is text, so callers compare it with the string "true" rather than a boolean.
 */
package com.garvinex.gdyp.client.model;

/**
 * 通用结果，success 为 "true"/"false"
 */
public class Json_Result {
    private String success;
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
