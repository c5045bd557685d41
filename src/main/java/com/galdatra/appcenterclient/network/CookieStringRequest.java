/*
 * A Volley string request with a header map filled by addHeader and addCookies, and with an
 * optional string body. Every header must be added before the request is queued, because
 * getHeaders returns the map as it is when the request is sent.
 */
package com.galdatra.appcenterclient.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CookieStringRequest extends StringRequest {

    private final HashMap<String, String> headers = new HashMap<>();

    /**
     * Sent as the request body when not null.
     */
    private final String strRequest;

    public CookieStringRequest(int method, @NotNull String url, @Nullable String strRequest, @NotNull Response.Listener<String> listener, @NotNull Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.strRequest = strRequest;
    }

    public final void addCookies(@NotNull List<String> cookieList) {
        StringBuilder cookieStr = new StringBuilder();
        // Each cookie gets "; " after it: ["a=1", "b=2"] gives "a=1; b=2; ", and an empty list
        // sets an empty Cookie value.
        for (String cookie : cookieList) {
            cookieStr.append(cookie).append("; ");
        }

        headers.put("Cookie", cookieStr.toString());
    }

    public final void addHeader(@NotNull String key, @NotNull String value) {
        // A repeated key replaces the earlier value, so addHeader("Cookie", ...) and addCookies
        // overwrite each other, and the later call wins.
        headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A non-null body is sent as UTF-8 bytes; with null, StringRequest's own getBody decides.
        return strRequest != null ? strRequest.getBytes(StandardCharsets.UTF_8) : super.getBody();
    }
}
