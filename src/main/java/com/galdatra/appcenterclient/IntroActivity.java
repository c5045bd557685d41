/*
 * Decides at launch whether a saved login can be reused. It makes sure the shared request queue
 * exists and reads the cookie string saved under Auth_Token. If there is one, it is split into the
 * shared cookie list and exchanged for a JWT; success opens MainHostActivity as a fresh task. A
 * failed exchange or no saved cookies reveals the bottom layout, whose sign-in entry opens
 * LoginActivity.
 */
package com.galdatra.appcenterclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galdatra.appcenterclient.network.CookieJsonRequest;
import com.galdatra.appcenterclient.storage.EncryptedPreferences;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class IntroActivity extends AppCompatActivity {

    /**
     * Preferences store from which the saved cookie string is read; it is built in onCreate with a
     * Gson instance.
     */
    public EncryptedPreferences appStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        appStorage = new EncryptedPreferences(this, new Gson());
        MainActivity.Companion myInstance = MainActivity.Companion;
        // The queue is created only when the companion has none, so later screens reuse this one
        // queue.
        if (myInstance.getRequestQueue() == null)
            myInstance.setRequestQueue(Volley.newRequestQueue(this));

        String authToken = appStorage.getString("Auth_Token", "");
        if (!authToken.equals("")) {
            // Splitting with limit -1 keeps trailing empty entries: "a=1;b=2;" gives three
            // entries, the last one empty.
            myInstance.setCookies(new ArrayList<>(Arrays.asList(authToken.split(";", -1))));
            this.requestJwtToken(myInstance.getCookies());
        } else {
            ((RelativeLayout) this.findCachedView(R.id.lyt_bottom)).setVisibility(View.VISIBLE);
        }

        ((RelativeLayout) findCachedView(R.id.lyt_go_to_signin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Opens the web sign-in screen; this activity is not finished, so back returns
                // here.
                Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                IntroActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * Resolves each id with findViewById on first use and keeps it in viewCache, the same
     * lookup-once scheme as the other screens.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null)
            this.viewCache = new HashMap<>();
        View view = this.viewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    /**
     * View cache filled by findCachedView, keyed by view id.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * GETs the token endpoint with the given cookies; on success the jwtToken field of the JSON
     * reply is stored in the companion for later bearer headers.
     */
    private final void requestJwtToken(final List<String> cookies) {
        CookieJsonRequest request = new CookieJsonRequest(
                Request.Method.GET,
                "https://appcenter.ms/auth/token",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public final void onResponse(JSONObject it) {
                        try {
                            MainActivity.Companion.setJwtToken(it.get("jwtToken").toString());
                            Intent intent = new Intent(IntroActivity.this, MainHostActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the
                            // main screen does not return to this one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            IntroActivity.this.startActivity(intent);
                            IntroActivity.this.finish();
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    }

                    // Rethrows checked exceptions (such as JSONException) unchecked.
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        // The cast is unchecked and erased, so the original throwable is thrown
                        // unchanged; the RuntimeException return type only lets callers write
                        // throw rethrow(...).
                        throw (T) thrown;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError it) {
                        ((RelativeLayout) findCachedView(R.id.lyt_bottom)).setVisibility(View.VISIBLE);
                        // The bottom layout has just been revealed, so the user can sign in again
                        // after the stored cookies were refused.
                        Toast.makeText(IntroActivity.this, "Cookies not valid.", Toast.LENGTH_LONG).show();
                    }
                });
        request.addCookies(cookies);
        RequestQueue queueCompanion = MainActivity.Companion.getRequestQueue();
        queueCompanion.add(request);
    }
}
