/*
 * Logs each failed release-detail request together with its Volley error at info level and shows
 * nothing to the user.
 */
package com.galdatra.appcenterclient;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ReleaseDetailErrorListener implements Response.ErrorListener {
    ReleaseDetailErrorListener() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("Deneme", "Error :" + error);
    }
}
