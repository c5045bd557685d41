/*
 * Signs the user in through a web page and turns the resulting cookies into a JWT. loadSignInPage
 * configures the WebView and loads the sign-in URL. When a finished page's URL contains either of
 * two paths, the cookies for that URL are saved under Auth_Token, split into the shared cookie
 * list and sent to the token endpoint. The signedIn flag stops this from running twice in one
 * attempt, and a refused token clears the flag and reloads the sign-in page for another try.
 */
package com.galdatra.appcenterclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galdatra.appcenterclient.network.CookieJsonRequest;
import com.galdatra.appcenterclient.storage.EncryptedPreferences;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class LoginActivity extends AppCompatActivity {

    /**
     * Set once the cookies have been captured; onPageFinished returns early while it is true, and
     * the token error handler resets it.
     */
    private boolean signedIn;

    /**
     * Also called from the token error handler, which re-applies the settings and reloads the
     * sign-in page in the same WebView.
     */
    public final void loadSignInPage() {
        WebView webView = (WebView) this.findCachedView(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // Scripts, script-opened windows and multiple windows are allowed, and the app cache is
        // kept in the activity's cache directory.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCachePath(getCacheDir().getPath());
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUserAgentString("AppcenterClient/1.0.6");
        // Cookies must be accepted for CookieManager to keep the session cookies that
        // onPageFinished reads back.
        CookieManager.getInstance().setAcceptCookie(true);
        webView = (WebView) this.findCachedView(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("onReceivedSslError", "onReceivedSslError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself instead of handing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages that finish after the capture are ignored, so only one token request goes
                // out per attempt.
                if (LoginActivity.this.isSignedIn()) {
                    return;
                }
                // the sign-in is done once one of these pages is reached
                if (url.contains("/apps") || url.contains("/hockeyapp-transition-center")) {
                    // getCookie gives every cookie for the URL as one semicolon-separated string,
                    // which is both saved and split below.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    EncryptedPreferences appStorage = new EncryptedPreferences(LoginActivity.this, new Gson());
                    // The raw string is saved so IntroActivity can reuse it on the next launch.
                    appStorage.putString("Auth_Token", cookies);
                    // The flag is set before the request is queued, so pages finishing in the
                    // meantime are skipped.
                    LoginActivity.this.setSignedIn(true);
                    // Split with limit -1 as in IntroActivity, so each entry after the first keeps
                    // its leading space: "a=1; b=2" gives "a=1" and " b=2".
                    List<String> list = new ArrayList<>(Arrays.asList(cookies.split(";", -1)));
                    MainActivity.Companion.setCookies(list);
                    LoginActivity.exchangeCookies(LoginActivity.this, list);
                }
            }
        });

        ((WebView) this.findCachedView(R.id.web_view)).loadUrl("https://appcenter.ms/sign-in");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        new EncryptedPreferences(this, new Gson());

        this.loadSignInPage();
    }

    public final boolean isSignedIn() {
        return this.signedIn;
    }

    public final void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    /**
     * Same exchange as in IntroActivity: a GET with the cookies whose jwtToken reply field is
     * stored in the companion before MainHostActivity opens as a fresh task.
     */
    private final void requestJwtToken(final List<String> cookies) {
        final CookieJsonRequest request = new CookieJsonRequest(
                Request.Method.GET,
                "https://appcenter.ms/auth/token",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            MainActivity.Companion.setJwtToken(response.get("jwtToken").toString());
                            Intent intent = new Intent(LoginActivity.this, MainHostActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.finish();
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    }

                    // Rethrows checked exceptions (such as JSONException) unchecked.
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the flag lets the next qualifying page after the reload trigger
                        // a new exchange.
                        LoginActivity.this.setSignedIn(false);
                        LoginActivity.this.loadSignInPage();
                        Toast.makeText(LoginActivity.this, "Cookies not valid.", Toast.LENGTH_LONG).show();
                    }
                }
        );
        request.addCookies(cookies);
        RequestQueue queue = MainActivity.Companion.getRequestQueue();
        queue.add(request);
    }

    /**
     * Static entry that forwards to the private requestJwtToken for the given activity;
     * onPageFinished calls it.
     */
    public static final void exchangeCookies(LoginActivity activity, List<String> cookies) {
        activity.requestJwtToken(cookies);
    }

    /**
     * Resolves each id with findViewById on first use and keeps it in viewCache.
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
     * View cache filled by findCachedView.
     */
    private HashMap<Integer, View> viewCache;

}
