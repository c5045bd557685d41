package com.galdatra.appcenterclient.releases;

import android.util.Log;

import e.a.a.p;
import e.a.a.u;

import g.u.d.i_2;

public final class ReleaseErrorListener implements p.a {

    @Override
    public void a(u error) {
        i_2.c(error, "error");
        Log.i("Deneme", "Error :" + error);
    }

    ReleaseErrorListener() {
    }
}
