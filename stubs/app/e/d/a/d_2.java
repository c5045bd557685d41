// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

import java.io.File;

/** One URL's download. */
public class d_2 {

    final File file;
    volatile String tag;
    volatile e.d.a.s.a listener;
    /** The running download's token; null when none runs. */
    volatile Object run;
    volatile boolean done;

    d_2(File file) {
        this.file = file;
    }

    /** The downloaded file. */
    public File q() {
        return file;
    }
}
