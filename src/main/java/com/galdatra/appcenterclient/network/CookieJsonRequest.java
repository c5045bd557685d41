/*
 * A Volley JSON object request that sends its own header map, into which addCookies writes one
 * Cookie header. Call addCookies before the request is queued, since getHeaders returns whatever
 * the map holds at send time.
 */
package com.galdatra.appcenterclient.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class CookieJsonRequest extends JsonObjectRequest {

    /**
     * This map replaces Volley's default headers, so it holds only the Cookie entry once
     * addCookies runs.
     */
    private final HashMap<String, String> headers = new HashMap<>();

    public CookieJsonRequest(int method, @NotNull String url, @Nullable JSONObject jsonRequest, @NotNull Response.Listener<JSONObject> listener, @NotNull Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public final void addCookies(@NotNull List<String> cookieList) {
        StringBuilder cookieStr = new StringBuilder();
        // Each cookie gets "; " after it: ["a=1", "b=2"] gives "a=1; b=2; ", and an empty list
        // gives an empty Cookie value.
        for (String cookie : cookieList) {
            cookieStr.append(cookie).append("; ");
        }

        headers.put("Cookie", cookieStr.toString());
    }


    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
