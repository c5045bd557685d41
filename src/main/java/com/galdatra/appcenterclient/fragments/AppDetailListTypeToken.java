package com.galdatra.appcenterclient.fragments;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import com.galdatra.appcenterclient.models.AppDetail;

/**
 * Gson type token for a list of releases
 */
public final class AppDetailListTypeToken extends TypeToken<List<? extends AppDetail>> {
    /**
     * The subclass keeps the generic list type at runtime, so Gson can parse the list.
     */
    AppDetailListTypeToken() {
    }
}
