/*
 * Binds a list of AppDetail releases into a RecyclerView where position 0 uses the latest-release
 * layout and every other position the previous-release layout. Each holder keeps the bound
 * AppDetail and rewires its buttons on every bind: share opens AppShareLinkDialog, download starts
 * a download whose callback updates the same row, install hands a downloaded file to ApkInstaller,
 * open launches the installed package. Previous rows expand and collapse, keeping the state on the
 * AppDetail, and fetch missing release details with an authenticated Volley GET built from
 * MainActivity.Companion's token, cookies and queue. Holders are recycled, so bind first hides
 * action widgets before showing those the release's state calls for.
 */
package com.galdatra.appcenterclient.releases;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdatra.appcenterclient.AppReleaseDetailActivity;
import com.galdatra.appcenterclient.AppShareLinkDialog;
import com.galdatra.appcenterclient.AppUtils;
import com.galdatra.appcenterclient.MainActivity;
import com.galdatra.appcenterclient.R;
import com.galdatra.appcenterclient.network.CookieStringRequest;
import com.galdatra.appcenterclient.utils.ApkInstaller;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import e.d.a.g_2;
import e.d.a.j_2;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.galdatra.appcenterclient.models.AppDetail;
import com.galdatra.appcenterclient.models.AppReleaseDetail;

