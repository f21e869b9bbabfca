/*
 * Volley request that sends a JSON object as its body and turns the reply into a Boolean for the
 * listener.
 */
package com.garneren.ariane.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Sends a JSON body (none when it is null) and reads the reply body as true or false.
 */
public class BooleanRequest extends JsonRequest<Boolean> {

    public BooleanRequest(int method, String url, JSONObject jsonRequest, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to JsonRequest's UTF-8.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // After trimming, Boolean.parseBoolean is true only for "true" in any letter case. "
            // TRUE\n" gives true, while "1" or an empty body gives false.
            return Response.success(Boolean.parseBoolean(body.trim()), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Reached only for an unknown charset name, which goes to the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
