// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Static facade of the downloader. */
public class j_2 {

    private static final int MAX_REDIRECTS = 8;
    private static final Map<String, d_2> RECORDS = new ConcurrentHashMap<>();
    private static final Object LOCK = new Object();

    private static ExecutorService executor;   // guarded by LOCK
    private static int executorSize;           // guarded by LOCK
    private static Handler mainHandler;        // guarded by LOCK

    private j_2() {
    }

    /** One execution of a download; its own cancel flag so a stopped run can't disturb a later one. */
    static final class Run {
        volatile boolean cancelled;
        volatile HttpURLConnection connection;
        volatile Future<?> future;
    }

    /** A new download request builder for the url. */
    public static g_2.b c(String url) {
        return new g_2.b(url);
    }

    /** The finished file of that URL if it exists on disk, else null. */
    public static File b(String url) {
        if (url == null) {
            return null;
        }
        d_2 record = RECORDS.get(url);
        if (record != null) {
            if (record.state == d_2.RUNNING) {
                return null;
            }
            File file = record.file;
            if (record.state == d_2.SUCCEEDED && file.isFile()) {
                return file;
            }
        }
        File file = targetFile(url);
        return file.isFile() ? file : null;
    }

    /** The download records with that tag (possibly empty). */
    public static List<d_2> a(String tag) {
        List<d_2> result = new ArrayList<>();
        for (d_2 record : RECORDS.values()) {
            if (tag == null ? record.tag == null : tag.equals(record.tag)) {
                result.add(record);
            }
        }
        return result;
    }

    /** Stops that URL's running download. */
    public static void g(String url) {
        if (url == null) {
            return;
        }
        d_2 record = RECORDS.get(url);
        if (record != null) {
            cancel(record);
        }
    }

    /** Shuts down: stops running downloads and the executor (recreated on next use). */
    public static void e() {
        for (d_2 record : RECORDS.values()) {
            cancel(record);
        }
        synchronized (LOCK) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    // ---- package internals -------------------------------------------------

    static void setMaxRunning(int max) {
        synchronized (LOCK) {
            c_2.maxRunning = max;
            if (executor != null && executorSize != max) {
                executor.shutdown();   // running downloads finish; new ones use the new pool
                executor = null;
            }
        }
    }

    static void submit(g_2 request) {
        final String url = request.url;
        synchronized (LOCK) {
            d_2 record = RECORDS.get(url);
            if (record == null) {
                record = new d_2(url, targetFile(url));
                RECORDS.put(url, record);
            }
            if (request.tag != null) {
                record.tag = request.tag;
            }
            record.listener = request.listener;
            if (record.state == d_2.RUNNING) {
                return;   // already downloading; the new listener gets the reports
            }
            if (!request.force && url != null) {
                File done = b(url);
                if (done != null) {
                    record.file = done;
                    record.state = d_2.SUCCEEDED;
                    postSuccess(record.listener, new e_2(url, done));
                    return;
                }
            }
            record.file = targetFile(url);
            record.state = d_2.RUNNING;
            final d_2 r = record;
            final Run run = new Run();
            record.run = run;
            run.future = executor().submit(() -> execute(r, run, request));
        }
    }

    // ---- worker ------------------------------------------------------------

    private static void execute(d_2 record, Run run, g_2 request) {
        int attempts = 1 + request.retries;
        for (int attempt = 0; attempt < attempts && !run.cancelled; attempt++) {
            if (attempt > 0 && request.retryDelayMs > 0) {
                try {
                    Thread.sleep(request.retryDelayMs);
                } catch (InterruptedException e) {
                    break;
                }
            }
            try {
                fetch(record, run);
                synchronized (LOCK) {
                    if (record.run != run || run.cancelled) {
                        return;
                    }
                    record.state = d_2.SUCCEEDED;
                    record.run = null;
                }
                postSuccess(record.listener, new e_2(record.url, record.file));
                return;
            } catch (Exception e) {
                // retry
            } finally {
                run.connection = null;
            }
        }
        synchronized (LOCK) {
            if (record.run != run || run.cancelled) {
                return;   // stopped on purpose, or replaced: no failure report
            }
            record.state = d_2.FAILED;
            record.run = null;
        }
        final e.d.a.s.a listener = record.listener;
        final e_2 info = new e_2(record.url, record.file);
        if (listener != null) {
            post(() -> {
                listener.setDownloadInfo(info);
                listener.g();
            });
        }
    }

    private static void fetch(d_2 record, Run run) throws IOException {
        if (record.url == null) {
            throw new IOException("no url");
        }
        URL url = new URL(record.url);
        HttpURLConnection conn = null;
        for (int hop = 0; ; hop++) {
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            run.connection = conn;
            if (run.cancelled) {
                conn.disconnect();
                throw new IOException("cancelled");
            }
            int code = conn.getResponseCode();
            if (code >= 300 && code < 400 && code != 304) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (location == null || hop >= MAX_REDIRECTS) {
                    throw new IOException("bad redirect");
                }
                url = new URL(url, location);
                continue;
            }
            if (code < 200 || code >= 300) {
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            break;
        }

        File target = record.file;
        File dir = target.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        File temp;
        try {
            temp = File.createTempFile(target.getName(), ".part", dir);
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
        long total = conn.getContentLengthLong();
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = conn.getInputStream();
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (run.cancelled || Thread.currentThread().isInterrupted()) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    int percent = (int) Math.min(100, done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        if (!run.cancelled) {
                            postProgress(record.listener, record, percent);
                        }
                    }
                }
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
        if (total > 0 && done != total) {
            temp.delete();
            throw new IOException("incomplete download");
        }
        if (run.cancelled) {
            temp.delete();
            throw new IOException("cancelled");
        }
        target.delete();
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("rename failed");
        }
    }

