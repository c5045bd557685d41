// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

import java.io.File;

/** Record of one download (one per URL). */
public class d_2 {

    static final int IDLE = 0;
    static final int RUNNING = 1;
    static final int SUCCEEDED = 2;
    static final int FAILED = 3;
    static final int CANCELLED = 4;

    final String url;
    volatile String tag;
    volatile File file;
    volatile int state = IDLE;
    volatile e.d.a.s.a listener;
    volatile j_2.Run run;   // the current (latest) run, if any

    d_2(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /** The file of this download (final location). */
    public File q() {
        return file;
    }
}
