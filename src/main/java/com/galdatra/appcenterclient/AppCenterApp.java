/*
 * On app start, passes this Application and an app key string to e.b.a.c.
 */
package com.galdatra.appcenterclient;

import android.app.Application;

public final class AppCenterApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        e.b.a.c(this, "YOUR_APP_KEY");
    }
}
