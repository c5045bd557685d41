package com.galdatra.appcenterclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.jetbrains.annotations.NotNull;

import com.galdatra.appcenterclient.models.AppDetail;

/**
 * Shows a release's download link and shares it.
 */
public final class AppShareLinkDialog extends DialogFragment {

    private final AppDetail release;

    public AppShareLinkDialog(@NotNull AppDetail release) {
        this.release = release;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_link, container, false);
        ((TextView) view.findViewById(R.id.share_link_text)).setText(release.getDownload_url());
        view.findViewById(R.id.share_link_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, release.getApp_display_name() + " - Sharing Download URL")
                        .putExtra(Intent.EXTRA_TEXT, "App Download Url:\n\n" + release.getDownload_url());
                startActivity(Intent.createChooser(sendIntent, "Share URL"));
            }
        });
        return view;
    }
}
