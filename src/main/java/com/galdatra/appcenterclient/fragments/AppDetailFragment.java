/*
 * Shows the published releases of one app and marks the installed one. onCreateView reads the app
 * from the "APP_KEY" argument, fills the header, binds a ReleaseAdapter to the still-empty
 * appDetailList, and then calls loadAppReleases. That response fills allAppDetailList and requests
 * the detail of its first entry through loadReleaseDetail. The detail response copies every
 * release into the adapter's list, adds notes, download URL and bundle id to the first one, marks
 * the installed version and hides the spinner. allAppDetailList is written by the first callback
 * and read by the second, so the detail request must only start after the list has arrived.
 */
package com.galdatra.appcenterclient.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdatra.appcenterclient.MainActivity;
import com.galdatra.appcenterclient.R;
import com.galdatra.appcenterclient.UserDialogFragment;
import com.galdatra.appcenterclient.network.CookieStringRequest;
import com.galdatra.appcenterclient.releases.ReleaseAdapter;
import com.galdatra.appcenterclient.utils.ImageTransform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import com.galdatra.appcenterclient.models.AppDetail;
import com.galdatra.appcenterclient.models.AppReleaseDetail;
import com.galdatra.appcenterclient.models.Apps;

/**
 * This fragment is used for showing app realeases.
 */
public final class AppDetailFragment extends Fragment {

    private HashMap viewCache;

    private LinearLayoutManager layoutManager;
    private ReleaseAdapter adapter;
    /**
     * The list the adapter draws; it stays empty until the release detail response adds all
     * releases to it.
     */
    private ArrayList<AppDetail> appDetailList;
    /**
     * Every release parsed from the list request; element 0 is the one whose detail is fetched and
     * filled in.
     */
    private ArrayList<AppDetail> allAppDetailList;
    /**
     * Parsed from the fragment arguments; its name forms the request URL path, and its display
     * name is copied into every release.
     */
    private Apps app;

    public AppDetailFragment() {
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_app_detail, container, false);

