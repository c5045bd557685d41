package com.galdatra.appcenterclient;

import static com.galdatra.appcenterclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdatra.appcenterclient.releases.AppReleaseAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.ArrayList;

import com.galdatra.appcenterclient.models.AppDetail;
import com.galdatra.appcenterclient.models.AppReleaseDetail;

/** Release detail screen, simple release list. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseDetailTest {

    private final String apk = service().baseUrl() + "/download/pocket-ledger/8.apk";

    /** Pocket Ledger's releases, then a tap on the latest row: the detail screen with its release loaded. */
    private AppReleaseDetailActivity openDetail() {
        AppDetailActivity list = openReleases("Pocket Ledger");
        RecyclerView rows = list.findViewById(R.id.appListRecyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent show = shadowOf(list).getNextStartedActivity();
        assertEquals(AppReleaseDetailActivity.class.getName(), show.getComponent().getClassName());
        AppReleaseDetailActivity detail = Robolectric.buildActivity(AppReleaseDetailActivity.class, show).setup().get();
        waitFor(() -> detail.getAppReleaseDetail() != null);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void releaseDetailShowsSharesAndInstalls() {
        AppReleaseDetailActivity detail = openDetail();
        assertEquals("Version: 0.3.1", text(detail, R.id.txt_versiyon));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(Date.from(Instant.parse("2024-02-10T16:05:42Z"))),
                text(detail, R.id.txt_date)); // "Feb 10, 2024" in UTC
        assertEquals("Size: 0.15", text(detail, R.id.txt_size));
        assertEquals("Build: 3", text(detail, R.id.txt_build));
        assertEquals("First public beta", text(detail, R.id.txt_release));
        assertTrue(detail.findViewById(R.id.img_share).isShown());

        detail.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("App Download Url:\n\n" + apk, send.getStringExtra(Intent.EXTRA_TEXT));

        int downloads = service().requestCount("/download/pocket-ledger/8");
        detail.findViewById(R.id.btnAppInstall).performClick();
        assertEquals("Url: " + apk, ShadowToast.getTextOfLatestToast());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        assertEquals(downloads + 1, service().requestCount("/download/pocket-ledger/8"));
    }

    @Test
    public void failedDownloadDismissesDialogWithToast() {
        AppReleaseDetailActivity detail = openDetail();
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(detail.getAppReleaseDetail()).getAsJsonObject();
        json.addProperty("download_url", service().baseUrl() + "/download/pocket-ledger/404.apk");
        detail.setAppReleaseDetail(gson.fromJson(json, AppReleaseDetail.class));

        detail.findViewById(R.id.btnAppInstall).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void installTappedWithoutReleaseDetailDoesNothing() {
        AppDetailActivity list = openReleases("Pocket Ledger");
        RecyclerView rows = list.findViewById(R.id.appListRecyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the session expired: the release detail never arrives
        MainActivity.Companion.setJwtToken("expired");
        AppReleaseDetailActivity detail = Robolectric.buildActivity(AppReleaseDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertNull(detail.getAppReleaseDetail());

        detail.findViewById(R.id.btnAppInstall).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void releaseListRowsShowIdAndVersionAndOpenDetail() throws Exception {
        resumeSession();
        HttpURLConnection c = (HttpURLConnection) new URL(service().baseUrl()
                + "/api/v0.1/apps/mara.quill/field-notes/releases").openConnection();
        c.setRequestProperty("authorization", "Bearer " + MainActivity.Companion.getJwtToken());
        ArrayList<AppDetail> releases = new Gson().fromJson(new InputStreamReader(c.getInputStream()),
                new TypeToken<ArrayList<AppDetail>>() { }.getType());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        rows.setAdapter(new AppReleaseAdapter(releases));
        host.setContentView(rows);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        assertEquals(3, rows.getChildCount());
        assertEquals("27", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals("1.5.2 (47)", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_app_platform)).getText().toString());

        rows.getChildAt(1).performClick();
        Intent show = shadowOf(host).getNextStartedActivity();
        assertEquals(AppReleaseDetailActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(19, new Gson().fromJson(show.getStringExtra("APP_RELEASE_KEY"), AppDetail.class).getId());
    }
}
