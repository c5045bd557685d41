/*
 * Shows one release of an app and lets the user share its download URL or download and install it.
 * onCreate parses the app passed as JSON in the launching intent, builds the release-detail URL
 * from its id and queues an authorised GET on the shared request queue. Gson parses the response
 * into appReleaseDetail, which then fills the text views and reveals the share icon. The share and
 * install handlers both read appReleaseDetail, so they depend on that response having arrived. The
 * progress dialog created in onCreate is driven by the download callbacks and dismissed in
 * onDestroy.
 */
package com.galdatra.appcenterclient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galdatra.appcenterclient.network.CookieStringRequest;
import com.galdatra.appcenterclient.utils.ApkInstaller;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;

import e.d.a.c_2;
import e.d.a.e_2;
import e.d.a.g_2;
import e.d.a.j_2;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import com.galdatra.appcenterclient.models.AppDetail;
import com.galdatra.appcenterclient.models.AppReleaseDetail;

public final class AppReleaseDetailActivity extends AppCompatActivity {

    /**
     * Created by initProgressDialog in onCreate; the install click, the download callbacks and
     * onDestroy all use it through getProgressDialog or directly.
     */
    private ProgressDialog progressDialog;

    /**
     * The app chosen on the previous screen, parsed from the JSON string under APP_RELEASE_KEY;
     * only its id is used, to complete the detail URL.
     */
    public AppDetail app;

    /**
     * Null until the detail response is parsed; the install handler and onStop check for that, and
     * the share icon stays hidden until then.
     */
    public AppReleaseDetail appReleaseDetail;

