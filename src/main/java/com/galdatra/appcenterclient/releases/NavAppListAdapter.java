/*
 * Binds Apps to rows that show the icon, the name, the release type and the OS. On a tap, the
 * holder puts the app as Gson JSON into a Bundle under "APP_KEY" and navigates to
 * appDetailFragment, where AppDetailFragment reads it back. The NavController is given to each
 * holder when it is created, so all rows navigate with the same controller.
 */
package com.galdatra.appcenterclient.releases;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.galdatra.appcenterclient.AppUtils;
import com.galdatra.appcenterclient.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import com.galdatra.appcenterclient.models.Apps;

/**
 * Adapter for the app list; a click navigates to the app detail screen
 */
public final class NavAppListAdapter extends RecyclerView.Adapter<NavAppListAdapter.NavAppViewHolder> {

    private final ArrayList<Apps> apps;
    /**
     * Handed to every holder in onCreateViewHolder, so it must belong to the graph that contains
     * appDetailFragment.
     */
    private final NavController navController;

    public NavAppListAdapter(@NotNull ArrayList<Apps> apps, @NotNull NavController navController) {
        this.apps = apps;
        this.navController = navController;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(@NotNull NavAppViewHolder holder, int position) {
        Apps app = apps.get(position);
        holder.bind(app);
    }

    @NotNull
    @Override
    public NavAppViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = AppUtils.inflate(parent, R.layout.item_app_list_new, false);
        return new NavAppViewHolder(view, navController);
    }

    /**
     * View holder for an app list item
     */
    public static final class NavAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private static final String EXTRA_KEY = "APP_KEY";

        private final NavController navController;
        private View rootView;
        /**
         * Set by bind and read by onClick, so a recycled holder navigates with the app it was last
         * bound to.
         */
        private Apps app;

        public NavAppViewHolder(@NotNull View v, @NotNull NavController navController) {
            super(v);
            this.navController = navController;
            rootView = v;
            v.setOnClickListener(this);
        }

        public final void bind(@NotNull Apps app) {
            this.app = app;

            Picasso.get().load(app.getIcon_url()).into((AppCompatImageView) rootView.findViewById(R.id.app_icon));
            TextView appName = (TextView) rootView.findViewById(R.id.app_name);
            appName.setText(app.getDisplay_name());
            TextView appReleaseCount = (TextView) rootView.findViewById(R.id.releases_count);
            // The view with id releases_count shows the app's release type string.
            appReleaseCount.setText(app.getRelease_type());
            TextView os = (TextView) rootView.findViewById(R.id.app_os);
            os.setText(app.getOs());
        }

        @Override
        public void onClick(@NotNull View v) {
            Bundle show = new Bundle();
            // The key must match what AppDetailFragment reads, or that fragment gets a null
            // argument.
            show.putString(EXTRA_KEY, new Gson().toJson(app));
            navController.navigate(R.id.appDetailFragment, show);
        }
    }
}
