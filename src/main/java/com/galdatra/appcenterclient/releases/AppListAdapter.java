/*
 * Binds a list of Apps to rows that show the icon, the display name and the OS. A tapped row turns
 * its app into Gson JSON and starts AppDetailActivity with it under "APP_KEY". The list is held by
 * reference, so whoever changes it must notify the adapter.
 */
package com.galdatra.appcenterclient.releases;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdatra.appcenterclient.AppUtils;
import com.galdatra.appcenterclient.R;
import com.galdatra.appcenterclient.AppDetailActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import com.galdatra.appcenterclient.models.Apps;

/**
 * Adapter for the app list
 */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private final ArrayList<Apps> apps;

    public AppListAdapter(@NotNull ArrayList<Apps> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(@NotNull AppViewHolder holder, int position) {
        Apps app = apps.get(position);
        holder.bind(app);
    }

    @NotNull
    @Override
    public AppViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = AppUtils.inflate(parent, R.layout.item_app_list, false);
        return new AppViewHolder(view);
    }

    /**
     * View holder for an app list item; a click opens the release list of the app
     */
    public static final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The same key string that AppDetailFragment reads from its arguments.
         */
        private static final String EXTRA_KEY = "APP_KEY";

        private View rootView;
        /**
         * Set by bind and read by onClick, so a recycled holder sends the app it was last bound
         * to.
         */
        private Apps app;

        public AppViewHolder(@NotNull View v) {
            super(v);
            rootView = v;
            v.setOnClickListener(this);
        }

        public final void bind(@NotNull Apps app) {
            this.app = app;

            // Picasso loads the icon asynchronously into the row's image view.
            Picasso.get().load(app.getIcon_url()).into((ImageView) rootView.findViewById(R.id.app_icon));
            TextView appName = (TextView) rootView.findViewById(R.id.txt_app_name);
            appName.setText(app.getDisplay_name());
            TextView appPlatform = (TextView) rootView.findViewById(R.id.txt_app_platform);
            appPlatform.setText(app.getOs());
        }

        @Override
        public void onClick(@NotNull View v) {
            Context context = this.itemView.getContext();
            Intent show = new Intent(context, AppDetailActivity.class);
            // The app travels as a JSON string, so the receiving screen has to parse it back into
            // an Apps object with Gson.
            show.putExtra(EXTRA_KEY, new Gson().toJson(app));
            context.startActivity(show);
        }
    }
}
