// Stand-in, written for this project, for an analytics SDK the app calls under
// an obfuscated name (not the original SDK). It only keeps what it is given;
// it does no network work.
package e.b;

import android.app.Application;

public class a {

    public static Application application;
    public static String appKey;

    private a() {
    }

    /** "Starts" analytics: stores the application and key. */
    public static void c(Application app, String key) {
        application = app;
        appKey = key;
    }
}
