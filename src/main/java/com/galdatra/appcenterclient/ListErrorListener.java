package com.galdatra.appcenterclient;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hides the loading indicator and tells the user. There is no retry,
 * and the release list stays empty.
 */
public final class ListErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("Deneme", "Error :" + error);
        activity.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        Toast.makeText(activity, "Releases could not be loaded.", Toast.LENGTH_LONG).show();
    }
    private final Activity activity;
    ListErrorListener(Activity activity) {
        super();
        this.activity = activity;
    }
}
