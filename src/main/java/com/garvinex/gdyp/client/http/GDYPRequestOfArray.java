/*
 * Volley request like GDYPRequest but decoding into a generic list type, passed as a reflective
 * Type because a plain Class object cannot carry a list's element type. Parameters are sent
 * through getParams, and decoding errors become a ParseError for the error listener.
 */
package com.garvinex.gdyp.client.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDYPRequestOfArray<T extends List<?>> extends Request<T> {
    private final Gson mGson;
    /**
     * Full generic type Gson decodes into; the caller must make it match T, since nothing here
     * checks it.
     */
    private Type type;
    private Response.Listener<T> listener;
    /**
     * Replaced by the caller's map when one is given, otherwise left empty, so getParams never
     * returns null.
     */
    private Map<String, String> paramsMap = new HashMap<String, String>();

    public GDYPRequestOfArray(int method, String url, Map<String, String> params, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        if (params != null)
            this.paramsMap = params;
        this.type = type;
        this.listener = listener;
        this.mGson = new Gson();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<T> result;
        try {
            // The header charset is used as given, and UTF-8 when none is named.
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
            // A body with a shape Gson cannot read as a list, such as a JSON object, raises
            // JsonSyntaxException and ends up as a ParseError.
            T response = mGson.fromJson(jsonString, type);
            result = Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return paramsMap;
    }
}
