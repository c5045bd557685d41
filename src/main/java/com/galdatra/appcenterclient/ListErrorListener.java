package com.galdatra.appcenterclient;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Only logs the error. There is no retry, and the release list stays empty.
 */
public final class ListErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("Deneme", "Error :" + error);
    }
    ListErrorListener() {
        super();
    }
}
