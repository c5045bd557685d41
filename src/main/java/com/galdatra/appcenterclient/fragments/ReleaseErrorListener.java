package com.galdatra.appcenterclient.fragments;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.jetbrains.annotations.NotNull;

/**
 * Error listener for the release detail query
 */
public final class ReleaseErrorListener implements Response.ErrorListener {
    ReleaseErrorListener() {
    }

    @Override
    public void onErrorResponse(@NotNull VolleyError error) {
        // Failures are only logged; release data is not shown and loading remains visible.
        Log.i("Deneme", "Error :" + error);
    }
}
