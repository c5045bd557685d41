package com.galdatra.appcenterclient;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Only logs the error. appDetailList is filled only on success, so the screen shows no releases.
 */
public final class DetailErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("Deneme", "Error :" + error);
    }
    DetailErrorListener() {
        super();
    }
}
