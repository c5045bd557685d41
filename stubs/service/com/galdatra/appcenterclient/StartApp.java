/*
 * The start command (see README): starts the stand-in service and runs the app under Robolectric the way a
 * user meets it, printing each screen's texts and saving a screenshot of the app list as target/app-list.png.
 * Named so that Surefire runs it only when asked (-Dtest=StartApp).
 */
package com.galdatra.appcenterclient;

import static com.galdatra.appcenterclient.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws IOException {
        TestSupport.pointAppAtService();
        System.out.println("Stand-in service at " + TestSupport.service().baseUrl());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        print("IntroActivity", intro.getWindow().getDecorView());

        intro.findViewById(R.id.lyt_go_to_signin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        WebView webView = login.findViewById(R.id.web_view);
        System.out.println("== LoginActivity: the web page " + shadowOf(webView).getLastLoadedUrl()
                + "; signing in as " + TestSupport.account().get("name").getAsString());
        // the WebView's part: the page signs in and lands on the apps page with the session cookie
        CookieManager.getInstance().setCookie("https://appcenter.ms", TestSupport.signInCookie());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://appcenter.ms/apps");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        MainHostActivity host = Robolectric.buildActivity(MainHostActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        MainNewActivity list = Robolectric.buildActivity(MainNewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView apps = list.findViewById(R.id.appListRecyclerView);
        waitFor(() -> apps.getChildCount() > 0);
        settle();
        print("MainNewActivity (app list)", list.getWindow().getDecorView());
        View decor = list.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/app-list.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-list.png");

        apps.getChildAt(0).performClick();
        waitFor(() -> {
            RecyclerView releases = list.findViewById(R.id.nav_host_fragment).findViewById(R.id.appListRecyclerView);
            return releases != null && releases.getChildCount() > 0;
        });
        settle();
        print("AppDetailFragment (the first app's releases)", list.findViewById(R.id.nav_host_fragment));
    }

    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        print(root);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
