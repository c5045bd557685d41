// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

import android.content.Context;

import java.io.File;

/** The downloader's settings. */
public class c_2 {

    private static File downloadDir;
    static int maxRunning = 3;

    private c_2() {
    }

    public static b b(Context context) {
        return new b(context);
    }

    /** Where downloads go: the set folder, else the temp dir. */
    static synchronized File dir() {
        File dir = downloadDir != null ? downloadDir : new File(System.getProperty("java.io.tmpdir"));
        dir.mkdirs();
        return dir;
    }

    public static class b {
        private final Context context;
        private int maxRunning = c_2.maxRunning;

        b(Context context) {
            this.context = context;
        }

        /** How many downloads run at once. */
        public b b(int maxRunning) {
            this.maxRunning = maxRunning;
            return this;
        }

        /** Downloads go to the context's cache dir from now on. */
        public void a() {
            synchronized (c_2.class) {
                downloadDir = new File(context.getCacheDir(), "downloads");
                c_2.maxRunning = maxRunning;
            }
        }
    }
}
