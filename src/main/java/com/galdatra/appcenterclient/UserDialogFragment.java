package com.galdatra.appcenterclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galdatra.appcenterclient.utils.ImageTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.jetbrains.annotations.NotNull;

import com.galdatra.appcenterclient.models.User;

/**
 * Shows the signed-in user: avatar, display name and email.
 */
public final class UserDialogFragment extends DialogFragment {

    private final User user;

    public UserDialogFragment(@NotNull User user) {
        this.user = user;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user, container, false);
        ((TextView) view.findViewById(R.id.dialog_user_name)).setText(user.getDisplay_name());
        ((TextView) view.findViewById(R.id.dialog_user_email)).setText(user.getEmail());
        if (user.getAvatar_url().length() > 0) {
            RequestCreator avatarRequest = Picasso.get().load(user.getAvatar_url());
            avatarRequest.transform(new ImageTransform());
            avatarRequest.into((ImageView) view.findViewById(R.id.dialog_user_avatar));
        }
        return view;
    }
}
