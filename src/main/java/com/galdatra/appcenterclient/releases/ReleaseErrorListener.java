/*
 * Volley error listener for the release detail request: it logs the error at info level and
 * nothing else, so the row keeps whatever it showed.
 */
package com.galdatra.appcenterclient.releases;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kotlin.jvm.internal.Intrinsics;

public final class ReleaseErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        Log.i("Deneme", "Error :" + error);
    }

    ReleaseErrorListener() {
    }
}
