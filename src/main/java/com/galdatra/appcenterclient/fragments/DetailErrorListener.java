package com.galdatra.appcenterclient.fragments;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdatra.appcenterclient.R;

import org.jetbrains.annotations.NotNull;

/**
 * Error listener for the release list query
 */
public final class DetailErrorListener implements Response.ErrorListener {
    private final Fragment fragment;

    DetailErrorListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(@NotNull VolleyError error) {
        // No releases are shown: the loading indicator is hidden and the user is told.
        Log.i("Deneme", "Error :" + error);
        View view = fragment.getView();
        if (view != null) {
            view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            Toast.makeText(view.getContext(), "Releases could not be loaded.", Toast.LENGTH_LONG).show();
        }
    }
}