        ((ConstraintLayout) view.findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                androidx.navigation.fragment.NavHostFragment.findNavController(AppDetailFragment.this).navigateUp();
            }
        });

        ((ImageView) view.findViewById(R.id.user_avatar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                UserDialogFragment dialog = new UserDialogFragment(MainActivity.Companion.getUser());
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.UserDialogAnimation);
                FragmentManager fragmentManager = AppDetailFragment.this.getFragmentManager();
                if (fragmentManager == null) {
                    throw new NullPointerException();
                }
                dialog.show(fragmentManager, "UserDialog");
            }
        });

        Gson gson = new Gson();
        Bundle arguments = this.getArguments();
        // The argument holds the app as Gson JSON under "APP_KEY", the same key NavAppListAdapter
        // uses when it navigates here.
        app = gson.fromJson(arguments != null ? arguments.getString("APP_KEY") : null, Apps.class);
        TextView appName = (TextView) view.findViewById(R.id.app_name);
        appName.setText(app.getDisplay_name());
        TextView appVersionInfo = (TextView) view.findViewById(R.id.installed_version_info);
        appVersionInfo.setText(app.getOs());

        Picasso.get().load(app.getIcon_url()).into((AppCompatImageView) view.findViewById(R.id.app_detail_icon));

        // The avatar is loaded only for a non-empty URL; otherwise the image view keeps its layout
        // default.
        if (MainActivity.Companion.getUser().getAvatar_url().length() > 0) {
            RequestCreator avatarRequest = Picasso.get().load(MainActivity.Companion.getUser().getAvatar_url());
            avatarRequest.transform(new ImageTransform());
            avatarRequest.into((ImageView) view.findViewById(R.id.user_avatar));
        }

        String releaseInfoUrl = "https://appcenter.ms/api/v0.1/apps/" + MainActivity.Companion.getUsername() + "/" + app.getName() + "/releases?published_only=true";
        // Stored on MainActivity so loadReleaseDetail can append a release id, for example
        // ".../apps/u/a/releases/" followed by 12.
        MainActivity.Companion.setReleaseDetailUrl("https://appcenter.ms/api/v0.1/apps/" + MainActivity.Companion.getUsername() + "/" + app.getName() + "/releases/");

        Context context = this.getContext();
        layoutManager = new LinearLayoutManager(context);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.appListRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        appDetailList = new ArrayList<>();

        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager == null) {
            throw new NullPointerException();
        }

        // The adapter keeps a reference to appDetailList, so rows appear once loadReleaseDetail
        // adds items to this same list and notifies it.
        adapter = new ReleaseAdapter(appDetailList, fragmentManager);
        recyclerView = (RecyclerView) view.findViewById(R.id.appListRecyclerView);
        recyclerView.setAdapter(adapter);

        // Started only after the adapter is attached, because the response chain writes into the
        // adapter and its list.
        loadAppReleases(releaseInfoUrl);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Get app releases
     */
    private void loadAppReleases(@NotNull String url) {
        // A GET with a null body, so CookieStringRequest falls back to StringRequest's default
        // body.
        CookieStringRequest cookieRequest = new CookieStringRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(@NotNull String response) {
                // The type token lets Gson parse the JSON array as a list of AppDetail rather than
                // raw maps.
                final Type listType = new AppDetailListTypeToken().getType();
                allAppDetailList = new Gson().fromJson(response, listType);

                // Each release gets the app's display name, so screens opened from a release row
                // can show it.
                for (AppDetail d : allAppDetailList) {
                    d.setApp_display_name(app.getDisplay_name());
                }

                // If the fragment is no longer attached to an activity, the detail request is
                // never started.
                Activity activity = AppDetailFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // When the list is empty, no detail request is made and the adapter's
                            // list stays empty.
                            if (allAppDetailList.size() > 0)
                            {
                                loadReleaseDetail(MainActivity.Companion.getReleaseDetailUrl() + allAppDetailList.get(0).getId());
                            }
                        }
                    });
                }
            }
        }, new DetailErrorListener(AppDetailFragment.this));

        // Each request carries the bearer token and the session cookies held on MainActivity;
        // addCookies joins them into one Cookie header.
        cookieRequest.addHeader("authorization", "Bearer " + MainActivity.Companion.getJwtToken());
        cookieRequest.addCookies(MainActivity.Companion.getCookies());

        // A missing queue throws before anything is sent.
        RequestQueue queue = MainActivity.Companion.getRequestQueue();
        if (queue == null) {
            throw new NullPointerException();
        }
        queue.add(cookieRequest);
    }

    /**
     * Get release detail
     */
    private void loadReleaseDetail(@NotNull String url) {
        CookieStringRequest cookieRequest = new CookieStringRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void onResponse(@NotNull String response) {
                // The detail endpoint returns one JSON object for the requested release.
                final AppReleaseDetail appDetail = new Gson().fromJson(response, AppReleaseDetail.class);

                appDetailList.addAll(allAppDetailList);
                // addAll copied references, so this change to the first element also reaches the
                // object the adapter shows.
                allAppDetailList.get(0).setRelease_notes(appDetail.getRelease_notes());
                allAppDetailList.get(0).setDownload_url(appDetail.getDownload_url());
                allAppDetailList.get(0).setBundle_identifier(appDetail.getBundle_identifier());

                // Mark the first release whose version code matches the installed package
                try {
                    // info stays null when there is no context or package manager, and then no
                    // release is marked.
                    PackageInfo info = null;
                    Context context = getContext();
                    PackageManager packageManager;
                    if (context != null && (packageManager = context.getPackageManager()) != null)
                        info = packageManager.getPackageInfo(appDetail.getBundle_identifier(), 0);

                    for (AppDetail d : allAppDetailList) {
                        boolean isInstalled = false;
                        // API 28 and above reads the long version code; older levels read the int
                        // versionCode. Installed code 42 with releases 43, 42, 42 marks only index
                        // 1, because the loop stops at the first match.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (info != null && info.getLongVersionCode() == d.getVersion())
                                isInstalled = true;
                        } else {
                            if (info != null && info.versionCode == d.getVersion())
                                isInstalled = true;
                        }

                        if (isInstalled) {
                            d.setInstalled(true);
                            break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }

                // The adapter gets the fetched detail, and then every row is redrawn, since the
                // list went from empty to full in one step.
                adapter.onReleaseChanged(appDetail);
                adapter.notifyDataSetChanged();

                // getView returns null once the view is destroyed, and then the spinner is left
                // alone.
                View view = getView();
                if (view != null) {
                    SpinKitView loadingProgress = (SpinKitView) view.findViewById(R.id.loading_progress);
                    // Hidden once the detail loads; a failed request hides it in its error listener.
                    if (loadingProgress != null)
                        loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new ReleaseErrorListener(AppDetailFragment.this));

        cookieRequest.addHeader("authorization", "Bearer " + MainActivity.Companion.getJwtToken());
        cookieRequest.addCookies(MainActivity.Companion.getCookies());

        RequestQueue queue = MainActivity.Companion.getRequestQueue();
        if (queue == null) {
            throw new NullPointerException();
        }
        queue.add(cookieRequest);
    }

    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
