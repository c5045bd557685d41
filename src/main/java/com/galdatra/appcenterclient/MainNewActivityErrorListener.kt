/*
 * Handles failures of the app list request by logging the Volley error at info level.
 */
package com.galdatra.appcenterclient

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

class MainNewActivityErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.i("Deneme", "Error :"+error)
    }
}
