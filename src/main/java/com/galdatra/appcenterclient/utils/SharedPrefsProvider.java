package com.galdatra.appcenterclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;

public final class SharedPrefsProvider {

    private final SharedPreferences preferences;

    public SharedPrefsProvider(@NotNull Context context) {
        preferences = context.getSharedPreferences("appcenter_client", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
