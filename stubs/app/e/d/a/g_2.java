// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

/** Download requests. */
public class g_2 {

    private g_2() {
    }

    /** A download request, submitted by d(). */
    public static class b {
        final String url;
        String tag;
        e.d.a.s.a listener;
        boolean force;
        int retries;
        int delayMs;

        b(String url) {
            this.url = url;
        }

        /** Tags the download. */
        public b e(String tag) {
            this.tag = tag;
            return this;
        }

        public b b(e.d.a.s.a listener) {
            this.listener = listener;
            return this;
        }

        /** Downloads again even when the file is there. */
        public b a(boolean force) {
            this.force = force;
            return this;
        }

        /** Threads per download: one connection is used. */
        public b f(int threads) {
            return this;
        }

        /** Tries again this many times, after a pause. */
        public b c(int retries, int delayMs) {
            this.retries = retries;
            this.delayMs = delayMs;
            return this;
        }

        public void d() {
            j_2.submit(this);
        }
    }
}
