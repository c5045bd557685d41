// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

import android.content.Context;

import java.io.File;

/** Download configuration. */
public class c_2 {

    static volatile File downloadDir;
    static volatile int maxRunning = 3;

    private c_2() {
    }

    /** A config builder for the given context. */
    public static b b(Context context) {
        return new b(context);
    }

    /** Directory downloads go to: the configured cache subfolder, else java.io.tmpdir. */
    static File dir() {
        File dir = downloadDir;
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        dir.mkdirs();
        return dir;
    }

    /** Config builder. */
    public static class b {
        private final Context context;
        private int maxRunning = c_2.maxRunning;

        b(Context context) {
            this.context = context;
        }

        /** Max number of concurrent downloads. */
        public b b(int maxRunning) {
            this.maxRunning = Math.max(1, maxRunning);
            return this;
        }

        /** Applies this configuration. */
        public void a() {
            File cache = context != null ? context.getCacheDir() : null;
            if (cache != null) {
                File dir = new File(cache, "downloads");
                dir.mkdirs();
                downloadDir = dir;
            }
            j_2.setMaxRunning(maxRunning);
        }
    }
}
