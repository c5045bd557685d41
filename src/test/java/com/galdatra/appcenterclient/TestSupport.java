package com.galdatra.appcenterclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdatra.appcenterclient.standin.StandInService;
import com.galdatra.appcenterclient.storage.EncryptedPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared fixtures: the stand-in service, the app pointed at it, and a signed-in session. */
final class TestSupport {

    private static StandInService service;

    private TestSupport() {
    }

    static StandInService service() {
        if (service == null) {
            service = StandInService.start();
        }
        return service;
    }

    static JsonObject account() {
        return service().data().getAsJsonObject("account");
    }

    /** As a run does before the first screen: the app's Volley queue goes to the stand-in; Picasso gets its provider. */
    static void pointAppAtService() {
        MainActivity.Companion.setRequestQueue(service().newRequestQueue(RuntimeEnvironment.getApplication()));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static String signInCookie() {
        return service().signIn(account().get("name").getAsString(), account().get("password").getAsString());
    }

    /** Stores a live session as sign-in does and lets IntroActivity trade it for the token; gives the next started intent. */
    static Intent resumeSession() {
        pointAppAtService();
        new EncryptedPreferences(RuntimeEnvironment.getApplication(), new Gson()).putString("Auth_Token", signInCookie());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
        return shadowOf(intro).getNextStartedActivity();
    }

    /** Signs in, opens the app list (MainActivity) and taps the row of the app with that display name: AppDetailActivity with its releases loaded. */
    static AppDetailActivity openReleases(String displayName) {
        resumeSession();
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = loadedRows(list, R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (displayName.equals(((TextView) row.findViewById(R.id.txt_app_name)).getText().toString())) {
                row.performClick();
            }
        }
        Intent show = shadowOf(list).getNextStartedActivity();
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, show).setup().get();
        loadedRows(detail, R.id.appListRecyclerView);
        return detail;
    }

    /** The screen's list once its rows arrived, laid out so that each row has its view. */
    static RecyclerView loadedRows(Activity screen, int id) {
        RecyclerView rows = screen.findViewById(id);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        return rows;
    }

    /** Runs the main looper until the condition holds, as Volley and the downloader deliver there. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // advancing the clock also lets the delayed messages of background loopers (Picasso's) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
