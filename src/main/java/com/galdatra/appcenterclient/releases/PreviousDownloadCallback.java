/*
 * Updates the download widgets of one previous-release row from the overrides of g, h and i, all
 * through the row view given to the constructor. g shows a failure toast, h replaces the spinner
 * with a determinate bar set to the given value, and i hides the spinner, bar and label, shows
 * install_button_prev and passes the string from d().g() to ApkInstaller as the APK path.
 * PreviousReleaseHolder.startDownload creates it for its own row.
 */
package com.galdatra.appcenterclient.releases;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdatra.appcenterclient.R;
import com.galdatra.appcenterclient.utils.ApkInstaller;

import e.d.a.e_2;
import e.d.a.s.a;

import kotlin.jvm.internal.Intrinsics;

public final class PreviousDownloadCallback extends a {

    /**
     * The previous-release row that started the download; the unsuffixed widget ids resolve inside
     * it, so other rows are never touched.
     */
    final View view;

    @Override
    public void g() {
        Toast.makeText(view.getContext(), "Download failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void h(final int progress) {
        // Replaces the spinner that startDownload showed with the determinate bar; after the first
        // call these visibility changes have no further effect.
        final ProgressBar spinner = view.findViewById(R.id.app_download_spinner);
        Intrinsics.checkExpressionValueIsNotNull(spinner, "view.app_download_spinner");
        spinner.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.appDownloadProgressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.appDownloadProgressBar");
        progressBar.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) view.findViewById(R.id.appDownloadProgressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.appDownloadProgressBar");
        progressBar.setProgress(progress);
    }

    @Override
    public void i() {
        // Leaves only the install button, matching what bind shows for a release whose downloaded
        // file exists.
        final ProgressBar spinner = view.findViewById(R.id.app_download_spinner);
        Intrinsics.checkExpressionValueIsNotNull(spinner, "view.app_download_spinner");
        spinner.setVisibility(View.GONE);

        final ProgressBar progressBar = view.findViewById(R.id.appDownloadProgressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.appDownloadProgressBar");
        progressBar.setVisibility(View.GONE);

        final TextView downloadingLabel = view.findViewById(R.id.downloading_label);
        Intrinsics.checkExpressionValueIsNotNull(downloadingLabel, "view.downloading_label");
        downloadingLabel.setVisibility(View.GONE);

        final Button installBtn = view.findViewById(R.id.install_button_prev);
        Intrinsics.checkExpressionValueIsNotNull(installBtn, "view.install_button_prev");
        installBtn.setVisibility(View.VISIBLE);

        // Installation begins right away; the Kotlin checks throw if d() or its g() result is
        // null.
        final e_2 downloadInfo = d();
        Intrinsics.checkExpressionValueIsNotNull(downloadInfo, "downloadInfo");
        String apkPath = downloadInfo.g();
        final ApkInstaller.Builder apkInstaller = ApkInstaller.INSTANCE.with(view.getContext());
        Intrinsics.checkExpressionValueIsNotNull(apkPath, "apkPath");
        apkInstaller.setApkPath(apkPath);
        apkInstaller.install();

        Toast.makeText(view.getContext(), "Download Finished", Toast.LENGTH_SHORT).show();
    }

    PreviousDownloadCallback(final View view) {
        this.view = view;
    }
}
