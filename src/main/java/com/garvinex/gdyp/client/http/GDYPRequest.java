/*
 * Generic Volley request that decodes a JSON reply into one instance of the given class with Gson
 * and hands it to the success listener. Parameters given to the constructor are sent as body
 * values through getParams, and decoding failures turn into a ParseError for the error listener.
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
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 自定义请求框架
 */
public class GDYPRequest<T> extends Request<T> {
    private final Gson mGson;
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;
    /**
     * Stays an empty map when the constructor gets null params, so getParams never returns null.
     */
    private Map<String, String> paramsMap = new HashMap<String, String>();

    public GDYPRequest(int method, String url, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mClass = clazz;
        if (params != null)
            this.paramsMap = params;
        this.mListener = listener;
        mGson = new Gson();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<T> result;
        try {
            String charset = HttpHeaderParser.parseCharset(networkResponse.headers);
            // Volley's default charset is replaced by UTF-8
            if ("ISO-8859-1".equals(charset)) {
                charset = "UTF-8";
            }
            String jsonString = new String(networkResponse.data, charset);
            // Gson returns null for an empty body, which is then delivered as a success carrying
            // null.
            T response = mGson.fromJson(jsonString, mClass);
            result = Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return paramsMap;
    }
}