    /**
     * Lazily created map from view id to the view found for it, used by findCachedView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * The horizontal bar style lets the dialog show the percentages handed to it by the download
     * callback; it starts at 0 and is only shown on an install click.
     */
    private final void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle("Downloading");
        this.progressDialog.setProgress(0);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Requests the release detail at url, sending the JWT as a bearer authorization header
     * together with the shared cookies; failures go to ReleaseDetailErrorListener, which only logs
     * them.
     */
    private final void loadReleaseDetail(String url) {
        CookieStringRequest request = new CookieStringRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson json = new Gson();
                // The whole body is mapped onto AppReleaseDetail and stored before anything is
                // shown, so the getters used below read from this stored object.
                AppReleaseDetail releaseDetail = json.fromJson(response, AppReleaseDetail.class);
                AppReleaseDetailActivity.this.setAppReleaseDetail(releaseDetail);
                ImageView imageView = (ImageView) AppReleaseDetailActivity.this.findCachedView(R.id.img_share);
                // The share icon becomes visible only now, because its click handler dereferences
                // appReleaseDetail.
                imageView.setVisibility(View.VISIBLE);
                Runnable action = new Runnable() {
                    @Override
                    public final void run() {
                        TextView textView = (TextView) AppReleaseDetailActivity.this.findCachedView(R.id.txt_versiyon);
                        textView.setText("Version: " + AppReleaseDetailActivity.this.getAppReleaseDetail().getShort_version());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                        TextView textView2 = (TextView) AppReleaseDetailActivity.this.findCachedView(R.id.txt_date);
                        textView2.setText(dateFormat.format(AppReleaseDetailActivity.this.getAppReleaseDetail().getUploaded_at()));
                        // bytes to megabytes
                        float size = AppReleaseDetailActivity.this.getAppReleaseDetail().getSize().floatValue() / 1000000.0F;
                        TextView textView3 = (TextView) AppReleaseDetailActivity.this.findCachedView(R.id.txt_size);
                        // The float is printed as is, with no unit or rounding: a size of 25300000
                        // bytes gives "Size: 25.3".
                        textView3.setText("Size: " + size);
                        TextView textView4 = (TextView) AppReleaseDetailActivity.this.findCachedView(R.id.txt_build);
                        textView4.setText("Build: " + AppReleaseDetailActivity.this.getAppReleaseDetail().getVersion());
                        TextView textView5 = (TextView) AppReleaseDetailActivity.this.findCachedView(R.id.txt_release);
                        textView5.setText(AppReleaseDetailActivity.this.getAppReleaseDetail().getRelease_notes());
                    }
                };
                // The view updates go through runOnUiThread because views may only be touched on
                // the main thread.
                AppReleaseDetailActivity.this.runOnUiThread(action);
            }
        }, new ReleaseDetailErrorListener());

        MainActivity.Companion companion = MainActivity.Companion;
        // The JWT and cookie list come from the shared companion, where IntroActivity or
        // LoginActivity put them during the token exchange.
        request.addHeader("authorization", "Bearer " + companion.getJwtToken());

        request.addCookies(companion.getCookies());

        RequestQueue queue = companion.getRequestQueue();
        queue.add(request);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_release_detail);

        ImageView imageView = (ImageView) findCachedView(R.id.img_share);
        // Hidden until the release detail arrives, so a share click cannot read a null
        // appReleaseDetail.
        imageView.setVisibility(View.GONE);
        ((ImageView) findCachedView(R.id.img_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Builds a plain-text ACTION_SEND intent whose subject is the app's display name
                // and whose body is the download URL, and opens it through a chooser titled Share
                // URL.
                Intent sendIntent = new Intent();
                sendIntent.setAction(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppReleaseDetailActivity.this.getAppReleaseDetail().getApp_display_name() + " - Sharing Download URL");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "App Download Url:\n\n" + AppReleaseDetailActivity.this.getAppReleaseDetail().getDownload_url());
                AppReleaseDetailActivity.this.startActivity(Intent.createChooser(sendIntent, "Share URL"));
            }
        });

        Gson json = new Gson();
        Intent intents = getIntent();
        Bundle bundles = intents.getExtras();
        // The caller is expected to pass the app as a JSON string under APP_RELEASE_KEY; Gson
        // turns it back into an AppDetail.
        this.app = json.fromJson(bundles != null ? bundles.getString("APP_RELEASE_KEY") : null, AppDetail.class);
        // The app id is appended straight onto the base URL from the companion, with no separator
        // added between them.
        String url = MainActivity.Companion.getReleaseDetailUrl() + this.app.getId();
        this.loadReleaseDetail(url);
        // The dialog is created after the request is queued; the order does not matter because the
        // response handler never touches the dialog.
        this.initProgressDialog();
        ((Button) findCachedView(R.id.btnAppInstall)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // the release detail has not arrived yet
                if (AppReleaseDetailActivity.this.getAppReleaseDetail() == null) {
                    return;
                }
                // Each click toasts the URL, resets the bar to 0 and shows the dialog before the
                // download task is set up, so a repeated click starts from an empty bar.
                Toast.makeText(AppReleaseDetailActivity.this, "Url: " + AppReleaseDetailActivity.this.getAppReleaseDetail().getDownload_url(), Toast.LENGTH_LONG).show();
                AppReleaseDetailActivity.getProgressDialog(AppReleaseDetailActivity.this).setProgress(0);
                AppReleaseDetailActivity.getProgressDialog(AppReleaseDetailActivity.this).show();
                g_2.b task = j_2.c(AppReleaseDetailActivity.this.getAppReleaseDetail().getDownload_url());
                // The callback object drives the dialog: g dismisses it and toasts a failure, h
                // copies its int argument into the bar, and i dismisses it and passes the string
                // from d().g() to ApkInstaller as the APK path.
                task.b(new e.d.a.s.a() {
                    @Override
                    public void g() {
                        AppReleaseDetailActivity.getProgressDialog(AppReleaseDetailActivity.this).dismiss();
                        Toast.makeText(AppReleaseDetailActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void h(int percent) {
                        AppReleaseDetailActivity.getProgressDialog(AppReleaseDetailActivity.this).setProgress(percent);
                    }

                    @Override
                    public void i() {
                        AppReleaseDetailActivity.getProgressDialog(AppReleaseDetailActivity.this).dismiss();
                        e_2 downloadInfo = d();
                        String apkPath = downloadInfo.g();
                        // ApkInstaller is built with this activity and given the path, and install
                        // is called before the finished toast appears.
                        ApkInstaller.Builder installer = ApkInstaller.INSTANCE.with(AppReleaseDetailActivity.this);
                        installer.setApkPath(apkPath);
                        installer.install();
                        Toast.makeText(AppReleaseDetailActivity.this, "Download Finished", Toast.LENGTH_SHORT).show();
                    }
                });
                task.a(true);
                task.f(3);
                task.c(3, 200);
                task.d();
            }
        });

        c_2.b downloaderTask = c_2.b(getApplicationContext());
        downloaderTask.b(2);
        downloaderTask.a();

    }

    /**
     * Static accessor for the private dialog, used by the anonymous click and download callbacks.
     */
    public static final ProgressDialog getProgressDialog(AppReleaseDetailActivity activity) {
        return activity.progressDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate sets progressDialog, so it can be dismissed here without a null check, which
        // also closes it if a download was still showing it.
        this.progressDialog.dismiss();
        j_2.e();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the release detail may not have arrived yet
        if (appReleaseDetail != null) {
            j_2.g(appReleaseDetail.getDownload_url());
        }
    }

    public final AppReleaseDetail getAppReleaseDetail() {
        return this.appReleaseDetail;
    }

    public final void setAppReleaseDetail(AppReleaseDetail appReleaseDetail) {
        this.appReleaseDetail = appReleaseDetail;
    }

    /**
     * Looks each id up once with findViewById and keeps the result; a null result is stored too
     * but is looked up again next time, since get cannot tell it apart from a missing entry.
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
}
