// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

import java.io.File;

/** What a listener is told about its download. */
public class e_2 {

    private final File file;

    e_2(File file) {
        this.file = file;
    }

    /** The downloaded file's path. */
    public String g() {
        return file.getAbsolutePath();
    }
}
