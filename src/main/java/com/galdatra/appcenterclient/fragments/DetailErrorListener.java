package com.galdatra.appcenterclient.fragments;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.jetbrains.annotations.NotNull;

/**
 * Error listener for the release list query
 */
public final class DetailErrorListener implements Response.ErrorListener {
    DetailErrorListener() {
    }

    @Override
    public void onErrorResponse(@NotNull VolleyError error) {
        // Failures are only logged; the release list stays empty and loading remains visible.
        Log.i("Deneme", "Error :" + error);
    }
}
