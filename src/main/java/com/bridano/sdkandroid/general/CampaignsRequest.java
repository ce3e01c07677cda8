/*
 * Sends a GET through Volley and turns the answer body into an object of the requested class.
 * Volley calls parseNetworkResponse on its worker thread: it decodes the bytes with the charset
 * the response headers name, or UTF-8 when they name none, then runs Gson and attaches cache data
 * built from the headers. deliverResponse passes the object to the listener, while an unknown
 * charset or malformed JSON becomes a ParseError for the error listener.
 */
package com.bridano.sdkandroid.general;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GET request whose JSON body is read into an object of the given class with Gson.
 */
class CampaignsRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    /**
     * headers is not used: no headers are sent.
     */
    public CampaignsRequest(String url, Class<T> clazz, Map<String, String> headers,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Only the error listener goes to Volley; the success listener is kept here for
        // deliverResponse.
        super(Method.GET, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
