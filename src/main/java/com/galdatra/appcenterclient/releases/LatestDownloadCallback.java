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

import g.u.d.i_2;

public final class LatestDownloadCallback extends a {

    final View view;

    @Override
    public void g() {
        Toast.makeText(view.getContext(), (CharSequence)"Download failed", 0).show();
    }

    @Override
    public void h(final int progress) {
        final ProgressBar spinner = view.findViewById(R.id.app_download_spinner_latest);
        i_2.b(spinner, "view.app_download_spinner_latest");
        spinner.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.appDownloadProgressBarLatest);
        i_2.b(progressBar, "view.appDownloadProgressBarLatest");
        progressBar.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) view.findViewById(R.id.appDownloadProgressBarLatest);
        i_2.b(progressBar, "view.appDownloadProgressBarLatest");
        progressBar.setProgress(progress);
    }

    @Override
    public void i() {
        final ProgressBar spinner = view.findViewById(R.id.app_download_spinner_latest);
        i_2.b(spinner, "view.app_download_spinner_latest");
        spinner.setVisibility(View.GONE);

        final ProgressBar progressBar = view.findViewById(R.id.appDownloadProgressBarLatest);
        i_2.b(progressBar, "view.appDownloadProgressBarLatest");
        progressBar.setVisibility(View.GONE);

        final TextView downloadingLabel = view.findViewById(R.id.downloading_label_latest);
        i_2.b(downloadingLabel, "view.downloading_label_latest");
        downloadingLabel.setVisibility(View.GONE);

        final Button installBtn = view.findViewById(R.id.install_button);
        i_2.b(installBtn, "view.install_button");
        installBtn.setVisibility(View.VISIBLE);

        final e_2 downloadInfo = d();
        i_2.b(downloadInfo, "downloadInfo");
        String apkPath = downloadInfo.g();
        final ApkInstaller.Builder apkInstaller = ApkInstaller.INSTANCE.with(view.getContext());
        i_2.b(apkPath, "apkPath");
        apkInstaller.setApkPath(apkPath);
        apkInstaller.install();

        Toast.makeText(view.getContext(), (CharSequence)"Download Finished", 0).show();
    }

    LatestDownloadCallback(final View view) {
        this.view = view;
    }
}
