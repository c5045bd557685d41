/*
 * TypeToken subclass that captures List<? extends AppDetail> so Gson can parse release lists.
 */
package com.galdatra.appcenterclient;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import com.galdatra.appcenterclient.models.AppDetail;

public final class AppDetailListToken extends TypeToken<List<? extends AppDetail>> {
    AppDetailListToken() {
        super();
    }
}
