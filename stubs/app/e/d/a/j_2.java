// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The downloader: one record per URL; files are fetched on background threads, listeners hear on the main thread. */
public class j_2 {

    private static final Map<String, d_2> RECORDS = new ConcurrentHashMap<>();
    private static ExecutorService executor;

    private j_2() {
    }

    /** A new download request for the url. */
    public static g_2.b c(String url) {
        return new g_2.b(url);
    }

    /** The finished file of that URL, else null. */
    public static File b(String url) {
        d_2 record = RECORDS.get(url);
        return record != null && record.done && record.file.isFile() ? record.file : null;
    }

    /** The downloads with that tag. */
    public static List<d_2> a(String tag) {
        List<d_2> result = new ArrayList<>();
        for (d_2 record : RECORDS.values()) {
            if (tag.equals(record.tag)) {
                result.add(record);
            }
        }
        return result;
    }

    /** Stops that URL's download; its listener hears nothing more. */
    public static void g(String url) {
        d_2 record = RECORDS.get(url);
        if (record != null) {
            record.run = null;
        }
    }

    /** Stops every download and the threads (made again on the next download). */
    public static synchronized void e() {
        for (d_2 record : RECORDS.values()) {
            record.run = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    static synchronized void submit(g_2.b request) {
        d_2 record = RECORDS.computeIfAbsent(request.url,
                url -> new d_2(new File(c_2.dir(), Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment())));
        if (request.tag != null) {
            record.tag = request.tag;
        }
        record.listener = request.listener;
        if (record.run != null) {
            return; // already downloading: the new listener hears the rest
        }
        if (!request.force && b(request.url) != null) {
            report(record, -1);
            return;
        }
        Object run = new Object();
        record.run = run;
        record.done = false;
        if (executor == null) {
            executor = Executors.newFixedThreadPool(c_2.maxRunning, task -> {
                Thread thread = new Thread(task, "download");
                thread.setDaemon(true);
                return thread;
            });
        }
        executor.execute(() -> {
            for (int attempt = 0; attempt <= request.retries && record.run == run; attempt++) {
                try {
                    if (attempt > 0) {
                        Thread.sleep(request.delayMs);
                    }
                    fetch(request.url, record, run);
                    break;
                } catch (IOException | InterruptedException e) {
                    // tried again, or reported below
                }
            }
            synchronized (j_2.class) {
                if (record.run == run) {
                    record.run = null;
                    report(record, record.done ? -1 : -2);
                }
            }
        });
    }

    private static void fetch(String url, d_2 record, Object run) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            long read = 0;
            int percent = -1;
            File part = new File(record.file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) != -1 && record.run == run; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0 && read * 100 / total != percent) {
                        percent = (int) (read * 100 / total);
                        report(record, percent);
                    }
                }
            }
            if (record.run != run || !part.renameTo(record.file)) {
                part.delete();
                throw new IOException("stopped");
            }
            record.done = true;
        } finally {
            connection.disconnect();
        }
    }

    /** On the main thread: progress for a percent, success for -1, failure for -2. */
    private static void report(d_2 record, int percent) {
        e.d.a.s.a listener = record.listener;
        if (listener == null) {
            return;
        }
        e_2 info = new e_2(record.file);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.setDownloadInfo(info);
            if (percent == -1) {
                listener.i();
            } else if (percent == -2) {
                listener.g();
            } else {
                listener.h(percent);
            }
        });
    }
}