    private static void cancel(d_2 record) {
        Run run;
        synchronized (LOCK) {
            run = record.run;
            if (run == null) {
                return;
            }
            run.cancelled = true;
            record.run = null;
            if (record.state == d_2.RUNNING) {
                record.state = d_2.CANCELLED;
            }
        }
        HttpURLConnection conn = run.connection;
        if (conn != null) {
            conn.disconnect();
        }
        Future<?> future = run.future;
        if (future != null) {
            future.cancel(true);
        }
    }

    // ---- helpers -------------------------------------------------------------

    private static ExecutorService executor() {
        synchronized (LOCK) {
            if (executor == null || executor.isShutdown()) {
                executorSize = Math.max(1, c_2.maxRunning);
                executor = Executors.newFixedThreadPool(executorSize, r -> {
                    Thread t = new Thread(r, "download");
                    t.setDaemon(true);
                    return t;
                });
            }
            return executor;
        }
    }

    private static void postProgress(final e.d.a.s.a listener, d_2 record, final int percent) {
        if (listener == null) {
            return;
        }
        final e_2 info = new e_2(record.url, record.file);
        post(() -> {
            listener.setDownloadInfo(info);
            listener.h(percent);
        });
    }

    private static void postSuccess(final e.d.a.s.a listener, final e_2 info) {
        if (listener == null) {
            return;
        }
        post(() -> {
            listener.setDownloadInfo(info);
            listener.i();
        });
    }

    private static void post(Runnable runnable) {
        Handler handler;
        synchronized (LOCK) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainHandler;
        }
        handler.post(runnable);
    }

    /** Final file for a URL: last path segment, prefixed by a hash of the URL. */
    static File targetFile(String url) {
        String name = "download";
        if (url != null) {
            String path = url;
            int cut = path.indexOf('?');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            cut = path.indexOf('#');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            int slash = path.lastIndexOf('/');
            String last = slash >= 0 ? path.substring(slash + 1) : path;
            last = last.replaceAll("[^A-Za-z0-9._-]", "_");
            if (!last.isEmpty() && !last.contains(":")) {
                name = last;
            }
        }
        return new File(c_2.dir(), hash(url) + "_" + name);
    }

    private static String hash(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(url).hashCode());
        }
    }
}
