/*
 * Shows one app's published releases. onCreate reads the app from an intent extra, fills the
 * header views, builds two URLs from MainActivity.Companion's username and the app name, binds
 * ReleaseAdapter to appDetailList, and calls fetchReleases. fetchReleases parses the release list
 * into allAppDetailList and then requests details for the first release. Only that second response
 * copies the list into appDetailList, adds details to the first entry, flags the installed version
 * and refreshes the adapter. Both requests carry the bearer token and cookies from
 * MainActivity.Companion and go on its shared request queue.
 */
package com.galdatra.appcenterclient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdatra.appcenterclient.network.CookieStringRequest;
import com.galdatra.appcenterclient.releases.ReleaseAdapter;
import com.galdatra.appcenterclient.utils.ImageTransform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.galdatra.appcenterclient.models.AppDetail;
import com.galdatra.appcenterclient.models.AppReleaseDetail;
import com.galdatra.appcenterclient.models.Apps;

public final class AppDetailActivity extends AppCompatActivity {
    private LinearLayoutManager linearLayoutManager;
    private ReleaseAdapter adapter;
    /**
     * The adapter's own list; it stays empty until the release-detail response arrives.
     */
    private ArrayList<AppDetail> appDetailList;
    /**
     * Parsed release list from the first request, replaced on each list response and read by the
     * detail response.
     */
    private ArrayList<AppDetail> allAppDetailList;
    private Apps app;
    /**
     * Created lazily by findCachedView; maps view id to view.
     */
    private HashMap viewCache;

