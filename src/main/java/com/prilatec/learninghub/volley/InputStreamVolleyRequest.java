/*
 * Sends a request with an optional JSON body and hands the raw response bytes to the listener. The
 * bytes are not parsed, and the response is never cached.
 */
package com.prilatec.learninghub.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a JSON body and delivers the response body as raw bytes (a certificate PDF).
 * Written in Java so Kotlin callers may take the bytes as either ByteArray or ByteArray?.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private final Map<String, String> headers;
    private final JSONObject body;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener,
                                    Map<String, String> headers, JSONObject body) {
        super(method, url, errorListener);
        // Caching is turned off, so each request goes to the network instead of being answered
        // from Volley's cache.
        setShouldCache(false);
        this.listener = listener;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With null headers, Volley's default header map is used.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The JSON body is sent as UTF-8 text, which matches the content type above. A null body
        // falls back to Volley's default.
        return body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : super.getBody();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The bytes are passed on unchanged, and cache headers are still parsed for the response.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley calls this when it delivers the response, and it passes the bytes straight to the
        // listener.
        listener.onResponse(response);
    }
}