public final class ReleaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; getItemCount and onBindViewHolder read it live, while the older-release
     * count is taken from it only when the latest holder is created.
     */
    private final ArrayList<AppDetail> apps;
    /**
     * Handed to every holder so the share icons can show AppShareLinkDialog.
     */
    private final FragmentManager fragmentManager;

    /**
     * Holder for position 0; it registers itself as the click listener of the whole row, so a tap
     * outside its buttons opens the detail screen.
     */
    public static final class LatestReleaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View view;
        /**
         * Number of releases below the latest one, fixed at construction; bind only formats it
         * into text.
         */
        private int previousCount;

        private final FragmentManager fragmentManager;
        /**
         * Release last given to bind; null until then, which is why the button listeners re-read
         * and null-check it at click time.
         */
        private AppDetail app;

        /**
         * Key under which onClick stores the Gson JSON of the release; the previous-row holder
         * uses the same key.
         */
        private static final String APP_RELEASE_EXTRA = "APP_RELEASE_KEY";

        public LatestReleaseHolder(final View v, final int previousCount, final FragmentManager fragmentManager) {
            super(v);
            Intrinsics.checkParameterIsNotNull(v, "v");
            Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");

            this.fragmentManager = fragmentManager;
            view = v;
            this.previousCount = previousCount;

            // A tap anywhere on the row that no child button handles runs onClick below.
            v.setOnClickListener(this);
        }

        /**
         * Starts a download for this row unless the j_2.b lookup on the URL already returns a
         * file. The appId string given to the builder's e is the same key bind later passes to
         * j_2.a when choosing between the install and download buttons.
         */
        public final void startDownload(final String downloadUrl, final View view, final int appId) {
            Intrinsics.checkParameterIsNotNull(downloadUrl, "downloadUrl");
            Intrinsics.checkParameterIsNotNull(view, "view");

            // already downloaded
            if (j_2.b(downloadUrl) != null) {
                return;
            }

            // Switches the row to its downloading look: label and spinner on, download button off;
            // LatestDownloadCallback later replaces the spinner with the progress bar and finally
            // hides all three and shows install.
            final TextView downloadLabel = view.findViewById(R.id.downloading_label_latest);
            Intrinsics.checkExpressionValueIsNotNull(downloadLabel, "view.downloading_label_latest");
            downloadLabel.setVisibility(View.VISIBLE);

            final ProgressBar progressBar = view.findViewById(R.id.app_download_spinner_latest);
            Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.app_download_spinner_latest");
            progressBar.setVisibility(View.VISIBLE);

            final Button downloadBtn = view.findViewById(R.id.download_button);
            Intrinsics.checkExpressionValueIsNotNull(downloadBtn, "view.download_button");
            downloadBtn.setVisibility(View.GONE);

            // The callback receives this same row view, so its updates land on the row that
            // started the download.
            final g_2.b builder = j_2.c(downloadUrl);
            builder.e(String.valueOf(appId));
            builder.b(new LatestDownloadCallback(view));
            builder.a(true);
            builder.f(3);
            builder.c(3, 200);
            builder.d();
        }

        public final FragmentManager getFragmentManager() { return fragmentManager; }

        /**
         * A recycled row keeps its old visibility, so open, the installed marker and install are
         * hidden first and only those matching this release are shown again below.
         */
        public final void bind(AppDetail app) {
            Intrinsics.checkParameterIsNotNull(app, "app");

            Button openBtn = view.findViewById(R.id.open_button);
            Intrinsics.checkExpressionValueIsNotNull(openBtn, "view.open_button");
            openBtn.setVisibility(View.GONE);

            ImageView box = view.findViewById(R.id.installed_label_box_latest);
            Intrinsics.checkExpressionValueIsNotNull(box, "view.installed_label_box_latest");
            box.setVisibility(View.GONE);

            TextView label = view.findViewById(R.id.installed_label_latest);
            Intrinsics.checkExpressionValueIsNotNull(label, "view.installed_label_latest");
            label.setVisibility(View.GONE);

            Button installBtn = view.findViewById(R.id.install_button);
            Intrinsics.checkExpressionValueIsNotNull(installBtn, "view.install_button");
            installBtn.setVisibility(View.GONE);

            // Stored before the listeners are attached: download, install and open read the field
            // at click time, while share captures the parameter.
            this.app = app;

            TextView textView = view.findViewById(R.id.latest_distributed_at);
            Intrinsics.checkExpressionValueIsNotNull(textView, "view.latest_distributed_at");
            textView.setText(app.getUploaded_at());

            TextView version = view.findViewById(R.id.latest_version);
            Intrinsics.checkExpressionValueIsNotNull(version, "view.latest_version");
            version.setText(app.getShort_version() + " (" + app.getVersion() + ")");

            TextView previousReleases = view.findViewById(R.id.previous_releases_count);
            Intrinsics.checkExpressionValueIsNotNull(previousReleases, "view.previous_releases_count");
            // With five releases the holder was built with previousCount 4, giving "4 older
            // release"; a single release gives "0 older release".
            previousReleases.setText(previousCount + " older release");

            TextView releaseNotesFull = (TextView) view.findViewById(R.id.release_notes_full);
            Intrinsics.checkExpressionValueIsNotNull(releaseNotesFull, "view.release_notes_full");
            releaseNotesFull.setText(app.getRelease_notes());

            // An installed release offers open plus the installed marker; otherwise exactly one of
            // install or download is shown.
            if (app.isInstalled()) {
                Button openBtn2 = view.findViewById(R.id.open_button);
                Intrinsics.checkExpressionValueIsNotNull(openBtn2, "view.open_button");
                openBtn2.setVisibility(View.VISIBLE);

                ImageView labelBox = view.findViewById(R.id.installed_label_box_latest);
                Intrinsics.checkExpressionValueIsNotNull(labelBox, "view.installed_label_box_latest");
                labelBox.setVisibility(View.VISIBLE);

                TextView textView2 = view.findViewById(R.id.installed_label_latest);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "view.installed_label_latest");
                textView2.setVisibility(View.VISIBLE);
            } else {
                // Keyed by the id string that startDownload gives the builder; install wins only
                // when the list is non-null, non-empty and its first entry's q() exists(), so an
                // empty list or a missing file falls back to download.
                final List<e.d.a.d_2> downloadedFile = j_2.a(String.valueOf(app.getId()));

                final Button button;
                if (downloadedFile != null && downloadedFile.size() > 0 && downloadedFile.get(0).q().exists()) {
                    button = view.findViewById(R.id.install_button);
                    Intrinsics.checkExpressionValueIsNotNull(button, "view.install_button");
                } else {
                    button = view.findViewById(R.id.download_button);
                    Intrinsics.checkExpressionValueIsNotNull(button, "view.download_button");
                }
                button.setVisibility(View.VISIBLE);
            }

            // Captures the bind parameter, so the dialog gets the release this bind was called
            // with.
            final ImageView shareImg = (ImageView) view.findViewById(R.id.img_share);
            shareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    new AppShareLinkDialog(app).show(LatestReleaseHolder.this.getFragmentManager(), "AppShareLinkDialog");
                }
            });

            // Does nothing when no release is bound or it has no download URL.
            final Button downloadBtn = view.findViewById(R.id.download_button);
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    final AppDetail current = LatestReleaseHolder.this.app;
                    if (current != null && current.getDownload_url() != null) {
                        LatestReleaseHolder.this.startDownload(current.getDownload_url(), view, current.getId());
                    }
                }
            });

            // Needs the j_2.b lookup that startDownload treats as already downloaded to return a
            // file; if it returns null the Kotlin check throws instead of installing.
            final Button installBtn1 = (Button) view.findViewById(R.id.install_button);
            installBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    final AppDetail current = LatestReleaseHolder.this.app;
                    if (current != null && current.getDownload_url() != null) {
                        final File apk = j_2.b(current.getDownload_url());
                        Intrinsics.checkExpressionValueIsNotNull(apk, "Pump.getFileIfSucceed(this.app?.download_url)");
                        final String apkPath = apk.getPath();
                        final ApkInstaller.Builder apkInstaller = ApkInstaller.INSTANCE.with(view.getContext());
                        Intrinsics.checkExpressionValueIsNotNull(apkPath, "apkPath");
                        apkInstaller.setApkPath(apkPath);
                        apkInstaller.install();
                    }
                }
            });

            // Launches the package named by the release's bundle identifier, using an empty string
            // when the release or identifier is missing.
            final Button openBtn1 = (Button) view.findViewById(R.id.open_button);
            openBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        // lets the checked catch clause below compile
                        if (false) {
                            throw (PackageManager.NameNotFoundException) null;
                        }
                        PackageManager packageManager = v.getContext().getPackageManager();
                        final AppDetail current = LatestReleaseHolder.this.app;
                        String bundleIdentifier;
                        if (current == null || (bundleIdentifier = current.getBundle_identifier()) == null) {
                            bundleIdentifier = "";
                        }
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(bundleIdentifier);
                        v.getContext().startActivity(launchIntent);
                    } catch (PackageManager.NameNotFoundException exception) {
                        final String message = exception.getMessage();
                        Log.e("startApp", message == null ? "boş" : message);
                    }
                }
            });
        }

        /**
         * Opens AppReleaseDetailActivity with the bound release as Gson JSON; the context comes
         * from itemView, the row root given to the constructor.
         */
        @Override
        public void onClick(View v) {
            Intrinsics.checkParameterIsNotNull(v, "v");
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            Context context = itemView.getContext();
            Intent intent = new Intent(context, AppReleaseDetailActivity.class);
            intent.putExtra(APP_RELEASE_EXTRA, new Gson().toJson(app));
            context.startActivity(intent);
        }
    }

    /**
     * Holder for every position after the first. bind makes a tap on the row toggle expansion, and
     * the release notes, download URL and bundle identifier can be filled in later by
     * fetchReleaseDetails.
     */
    public static final class PreviousReleaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View view;

        private final FragmentManager fragmentManager;
        private AppDetail app;

        private static final String APP_RELEASE_EXTRA = "APP_RELEASE_KEY";

        public PreviousReleaseHolder(final View v, final FragmentManager fragmentManager) {
            super(v);
            Intrinsics.checkParameterIsNotNull(v, "v");
            Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");

            this.fragmentManager = fragmentManager;
            view = v;
        }

        /**
         * Requests the release detail JSON from url and copies its notes, download URL and bundle
         * identifier into the release bound when the request was made, so a later bind finds
         * non-empty notes and skips the fetch.
         */
        private final void fetchReleaseDetails(final String url, final View view) {
            // the release this row shows now; the row may show another one when the answer comes
            final AppDetail requested = app;
            // The GET has no body; the success listener may run after the row has been rebound, so
            // requested is compared with app before any widget is touched.
            final CookieStringRequest releaseRequest = new CookieStringRequest(Request.Method.GET, url,
                    null,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            Intrinsics.checkParameterIsNotNull(response, "response");

                            // The whole body is parsed into AppReleaseDetail; only its notes,
                            // download URL and bundle identifier are read.
                            final AppReleaseDetail releaseDetail = (AppReleaseDetail) new Gson().fromJson(response, AppReleaseDetail.class);

                            // The model is updated even when the row has moved on, so the release
                            // that asked keeps the answer.
                            if (requested != null) {
                                requested.setRelease_notes(releaseDetail.getRelease_notes());
                            }
                            if (requested != null) {
                                requested.setDownload_url(releaseDetail.getDownload_url());
                            }
                            if (requested != null) {
                                requested.setBundle_identifier(releaseDetail.getBundle_identifier());
                            }
                            // the row was bound to another release meanwhile
                            if (requested != app) {
                                return;
                            }

                            // From here the widgets belong to the requested release, so the
                            // response fills in what the expand step left hidden: full notes,
                            // share icon and the action button.
                            final TextView releaseNotes = view.findViewById(R.id.release_notes_full);
                            Intrinsics.checkExpressionValueIsNotNull(releaseNotes, "view.release_notes_full");
                            releaseNotes.setText(releaseDetail.getRelease_notes());

                            ImageView shareButton = view.findViewById(R.id.img_share_prev);
                            Intrinsics.checkExpressionValueIsNotNull(shareButton, "view.img_share_prev");
                            shareButton.setVisibility(View.VISIBLE);

                            // app equals requested here, and bind sets app before any fetch can
                            // start; only a fetch with nothing bound reaches the branch that
                            // throws NullPointerException.
                            Boolean isInstalled = app != null ? app.isInstalled() : null;
                            if (isInstalled == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }

                            if (isInstalled) {
                                Button openBtn = view.findViewById(R.id.open_button_prev);
                                Intrinsics.checkExpressionValueIsNotNull(openBtn, "view.open_button_prev");
                                openBtn.setVisibility(View.VISIBLE);

                                ImageView box = view.findViewById(R.id.installed_label_box);
                                Intrinsics.checkExpressionValueIsNotNull(box, "view.installed_label_box");
                                box.setVisibility(View.VISIBLE);

                                TextView label = view.findViewById(R.id.installed_label);
                                Intrinsics.checkExpressionValueIsNotNull(label, "view.installed_label");
                                label.setVisibility(View.VISIBLE);
                            } else {
                                // Same install-or-download choice as in bind, keyed by the release
                                // id string.
                                final List<e.d.a.d_2> downloadedFile =
                                        j_2.a(String.valueOf(app != null ? Integer.valueOf(app.getId()) : null));

                                final Button button;
                                if (downloadedFile != null && downloadedFile.size() > 0 && downloadedFile.get(0).q().exists()) {
                                    button = view.findViewById(R.id.install_button_prev);
                                    Intrinsics.checkExpressionValueIsNotNull(button, "view.install_button_prev");
                                } else {
                                    button = view.findViewById(R.id.download_button_prev);
                                    Intrinsics.checkExpressionValueIsNotNull(button, "view.download_button_prev");
                                }
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    },
                    new ReleaseErrorListener());

            // The request carries a bearer token and cookies from MainActivity.Companion; failures
            // go to ReleaseErrorListener, which only logs them.
            MainActivity.Companion companion = MainActivity.Companion;
            releaseRequest.addHeader("authorization", "Bearer " + companion.getJwtToken());
            releaseRequest.addCookies(companion.getCookies());
            RequestQueue requestQueue = companion.getRequestQueue();
            // Without a shared request queue a NullPointerException is thrown and nothing is sent.
            if (requestQueue == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                requestQueue.add(releaseRequest);
            }
        }

        public final FragmentManager getFragmentManager() { return fragmentManager; }

        /**
         * Hides open, the installed marker, install and share before reading the release's state,
         * since a recycled row may still show widgets of the release it displayed before.
         */
        public final void bind(AppDetail app) {
            Intrinsics.checkParameterIsNotNull(app, "app");

            Button openBtn = view.findViewById(R.id.open_button_prev);
            Intrinsics.checkExpressionValueIsNotNull(openBtn, "view.open_button_prev");
            openBtn.setVisibility(View.GONE);

            ImageView box = view.findViewById(R.id.installed_label_box);
            Intrinsics.checkExpressionValueIsNotNull(box, "view.installed_label_box");
            box.setVisibility(View.GONE);

            TextView label = view.findViewById(R.id.installed_label);
            Intrinsics.checkExpressionValueIsNotNull(label, "view.installed_label");
            label.setVisibility(View.GONE);

            Button installBtn = view.findViewById(R.id.install_button_prev);
            Intrinsics.checkExpressionValueIsNotNull(installBtn, "view.install_button_prev");
            installBtn.setVisibility(View.GONE);

            ImageView sharePrev = view.findViewById(R.id.img_share_prev);
            Intrinsics.checkExpressionValueIsNotNull(sharePrev, "view.img_share_prev");
            sharePrev.setVisibility(View.GONE);

            // The installed marker shows in both collapsed and expanded states; open and install
            // appear only once the row is expanded.
            if (app.isInstalled()) {
                ImageView box2 = view.findViewById(R.id.installed_label_box);
                Intrinsics.checkExpressionValueIsNotNull(box2, "view.installed_label_box");
                box2.setVisibility(View.VISIBLE);

                TextView label2 = view.findViewById(R.id.installed_label);
                Intrinsics.checkExpressionValueIsNotNull(label2, "view.installed_label");
                label2.setVisibility(View.VISIBLE);
            } else {
                ImageView box2 = view.findViewById(R.id.installed_label_box);
                Intrinsics.checkExpressionValueIsNotNull(box2, "view.installed_label_box");
                box2.setVisibility(View.GONE);

                TextView label2 = view.findViewById(R.id.installed_label);
                Intrinsics.checkExpressionValueIsNotNull(label2, "view.installed_label");
                label2.setVisibility(View.GONE);
            }

            // Set before the listeners and the possible fetch below: download, install and open
            // read the field at click time and fetchReleaseDetails captures it as the requested
            // release, while the row toggle and share use the parameter.
            this.app = app;

            final TextView version = view.findViewById(R.id.version_info);
            Intrinsics.checkExpressionValueIsNotNull(version, "view.version_info");
            version.setText(app.getShort_version() + " (" + app.getVersion() + ")");

            TextView textView = view.findViewById(R.id.distributed_at);
            Intrinsics.checkExpressionValueIsNotNull(textView, "view.distributed_at");
            textView.setText(app.getUploaded_at());

            TextView shortNotes = view.findViewById(R.id.release_notes_short);
            Intrinsics.checkExpressionValueIsNotNull(shortNotes, "view.release_notes_short");
            // Short and full notes get the same text and only the full one's visibility follows
            // expansion; for a release with empty notes both stay empty until a fetch fills the
            // full one.
            shortNotes.setText(app.getRelease_notes());

            TextView fullText = view.findViewById(R.id.release_notes_full);
            Intrinsics.checkExpressionValueIsNotNull(fullText, "view.release_notes_full");
            fullText.setText(app.getRelease_notes());

            // toggles the expanded state of the release row
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ImageView caret;
                    // Expansion state lives on the AppDetail, so it follows the release through
                    // recycling and bind restores it. Expanding hides the action widgets first;
                    // they come back at once when notes exist, or when fetchReleaseDetails
                    // answers.
                    if (!app.isExpanded()) {
                        Button openBtn = view.findViewById(R.id.open_button_prev);
                        Intrinsics.checkExpressionValueIsNotNull(openBtn, "view.open_button_prev");
                        openBtn.setVisibility(View.GONE);

                        ImageView box = view.findViewById(R.id.installed_label_box);
                        Intrinsics.checkExpressionValueIsNotNull(box, "view.installed_label_box");
                        box.setVisibility(View.GONE);

                        TextView label = view.findViewById(R.id.installed_label);
                        Intrinsics.checkExpressionValueIsNotNull(label, "view.installed_label");
                        label.setVisibility(View.GONE);

                        Button installBtn = view.findViewById(R.id.install_button_prev);
                        Intrinsics.checkExpressionValueIsNotNull(installBtn, "view.install_button_prev");
                        installBtn.setVisibility(View.GONE);

                        app.setExpanded(true);

                        final CharSequence releaseNotes = app.getRelease_notes();
                        // Empty notes mark a release whose details were not fetched; a release
                        // whose fetched notes are also empty is fetched again on each expand.
                        if (releaseNotes == null || releaseNotes.length() == 0) {
                            // The numeric id is appended to the detail URL prefix, e.g. prefix
                            // followed by 42 for id 42.
                            final String url = MainActivity.Companion.getReleaseDetailUrl() + app.getId();
                            PreviousReleaseHolder.this.fetchReleaseDetails(url, view);
                        } else {
                            app.setRelease_notes(app.getRelease_notes());

                            ImageView sharePrev2 = view.findViewById(R.id.img_share_prev);
                            Intrinsics.checkExpressionValueIsNotNull(sharePrev2, "view.img_share_prev");
                            sharePrev2.setVisibility(View.VISIBLE);

                            // With notes present the share icon and action widgets come back
                            // immediately, using the same installed, downloaded, not downloaded
                            // order as bind and fetchReleaseDetails.
                            if (app.isInstalled()) {
                                Button openBtn3 = view.findViewById(R.id.open_button_prev);
                                Intrinsics.checkExpressionValueIsNotNull(openBtn3, "view.open_button_prev");
                                openBtn3.setVisibility(View.VISIBLE);

                                ImageView box2 = view.findViewById(R.id.installed_label_box);
                                Intrinsics.checkExpressionValueIsNotNull(box2, "view.installed_label_box");
                                box2.setVisibility(View.VISIBLE);

                                TextView label2 = view.findViewById(R.id.installed_label);
                                Intrinsics.checkExpressionValueIsNotNull(label2, "view.installed_label");
                                label2.setVisibility(View.VISIBLE);
                            } else {
                                final List<e.d.a.d_2> downloadedFile = j_2.a(String.valueOf(app.getId()));

                                final Button button;
                                if (downloadedFile != null && downloadedFile.size() > 0 && downloadedFile.get(0).q().exists()) {
                                    button = view.findViewById(R.id.install_button_prev);
                                    Intrinsics.checkExpressionValueIsNotNull(button, "view.install_button_prev");
                                } else {
                                    button = view.findViewById(R.id.download_button_prev);
                                    Intrinsics.checkExpressionValueIsNotNull(button, "view.download_button_prev");
                                }
                                button.setVisibility(View.VISIBLE);
                            }
                        }

                        // Carets and full notes switch at once, without waiting for a pending
                        // fetch.
                        caret = (ImageView) view.findViewById(R.id.caret_up);
                        Intrinsics.checkExpressionValueIsNotNull(caret, "view.caret_up");
                        caret.setVisibility(View.VISIBLE);

                        caret = (ImageView) view.findViewById(R.id.caret_down);
                        Intrinsics.checkExpressionValueIsNotNull(caret, "view.caret_down");
                        caret.setVisibility(View.GONE);

                        TextView fullText2 = view.findViewById(R.id.release_notes_full);
                        Intrinsics.checkExpressionValueIsNotNull(fullText2, "view.release_notes_full");
                        fullText2.setVisibility(View.VISIBLE);
                    } else {
                        // Collapsing hides the full notes, download, share, open and install,
                        // leaving at most the installed marker.
                        app.setExpanded(false);

                        caret = (ImageView) view.findViewById(R.id.caret_up);
                        Intrinsics.checkExpressionValueIsNotNull(caret, "view.caret_up");
                        caret.setVisibility(View.GONE);

                        caret = (ImageView) view.findViewById(R.id.caret_down);
                        Intrinsics.checkExpressionValueIsNotNull(caret, "view.caret_down");
                        caret.setVisibility(View.VISIBLE);

                        TextView fullText3 = view.findViewById(R.id.release_notes_full);
                        Intrinsics.checkExpressionValueIsNotNull(fullText3, "view.release_notes_full");
                        fullText3.setVisibility(View.GONE);

                        Button downloadBtn = view.findViewById(R.id.download_button_prev);
                        Intrinsics.checkExpressionValueIsNotNull(downloadBtn, "view.download_button_prev");
                        downloadBtn.setVisibility(View.GONE);

                        ImageView sharePrev3 = view.findViewById(R.id.img_share_prev);
                        Intrinsics.checkExpressionValueIsNotNull(sharePrev3, "view.img_share_prev");
                        sharePrev3.setVisibility(View.GONE);

                        if (app.isInstalled()) {
                            ImageView box = view.findViewById(R.id.installed_label_box);
                            Intrinsics.checkExpressionValueIsNotNull(box, "view.installed_label_box");
                            box.setVisibility(View.VISIBLE);

                            TextView label = view.findViewById(R.id.installed_label);
                            Intrinsics.checkExpressionValueIsNotNull(label, "view.installed_label");
                            label.setVisibility(View.VISIBLE);
                        }

                        Button openBtn2 = view.findViewById(R.id.open_button_prev);
                        Intrinsics.checkExpressionValueIsNotNull(openBtn2, "view.open_button_prev");
                        openBtn2.setVisibility(View.GONE);

                        Button installBtn = view.findViewById(R.id.install_button_prev);
                        Intrinsics.checkExpressionValueIsNotNull(installBtn, "view.install_button_prev");
                        installBtn.setVisibility(View.GONE);
                    }
                }
            });

            // Captures the bind parameter, the same release stored in app.
            final ImageView imgShare = (ImageView) view.findViewById(R.id.img_share_prev);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    new AppShareLinkDialog(app).show(PreviousReleaseHolder.this.getFragmentManager(), "AppShareLinkDialog");
                }
            });

            final Button downloadBtn1 = (Button) view.findViewById(R.id.download_button_prev);
            downloadBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Needs a bound release with a download URL, which fetchReleaseDetails may
                    // fill in; otherwise a NullPointerException is thrown.
                    final AppDetail current = PreviousReleaseHolder.this.app;
                    if (current == null || current.getDownload_url() == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    PreviousReleaseHolder.this.startDownload(current.getDownload_url(), view, current.getId());
                }
            });

            final Button installBtn1 = (Button) view.findViewById(R.id.install_button_prev);
            installBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Throws NullPointerException without a download URL, and the Kotlin check
                    // throws when the j_2.b lookup, the same one startDownload uses as its
                    // already-downloaded test, returns null.
                    final AppDetail current = PreviousReleaseHolder.this.app;
                    if (current == null || current.getDownload_url() == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    File apkFile = j_2.b(current.getDownload_url());
                    Intrinsics.checkExpressionValueIsNotNull(apkFile, "Pump.getFileIfSucceed(this.app?.download_url!!)");
                    String apkPath = apkFile.getPath();

                    ApkInstaller.Builder apkInstaller1 = ApkInstaller.INSTANCE.with(view.getContext());
                    Intrinsics.checkExpressionValueIsNotNull(apkPath, "apkPath");
                    apkInstaller1.setApkPath(apkPath);
                    apkInstaller1.install();
                }
            });

            final Button openBtn1 = (Button) view.findViewById(R.id.open_button_prev);

            openBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Same launch logic as the latest row: package name from the bundle
                    // identifier, empty string when it is absent.
                    try {
                        // lets the checked catch clause below compile
                        if (false) {
                            throw (PackageManager.NameNotFoundException) null;
                        }
                        Intrinsics.checkExpressionValueIsNotNull(v, "it");
                        PackageManager packageManager = v.getContext().getPackageManager();
                        final AppDetail current = PreviousReleaseHolder.this.app;
                        String bundleIdentifier;
                        if (current == null || (bundleIdentifier = current.getBundle_identifier()) == null) {
                            bundleIdentifier = "";
                        }
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(bundleIdentifier);
                        v.getContext().startActivity(launchIntent);
                    } catch (PackageManager.NameNotFoundException exception) {
                        final String message = exception.getMessage();
                        Log.e("startApp", message == null ? "boş" : message);
                    }
                }
            });

            if (app.isInstalled()) {
                ImageView box2 = view.findViewById(R.id.installed_label_box);
                Intrinsics.checkExpressionValueIsNotNull(box2, "view.installed_label_box");
                box2.setVisibility(View.VISIBLE);

                TextView label2 = view.findViewById(R.id.installed_label);
                Intrinsics.checkExpressionValueIsNotNull(label2, "view.installed_label");
                label2.setVisibility(View.VISIBLE);
            }

            // Replays the expanded layout for a release that was expanded before this bind,
            // fetching details again if its notes are still empty.
            if (app.isExpanded()) {
                final CharSequence releaseNotes = app.getRelease_notes();
                if (releaseNotes == null || releaseNotes.length() == 0) {
                    final String url = MainActivity.Companion.getReleaseDetailUrl() + app.getId();
                    this.fetchReleaseDetails(url, view);
                } else {
                    app.setRelease_notes(app.getRelease_notes());
                    if (app.isInstalled()) {
                        final Button openBtn2 = view.findViewById(R.id.open_button_prev);
                        Intrinsics.checkExpressionValueIsNotNull(openBtn2, "view.open_button_prev");
                        openBtn2.setVisibility(View.VISIBLE);

                        ImageView box3 = view.findViewById(R.id.installed_label_box);
                        Intrinsics.checkExpressionValueIsNotNull(box3, "view.installed_label_box");
                        box3.setVisibility(View.VISIBLE);

                        TextView label3 = view.findViewById(R.id.installed_label);
                        Intrinsics.checkExpressionValueIsNotNull(label3, "view.installed_label");
                        label3.setVisibility(View.VISIBLE);
                    } else {
                        final List<e.d.a.d_2> downloadedFile = j_2.a(String.valueOf(app.getId()));

                        final Button button;
                        if (downloadedFile != null && downloadedFile.size() > 0 &&
                                downloadedFile.get(0).q().exists()) {
                            button = view.findViewById(R.id.install_button_prev);
                            Intrinsics.checkExpressionValueIsNotNull(button, "view.install_button_prev");
                        } else {
                            button = view.findViewById(R.id.download_button_prev);
                            Intrinsics.checkExpressionValueIsNotNull(button, "view.download_button_prev");
                        }

                        button.setVisibility(View.VISIBLE);
                    }
                }

                // Unlike the tap handler, which waits for the fetch, bind shows the share icon
                // right away for an expanded row.
                ImageView caretUp = view.findViewById(R.id.caret_up);
                Intrinsics.checkExpressionValueIsNotNull(caretUp, "view.caret_up");
                caretUp.setVisibility(View.VISIBLE);

                ImageView caretDown = view.findViewById(R.id.caret_down);
                Intrinsics.checkExpressionValueIsNotNull(caretDown, "view.caret_down");
                caretDown.setVisibility(View.GONE);

                TextView fullText2 = view.findViewById(R.id.release_notes_full);
                Intrinsics.checkExpressionValueIsNotNull(fullText2, "view.release_notes_full");
                fullText2.setVisibility(View.VISIBLE);

                ImageView sharePrev2 = view.findViewById(R.id.img_share_prev);
                Intrinsics.checkExpressionValueIsNotNull(sharePrev2, "view.img_share_prev");
                sharePrev2.setVisibility(View.VISIBLE);
            } else {
                ImageView caretUp = view.findViewById(R.id.caret_up);
                Intrinsics.checkExpressionValueIsNotNull(caretUp, "view.caret_up");
                caretUp.setVisibility(View.GONE);

                ImageView caretDown = view.findViewById(R.id.caret_down);
                Intrinsics.checkExpressionValueIsNotNull(caretDown, "view.caret_down");
                caretDown.setVisibility(View.VISIBLE);

                TextView fullText2 = view.findViewById(R.id.release_notes_full);
                Intrinsics.checkExpressionValueIsNotNull(fullText2, "view.release_notes_full");
                fullText2.setVisibility(View.GONE);

                Button downloadBtn = view.findViewById(R.id.download_button_prev);
                Intrinsics.checkExpressionValueIsNotNull(downloadBtn, "view.download_button_prev");
                downloadBtn.setVisibility(View.GONE);
            }
        }

        /**
         * Same flow as the latest row's startDownload, using the previous-row widget ids and a
         * PreviousDownloadCallback bound to this row view.
         */
        public final void startDownload(final String downloadUrl, final View view, final int appId) {
            Intrinsics.checkParameterIsNotNull(downloadUrl, "downloadUrl");
            Intrinsics.checkParameterIsNotNull(view, "view");

            // already downloaded
            if (j_2.b(downloadUrl) != null) {
                return;
            }

            final TextView downloadLabel = view.findViewById(R.id.downloading_label);
            Intrinsics.checkExpressionValueIsNotNull(downloadLabel, "view.downloading_label");
            downloadLabel.setVisibility(View.VISIBLE);

            final ProgressBar progressBar = view.findViewById(R.id.app_download_spinner);
            Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.app_download_spinner");
            progressBar.setVisibility(View.VISIBLE);

            final Button downloadBtn = view.findViewById(R.id.download_button_prev);
            Intrinsics.checkExpressionValueIsNotNull(downloadBtn, "view.download_button_prev");
            downloadBtn.setVisibility(View.GONE);

            // The appId string is the key that bind and fetchReleaseDetails later pass to j_2.a.
            final g_2.b builder = j_2.c(downloadUrl);
            builder.e(String.valueOf(appId));
            builder.b(new PreviousDownloadCallback(view));
            builder.a(true);
            builder.f(3);
            builder.c(3, 200);
            builder.d();
        }

        @Override
        public void onClick(View v) {
            Intrinsics.checkParameterIsNotNull(v, "v");
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            Context context = itemView.getContext();
            Intent intent = new Intent(context, AppReleaseDetailActivity.class);
            intent.putExtra(APP_RELEASE_EXTRA, new Gson().toJson(app));
            context.startActivity(intent);
        }
    }

    public final void onReleaseChanged(AppReleaseDetail release) {
    }

    // the first row shows the latest release, the others previous ones
    @Override
    public int getItemViewType(int position) {
        // Both onCreateViewHolder and onBindViewHolder switch on these two values.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The cast matches because onCreateViewHolder builds a LatestReleaseHolder only for type
        // 1; any other type would bind nothing, though getItemViewType returns only 1 or 2.
        Object app = this.apps.get(position);
        Intrinsics.checkExpressionValueIsNotNull(app, "apps[position]");
        AppDetail appDetail = (AppDetail) app;
        switch (this.getItemViewType(position)) {
            case 1:
                ((LatestReleaseHolder) holder).bind(appDetail);
                break;
            case 2:
                ((PreviousReleaseHolder) holder).bind(appDetail);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        RecyclerView.ViewHolder holder;

        View view;
        switch (viewType) {
            case 1:
                // Older-release count for the header: size minus one, floored at 0, so three
                // releases give 2 and one release gives 0.
                view = AppUtils.inflate(parent, R.layout.item_latest_release, false);
                holder =
                        new LatestReleaseHolder(view, apps.size() > 1 ? apps.size() - 1 : 0, this.fragmentManager);
                break;
            case 2:
                view = AppUtils.inflate(parent, R.layout.item_previous_release, false);
                holder = new PreviousReleaseHolder(view, this.fragmentManager);
                break;
            // Unknown types fall back to a previous-release row.
            default:
                view = AppUtils.inflate(parent, R.layout.item_previous_release, false);
                holder = new PreviousReleaseHolder(view, this.fragmentManager);
        }

        return holder;
    }

    /**
     * Both arguments must be non-null or the Kotlin checks throw; the list is stored as the same
     * reference, not copied.
     */
    public ReleaseAdapter(ArrayList<AppDetail> apps, FragmentManager fragmentManager) {
        Intrinsics.checkParameterIsNotNull(apps, "apps");
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");

        this.apps = apps;
        this.fragmentManager = fragmentManager;
    }
}
