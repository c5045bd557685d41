package com.galdatra.appcenterclient;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.galdatra.appcenterclient.TestSupport.openReleases;
import static com.galdatra.appcenterclient.TestSupport.service;
import static com.galdatra.appcenterclient.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import e.d.a.j_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import com.galdatra.appcenterclient.models.AppDetail;

/** Release rows of AppDetailActivity, share dialog, APK installer. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseRowsTest {

    private AppDetailActivity screen;

    @After
    public void tearDown() {
        j_2.e();
    }

    @Test
    public void latestRowDownloadsThenInstallsAndReopenedOffersInstall() throws Exception {
        String url = apkUrl("field-notes", 27);
        View row = open("Field Notes", 0);
        assertEquals("2 older release", text(row, R.id.previous_releases_count));
        assertEquals("1.6.0 (52)", text(row, R.id.latest_version));
        assertEquals("2024-03-05T10:20:30.000Z", text(row, R.id.latest_distributed_at));
        assertEquals("Offline maps\nFaster sync", text(row, R.id.release_notes_full));
        shows(row, GONE, R.id.open_button, R.id.install_button);
        shows(row, VISIBLE, R.id.download_button);

        row.findViewById(R.id.download_button).performClick();
        shows(row, VISIBLE, R.id.downloading_label_latest);
        waitFor(() -> shown(row, R.id.install_button) == VISIBLE);
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.appDownloadProgressBarLatest)).getProgress());
        shows(row, GONE, R.id.download_button);
        assertInstaller(url, 312457);

        View again = open("Field Notes", 0);
        shows(again, VISIBLE, R.id.install_button);
        shows(again, GONE, R.id.download_button);
        again.findViewById(R.id.install_button).performClick();
        assertInstaller(url, 312457);
    }

    @Test
    public void installedLatestRowOpensAppSharesLinkAndShowsDetail() {
        install("org.example.fieldnotes", 52);
        View row = open("Field Notes", 0);
        shows(row, VISIBLE, R.id.open_button, R.id.installed_label_latest);
        shows(row, GONE, R.id.download_button);
        row.findViewById(R.id.open_button).performClick();
        Intent launch = next();
        assertEquals("org.example.fieldnotes", launch.getComponent().getPackageName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));

        String url = service().baseUrl() + "/download/field-notes/27.apk";
        row.findViewById(R.id.img_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("AppShareLinkDialog")).requireView();
        assertEquals(url, text(dialog, R.id.share_link_text));
        dialog.findViewById(R.id.share_link_button).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));

        row.performClick();
        Intent detail = next();
        assertEquals(AppReleaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        JsonObject release = JsonParser.parseString(detail.getStringExtra("APP_RELEASE_KEY")).getAsJsonObject();
        assertEquals(27, release.get("id").getAsInt());
        assertEquals(url, release.get("download_url").getAsString());
    }

    @Test
    public void failedLatestDownloadShowsToast() {
        View row = open("Pocket Ledger", 0);
        ((AppDetail) AppDetailActivity.getAppDetailList(screen).get(0))
                .setDownload_url(apkUrl("pocket-ledger", 999));
        row.findViewById(R.id.download_button).performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void olderRowFetchesDetailOnTapDownloadsAndCollapses() throws Exception {
        String url = apkUrl("field-notes", 19);
        View row = open("Field Notes", 1);
        assertEquals("1.5.2 (47)", text(row, R.id.version_info));
        assertEquals("2024-01-14T08:45:00.000Z", text(row, R.id.distributed_at));
        assertCollapsed(row);

        String path = "/api/v0.1/apps/mara.quill/field-notes/releases/19";
        int before = service().requestCount(path);
        row.performClick();
        waitFor(() -> shown(row, R.id.img_share_prev) == VISIBLE);
        assertEquals(before + 1, service().requestCount(path));
        assertEquals("Fixes a crash when exporting notes", text(row, R.id.release_notes_full));
        shows(row, VISIBLE, R.id.release_notes_full, R.id.caret_up, R.id.download_button_prev);
        shows(row, GONE, R.id.caret_down);

        row.findViewById(R.id.download_button_prev).performClick();
        waitFor(() -> shown(row, R.id.install_button_prev) == VISIBLE);
        assertInstaller(url, 256000);

        row.performClick();
        assertCollapsed(row);
    }

    @Test
    public void olderRowBoundToAnotherReleaseBeforeItsDetailArrivesKeepsThemApart() {
        View row = open("Field Notes", 1);
        List<AppDetail> releases = AppDetailActivity.getAppDetailList(screen);
        RecyclerView rows = screen.findViewById(R.id.appListRecyclerView);
        row.performClick();
        // scrolled away and back in as the oldest release before the answer
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(row), 2);
        waitFor(() -> releases.get(1).getRelease_notes() != null);
        assertEquals("Fixes a crash when exporting notes", releases.get(1).getRelease_notes());
        assertNull(releases.get(2).getRelease_notes());
        assertEquals("", text(row, R.id.release_notes_full));
        shows(row, GONE, R.id.img_share_prev);
    }

    @Test
    public void installedOlderRowExpandsToOpen() {
        install("org.example.trailmap", 205);
        View row = open("Trail Map", 1);
        shows(row, VISIBLE, R.id.installed_label);
        shows(row, GONE, R.id.open_button_prev);
        row.performClick();
        waitFor(() -> shown(row, R.id.open_button_prev) == VISIBLE);
        shows(row, VISIBLE, R.id.installed_label, R.id.img_share_prev);
        shows(row, GONE, R.id.download_button_prev);
        row.findViewById(R.id.open_button_prev).performClick();
        assertEquals("org.example.trailmap", next().getComponent().getPackageName());
    }

    private View open(String app, int position) {
        screen = openReleases(app);
        return ((RecyclerView) screen.findViewById(R.id.appListRecyclerView)).getChildAt(position);
    }

    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static void shows(View row, int visibility, int... ids) {
        for (int id : ids) assertEquals(visibility, shown(row, id));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertCollapsed(View row) {
        shows(row, VISIBLE, R.id.caret_down);
        shows(row, GONE, R.id.caret_up, R.id.release_notes_full, R.id.img_share_prev, R.id.download_button_prev,
                R.id.install_button_prev, R.id.open_button_prev);
    }

    /** The APK's URL; a file left by an earlier download is removed. */
    private static String apkUrl(String app, int release) {
        String url = service().baseUrl() + "/download/" + app + "/" + release + ".apk";
        File old = j_2.b(url);
        if (old != null) old.delete();
        return url;
    }

    /** The next started intent hands the APK downloaded from url (size as in data.json) to the installer. */
    private void assertInstaller(String url, int size) throws Exception {
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.galdatra.appcenterclient.fileprovider", install.getData().getAuthority());
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, install.getFlags() & flags);
        File apk = j_2.b(url);
        assertTrue(install.getData().getPath().endsWith(apk.getPath()));
        byte[] got = Files.readAllBytes(apk.toPath());
        byte[] want;
        try (InputStream in = new URL(url).openStream()) {
            want = in.readAllBytes();
        }
        assertEquals(size, got.length);
        assertArrayEquals(want, got);
    }

    private static void install(String pkg, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(version);
        info.applicationInfo = new ApplicationInfo();
        ShadowPackageManager pm = shadowOf(getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
