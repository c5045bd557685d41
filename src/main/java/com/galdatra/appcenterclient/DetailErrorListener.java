package com.galdatra.appcenterclient;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hides the loading indicator and tells the user. appDetailList is filled only on success,
 * so the screen shows no releases.
 */
public final class DetailErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("Deneme", "Error :" + error);
        activity.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        Toast.makeText(activity, "Releases could not be loaded.", Toast.LENGTH_LONG).show();
    }
    private final Activity activity;
    DetailErrorListener(Activity activity) {
        super();
        this.activity = activity;
    }
}
