// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a;

import java.io.File;

/** Info about one download. */
public class e_2 {

    private final String url;
    private final File file;

    e_2(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /** Absolute path of the downloaded file. */
    public String g() {
        return file.getAbsolutePath();
    }

    String url() {
        return url;
    }
}
