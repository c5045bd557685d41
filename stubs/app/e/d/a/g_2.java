// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

/** A download request; built with {@link b}. */
public class g_2 {

    final String url;
    final String tag;
    final e.d.a.s.a listener;
    final boolean force;
    final int threads;
    final int retries;
    final int retryDelayMs;

    private g_2(b builder) {
        this.url = builder.url;
        this.tag = builder.tag;
        this.listener = builder.listener;
        this.force = builder.force;
        this.threads = builder.threads;
        this.retries = builder.retries;
        this.retryDelayMs = builder.retryDelayMs;
    }

    /** Builder of a download request. */
    public static class b {
        private final String url;
        private String tag;
        private e.d.a.s.a listener;
        private boolean force;
        private int threads = 1;
        private int retries;
        private int retryDelayMs;

        b(String url) {
            this.url = url;
        }

        /** Sets the tag. */
        public b e(String tag) {
            this.tag = tag;
            return this;
        }

        /** Sets the listener. */
        public b b(e.d.a.s.a listener) {
            this.listener = listener;
            return this;
        }

        /** Re-download even if already downloaded. */
        public b a(boolean force) {
            this.force = force;
            return this;
        }

        /** Thread count hint (stored only; one connection per download). */
        public b f(int threads) {
            this.threads = Math.max(1, threads);
            return this;
        }

        /** Retry count and delay between tries in milliseconds. */
        public b c(int retries, int delayMs) {
            this.retries = Math.max(0, retries);
            this.retryDelayMs = Math.max(0, delayMs);
            return this;
        }

        /** Submits the download; it runs on a background thread. */
        public void d() {
            j_2.submit(new g_2(this));
        }
    }
}
