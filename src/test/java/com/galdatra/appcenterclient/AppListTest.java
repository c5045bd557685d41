package com.galdatra.appcenterclient;

import static com.galdatra.appcenterclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;

import com.galdatra.appcenterclient.models.AppDetail;
import com.galdatra.appcenterclient.models.User;

/** App lists, an app's releases (fragment and activity), user dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Test
    public void appListShowsAndroidAppsUserDialogAndReleasesFragment() {
        MainActivity.Companion.setUsername("");
        MainNewActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.appListRecyclerView);
        String[] names = {"Pocket Ledger", "Trail Map", "Field Notes", "Tide Tables"};
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rows.getChildAt(i), R.id.app_name));
            assertEquals("Android", text(rows.getChildAt(i), R.id.app_os));
        }
        assertEquals("Production", text(rows.getChildAt(0), R.id.releases_count));
        assertEquals("mara.quill", MainActivity.Companion.getUsername());
        assertEquals("Mara Quill", MainActivity.Companion.getUser().getDisplay_name());

        list.findViewById(R.id.userAvatarImage).performClick();
        list.getSupportFragmentManager().executePendingTransactions();
        View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("UserDialog")).getView();
        assertEquals("Mara Quill", text(dialog, R.id.dialog_user_name));
        assertEquals("mara.quill@example.org", text(dialog, R.id.dialog_user_email));

        Fragment detail = tap(list, "Field Notes");
        NavController nav = NavHostFragment.findNavController(detail);
        assertEquals(R.id.appDetailFragment, nav.getCurrentDestination().getId());
        assertTrue(detail.getArguments().getString("APP_KEY").contains("field-notes"));
        View v = detail.getView();
        assertEquals("Field Notes", text(v, R.id.app_name));
        List<AppDetail> releases = releases(v);
        waitFor(() -> releases.size() > 0);
        assertEquals(3, releases.size());
        for (AppDetail r : releases) {
            assertEquals("Field Notes", r.getApp_display_name());
        }
        AppDetail first = releases.get(0);
        assertEquals(27, first.getId());
        assertEquals("Offline maps\nFaster sync", first.getRelease_notes());
        assertTrue(first.getDownload_url().endsWith("/download/field-notes/27.apk"));
        assertEquals("org.example.fieldnotes", first.getBundle_identifier());
        assertEquals(View.GONE, v.findViewById(R.id.loading_progress).getVisibility());

        v.findViewById(R.id.back_button).performClick();
        assertEquals(R.id.blankFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void fragmentMarksOnlyInstalledReleaseAndSkipsDetailWithoutReleases() {
        install("org.example.trailmap", 205);
        MainNewActivity list = openList();
        List<AppDetail> releases = releases(tap(list, "Trail Map").getView());
        waitFor(() -> releases.size() > 0);
        assertFalse(releases.get(0).isInstalled());
        assertTrue(releases.get(1).isInstalled());

        int before = service().requestCount("/api/v0.1/apps/mara.quill/tide-tables/releases/");
        Fragment tide = tap(openList(), "Tide Tables");
        waitFor(() -> field(tide, "allAppDetailList") != null);
        assertEquals(0, releases(tide.getView()).size());
        assertEquals(before, service().requestCount("/api/v0.1/apps/mara.quill/tide-tables/releases/"));
    }

    @Test
    public void firstScreenListsAndroidAppsInIdOrderAndSetsUser() {
        resumeSession();
        MainActivity.Companion.setUser(new Gson().fromJson("{}", User.class));
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = loadedRows(list, R.id.recyclerView);
        String[] names = {"Pocket Ledger", "Trail Map", "Field Notes", "Tide Tables"};
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rows.getChildAt(i), R.id.txt_app_name));
            assertEquals("Android", text(rows.getChildAt(i), R.id.txt_app_platform));
        }
        assertEquals("Mara Quill", MainActivity.Companion.getUser().getDisplay_name());
    }

    @Test
    public void appListOpensReleaseActivityWhichMarksInstalledAndCloses() {
        install("org.example.fieldnotes", 47);
        AppDetailActivity detail = openReleases("Field Notes");
        assertTrue(detail.getIntent().getStringExtra("APP_KEY").contains("field-notes"));
        assertEquals("Field Notes", ((TextView) detail.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Android", ((TextView) detail.findViewById(R.id.installed_version_info)).getText().toString());
        List<AppDetail> releases = releases(detail.getWindow().getDecorView());
        assertEquals(3, releases.size());
        assertEquals("Field Notes", releases.get(2).getApp_display_name());
        assertEquals("Offline maps\nFaster sync", releases.get(0).getRelease_notes());
        assertEquals("org.example.fieldnotes", releases.get(0).getBundle_identifier());
        assertFalse(releases.get(0).isInstalled());
        assertTrue(releases.get(1).isInstalled());
        assertEquals(View.GONE, detail.findViewById(R.id.loading_progress).getVisibility());

        detail.findViewById(R.id.circular_info).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void listScreensReadTheStoredSessionWhenNoneIsHeld() {
        resumeSession();
        String session = MainActivity.Companion.getCookies().get(0);
        MainActivity.Companion.setCookies(null);
        loadedRows(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.recyclerView);
        assertEquals(session, MainActivity.Companion.getCookies().get(0));

        MainActivity.Companion.setCookies(null);
        loadedRows(Robolectric.buildActivity(MainNewActivity.class).setup().get(), R.id.appListRecyclerView);
        assertEquals(session, MainActivity.Companion.getCookies().get(0));
    }

    @Test
    public void failedReleaseRequestsHideLoadingWithToast() {
        MainNewActivity list = openList();
        MainActivity.Companion.setJwtToken("expired");
        Fragment fragment = tap(list, "Field Notes");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Releases could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.loading_progress).getVisibility());

        Intent show = new Intent().putExtra("APP_KEY", fragment.getArguments().getString("APP_KEY"));
        AppDetailActivity screen = Robolectric.buildActivity(AppDetailActivity.class, show).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.loading_progress).getVisibility());

        // the list arrives; the session expires before its first release's detail is asked for
        list = openList();
        RequestQueue queue = MainActivity.Companion.getRequestQueue();
        queue.stop();
        View v = tap(list, "Field Notes").getView();
        MainActivity.Companion.setJwtToken("expired");
        queue.start();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(View.GONE, v.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(0, releases(v).size());
    }

    /** MainHostActivity started as the session resume starts it; its nav host starts MainNewActivity; rows laid out. */
    private static MainNewActivity openList() {
        MainHostActivity host = Robolectric.buildActivity(MainHostActivity.class, resumeSession()).setup().get();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
        MainNewActivity list = Robolectric.buildActivity(MainNewActivity.class, next).setup().get();
        loadedRows(list, R.id.appListRecyclerView);
        return list;
    }

    private static Fragment tap(MainNewActivity list, String name) {
        RecyclerView rows = list.findViewById(R.id.appListRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), R.id.app_name))) {
                rows.getChildAt(i).performClick();
            }
        }
        NavHostFragment host = (NavHostFragment) list.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() != null
                && host.getChildFragmentManager().getPrimaryNavigationFragment().getView() != null);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The releases the screen's ReleaseAdapter shows. */
    @SuppressWarnings("unchecked")
    private static List<AppDetail> releases(View screen) {
        RecyclerView rv = screen.findViewById(R.id.appListRecyclerView);
        return (List<AppDetail>) field(rv.getAdapter(), "apps");
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void install(String bundle, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = bundle;
        info.setLongVersionCode(versionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
