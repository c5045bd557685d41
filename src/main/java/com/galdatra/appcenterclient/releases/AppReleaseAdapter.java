/*
 * Binds AppDetail releases to rows whose title is the release id and whose subtitle is
 * "short_version (version)", for example "1.2.0 (42)". A tapped row puts its release as Gson JSON
 * under "APP_RELEASE_KEY" and starts AppReleaseDetailActivity. The list is held by reference and
 * is not copied.
 */
package com.galdatra.appcenterclient.releases;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdatra.appcenterclient.AppReleaseDetailActivity;
import com.galdatra.appcenterclient.AppUtils;
import com.galdatra.appcenterclient.R;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import com.galdatra.appcenterclient.models.AppDetail;

/**
 * Adapter for release list
 */
public final class AppReleaseAdapter extends RecyclerView.Adapter<AppReleaseAdapter.ReleaseViewHolder> {

    private final ArrayList<AppDetail> apps;

    public AppReleaseAdapter(@NotNull ArrayList<AppDetail> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(@NotNull ReleaseViewHolder holder, int position) {
        AppDetail app = apps.get(position);
        holder.bind(app);
    }

    @NotNull
    @Override
    public ReleaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = AppUtils.inflate(parent, R.layout.item_app_releases, false);
        return new ReleaseViewHolder(view);
    }

    /**
     * View holder class for release list
     */
    public static final class ReleaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private static final String EXTRA_RELEASE_KEY = "APP_RELEASE_KEY";

        private View rootView;
        /**
         * Set by bind and read by onClick, so a recycled holder opens the release it was last
         * bound to.
         */
        private AppDetail release;

        public ReleaseViewHolder(@NotNull View v) {
            super(v);
            rootView = v;
            v.setOnClickListener(this);
        }

        public final void bind(@NotNull AppDetail app) {
            this.release = app;

            TextView appName = (TextView) rootView.findViewById(R.id.txt_app_name);
            // String.valueOf turns the id into text; passing a number straight to setText would be
            // taken as a resource id.
            appName.setText(String.valueOf(app.getId()));
            TextView appPlatform = (TextView) rootView.findViewById(R.id.txt_app_platform);
            // For example, short version "1.2.0" and version 42 show as "1.2.0 (42)".
            appPlatform.setText(app.getShort_version() + " (" + app.getVersion() + ")");
        }

        @Override
        public void onClick(@NotNull View v) {
            Context context = this.itemView.getContext();
            Intent show = new Intent(context, AppReleaseDetailActivity.class);
            // The whole release, including any notes or download URL already filled in, is sent as
            // JSON.
            show.putExtra(EXTRA_RELEASE_KEY, new Gson().toJson(release));
            context.startActivity(show);
        }
    }
}
