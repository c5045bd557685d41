/*
 * Drives IntroActivity, LoginActivity and MainHostActivity under Robolectric against the test
 * service and checks which screen each one starts next. A session cookie is stored through
 * EncryptedPreferences under "Auth_Token". IntroActivity trades that cookie at /auth/token and
 * either moves on or shows its sign-in panel with a toast. The login WebView is driven by putting
 * the cookie in CookieManager and then calling its WebViewClient's onPageFinished directly. setUp
 * points the request queue at the service before each test, and clearCookies empties CookieManager
 * after each test so no cookie reaches the next one.
 */
package com.galdatra.appcenterclient;

import static com.galdatra.appcenterclient.TestSupport.pointAppAtService;
import static com.galdatra.appcenterclient.TestSupport.resumeSession;
import static com.galdatra.appcenterclient.TestSupport.service;
import static com.galdatra.appcenterclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;



import com.galdatra.appcenterclient.storage.EncryptedPreferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** App start, resume a saved session, go to sign-in, sign in, main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        pointAppAtService();
    }

    @Test
    public void appStartsAnalyticsAndShowsSignInWhenNothingIsStored() {
        // App start must already have called e.b.a.c with the running Application and this key,
        // since that call is what fills these static fields.
        assertSame(RuntimeEnvironment.getApplication(), e.b.a.application);
        assertEquals("YOUR_APP_KEY", e.b.a.appKey);
        // Using the package's launch intent gives IntroActivity the same intent a launcher would
        // send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // Nothing is stored, so the intro shows its bottom panel with the sign-in button instead
        // of moving on.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.lyt_bottom).getVisibility());

        intro.findViewById(R.id.lyt_go_to_signin).performClick();
        // getNextStartedActivity takes the intent out of the shadow's queue, so a second call
        // would not see it again.
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedSessionIsTradedForTokenAndMainHostOpensTheAppList() {
        // The count taken here lets the check below prove that resumeSession made exactly one
        // token request.
        int tokenRequests = service().requestCount("/auth/token");
        Intent next = resumeSession();
        assertEquals(MainHostActivity.class.getName(), next.getComponent().getClassName());
        // The check is for equality, so exactly these two flags are set and the intro is cleared
        // from the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals(tokenRequests + 1, service().requestCount("/auth/token"));
        // After the exchange, the first cookie in MainActivity's shared list is the session
        // cookie.
        assertTrue(MainActivity.Companion.getCookies().get(0).startsWith("session="));

        MainHostActivity host = Robolectric.buildActivity(MainHostActivity.class, next).setup().get();
        // MainHostActivity does not show the list itself; it starts MainNewActivity.
        assertEquals(MainNewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deadSessionShowsSignInAndToast() {
        // The cookie is written through EncryptedPreferences so the intro can read it back, but
        // the service will not accept it.
        storage().putString("Auth_Token", "session=expired");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The rejection comes back asynchronously through Volley, so the main looper has to be
        // pumped until the toast appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cookies not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.lyt_bottom).getVisibility());
        // Null means nothing was started and the user stays on the intro.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void signInStoresCookiesEncryptedAndOpensMainHost() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = login.findViewById(R.id.web_view);
        assertEquals("https://appcenter.ms/sign-in", shadowOf(webView).getLastLoadedUrl());
        String cookie = TestSupport.signInCookie();
        CookieManager.getInstance().setCookie("https://appcenter.ms", cookie);

        // Finishing the sign-in page itself must not save anything, even with the cookie already
        // set. Only the later page finish below stores it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://appcenter.ms/sign-in");
        assertNull(storage().getString("Auth_Token", null));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://appcenter.ms/apps");
        assertEquals(cookie, storage().getString("Auth_Token", null));
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("appcenter_client", 0).getString("Auth_Token", null);
        // The raw preferences file "appcenter_client" holds a different string than the cookie,
        // while reading through EncryptedPreferences gives the cookie back, so it is not stored as
        // plain text.
        assertNotEquals(cookie, stored);
        // peekNextStartedActivity leaves the intent queued, so the check that follows can still
        // take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainHostActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedExchangeReloadsSignInWithToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = login.findViewById(R.id.web_view);
        CookieManager.getInstance().setCookie("https://appcenter.ms", "session=forged");
        // With a cookie the service refuses set, finishing this page makes the login try the
        // exchange and fail.
        webView.loadUrl("https://appcenter.ms/hockeyapp-transition-center");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://appcenter.ms/hockeyapp-transition-center");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cookies not valid.", ShadowToast.getTextOfLatestToast());
        // After the refusal, the WebView is sent back to the sign-in page.
        assertEquals("https://appcenter.ms/sign-in", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(login).getNextStartedActivity());

        // signing in again on the reloaded page completes
        CookieManager.getInstance().setCookie("https://appcenter.ms", TestSupport.signInCookie());
        // The same activity recovers: a valid cookie on the next page finish completes the
        // sign-in.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://appcenter.ms/apps");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainHostActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void clearCookies() {
        // Cookies live in the CookieManager singleton, not in the activity, so they must be
        // cleared here. The null callback means no result is wanted.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Builds a new instance over the application each time, so reads and writes go through the
     * same encryption as the stored value rather than the raw file.
     */
    private static EncryptedPreferences storage() {
        return new EncryptedPreferences(RuntimeEnvironment.getApplication(), new Gson());
    }
}