    /**
     * Looks a view up once per id and reuses it after that. A null result is stored too, but get
     * then returns null, so that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findCachedView call, since every lookup searches this layout.
        this.setContentView(R.layout.activity_app_detail);
        
        ((ConstraintLayout)this.findCachedView(R.id.circular_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppDetailActivity.this.finish();
            }
        });
        ((ImageView)this.findCachedView(R.id.user_avatar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DialogFragment userDialog = new UserDialogFragment(MainActivity.Companion.getUser());
                userDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.UserDialogAnimation);
                userDialog.show(AppDetailActivity.this.getSupportFragmentManager(), "UserDialog");
            }
        });
        Gson gson = new Gson();
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Expects the "APP_KEY" extra to hold an Apps object serialized as JSON.
        this.app = gson.fromJson(null != extras?extras.getString("APP_KEY"):null, Apps.class);
        AppCompatTextView textView = (AppCompatTextView)this.findCachedView(R.id.app_name);
        textView.setText(this.app.getDisplay_name());
        textView = (AppCompatTextView)this.findCachedView(R.id.installed_version_info);
        textView.setText(this.app.getOs());
        Picasso picasso = Picasso.get();
        picasso.load(this.app.getIcon_url()).into((AppCompatImageView)this.findCachedView(R.id.app_icon));

        // An empty avatar URL skips loading and leaves the layout's image; otherwise
        // ImageTransform is applied before display.
        if(MainActivity.Companion.getUser().getAvatar_url().length() > 0) {
            RequestCreator avatarRequest = Picasso.get().load(MainActivity.Companion.getUser().getAvatar_url());
            avatarRequest.transform(new ImageTransform());
            avatarRequest.into((ImageView)this.findCachedView(R.id.user_avatar));
        }

        // With username "owner" and app name "demo" this gives
        // ".../apps/owner/demo/releases?published_only=true".
        String releasesUrl = "https://appcenter.ms/api/v0.1/apps/" + MainActivity.Companion.getUsername() + '/';
        releasesUrl = releasesUrl + this.app.getName() + "/releases?published_only=true";
        MainActivity.Companion companion = MainActivity.Companion;
        StringBuilder detailUrlBuilder = (new StringBuilder()).append("https://appcenter.ms/api/v0.1/apps/").append(MainActivity.Companion.getUsername()).append('/');
        // Ends in "/releases/" so a release id can be appended, for example
        // ".../owner/demo/releases/" + 12; it is read back when the first release's detail is
        // requested.
        companion.setReleaseDetailUrl(detailUrlBuilder.append(this.app.getName()).append("/releases/").toString());
        this.linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.appListRecyclerView);
        recyclerView.setLayoutManager(this.linearLayoutManager);
        this.appDetailList = new ArrayList();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The adapter holds this same list object, so the later addAll into appDetailList appears
        // after notifyDataSetChanged.
        this.adapter = new ReleaseAdapter(this.appDetailList, fragmentManager);
        recyclerView = (RecyclerView)this.findCachedView(R.id.appListRecyclerView);
        recyclerView.setAdapter(this.adapter);
        // Runs last, once the adapter is attached to the RecyclerView.
        this.fetchReleases(releasesUrl);
    }
    /**
     * GET request, sent with the bearer token and cookies held by
     * MainActivity.Companion.
     */
    private void fetchReleases(String url) {
        CookieStringRequest request = new CookieStringRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The TypeToken subclass gives Gson the generic element type, so the elements are
                // built as AppDetail objects.
                Type listType = (new AppDetailListToken()).getType();
                allAppDetailList = (ArrayList)(new Gson()).fromJson(response, listType);
                Iterator iterator = ((Iterable)allAppDetailList).iterator();

                while(iterator.hasNext()) {
                    AppDetail detail = (AppDetail)iterator.next();
                    // Each release gets the parent app's display name.
                    detail.setApp_display_name(app.getDisplay_name());
                }

                // Only the first parsed release gets a detail request; an empty list sends none,
                // and appDetailList stays empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if(allAppDetailList.size() > 0) {
                            startReleaseDetailRequest(MainActivity.Companion.getReleaseDetailUrl() + ((AppDetail)allAppDetailList.get(0)).getId());
                        }

                    }
                });
            }
        }, new ListErrorListener(AppDetailActivity.this));
        MainActivity.Companion companion = MainActivity.Companion;
        // Sends the JWT as "Bearer <token>", together with the stored session cookies.
        request.addHeader("authorization", "Bearer " + companion.getJwtToken());
        request.addCookies(companion.getCookies());
        RequestQueue queue = companion.getRequestQueue();
        // Asynchronous; one of the two listeners above handles the result later.
        queue.add(request);

    }

    private void startReleaseDetailRequest(String url) {
        CookieStringRequest request = new CookieStringRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            @SuppressLint({"ObsoleteSdkInt"})
            public void onResponse(String response) {
                // Holds the details of the first release: notes, download URL and bundle
                // identifier.
                AppReleaseDetail releaseDetail = (AppReleaseDetail)(new Gson()).fromJson(response, AppReleaseDetail.class);
                // The adapter's list is filled only here, so nothing is shown until this response
                // arrives. The copy holds the same AppDetail objects, so the changes made to them
                // below also appear in appDetailList.
                appDetailList.addAll(allAppDetailList);
                ((AppDetail)allAppDetailList.get(0)).setRelease_notes(releaseDetail.getRelease_notes());
                ((AppDetail)allAppDetailList.get(0)).setDownload_url(releaseDetail.getDownload_url());
                ((AppDetail)allAppDetailList.get(0)).setBundle_identifier(releaseDetail.getBundle_identifier());

                try {
                    // Throws NameNotFoundException when no package with this bundle identifier is
                    // installed; then no release is flagged, but the adapter update below still
                    // runs.
                    PackageInfo packageInfo = AppDetailActivity.this.getPackageManager().getPackageInfo(releaseDetail.getBundle_identifier(), 0);
                    Iterator iterator = ((Iterable)allAppDetailList).iterator();

                    // Mark the first release whose version matches the installed package
                    while(true) {
                        if(!iterator.hasNext()) {
                            break;
                        }

                        AppDetail detail = (AppDetail)iterator.next();
                        // From API 28 the long version code is compared; older versions use the
                        // int versionCode. An installed code of 42 matches a release whose
                        // getVersion() is 42.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if(packageInfo.getLongVersionCode() != detail.getVersion())
                                continue;
                        } else if(packageInfo.versionCode != detail.getVersion()) {
                            continue;
                        }

                        detail.setInstalled(true);
                        break;
                    }
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }

                // The adapter gets the detail object, then one full refresh shows both it and the
                // copied list.
                adapter.onReleaseChanged(releaseDetail);
                adapter.notifyDataSetChanged();
                // On success the loading indicator is hidden here; DetailErrorListener hides it
                // when the request fails.
                findCachedView(R.id.loading_progress).setVisibility(View.GONE);
            }
        }, new DetailErrorListener(AppDetailActivity.this));
        MainActivity.Companion companion = MainActivity.Companion;
        request.addHeader("authorization", "Bearer " + companion.getJwtToken());
        request.addCookies(companion.getCookies());
        RequestQueue queue = companion.getRequestQueue();
        // Uses the same header, cookies and queue as fetchReleases.
        queue.add(request);

    }

    /**
     * These static accessors take the activity as an argument and read or write its private
     * fields. The setter replaces allAppDetailList, which the detail response later reads.
     */
    public static final ReleaseAdapter getAdapter(AppDetailActivity activity) {
        return activity.adapter;
    }
    public static final ArrayList getAllAppDetailList(AppDetailActivity activity) {
        return activity.allAppDetailList;
    }
    public static final Apps getApp(AppDetailActivity activity) {
        return activity.app;
    }
    public static final ArrayList getAppDetailList(AppDetailActivity activity) {
        return activity.appDetailList;
    }
    /**
     * Calls the private detail request from outside the class with the given URL.
     */
    public static final void accessStartReleaseDetailRequest(AppDetailActivity activity, String url) {
        activity.startReleaseDetailRequest(url);
    }
    public static final void setAllAppDetailList(AppDetailActivity activity, ArrayList list) {
        activity.allAppDetailList = list;
    }
}
