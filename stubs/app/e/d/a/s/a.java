// Stand-in, written for this project, for the download library the app calls
// under obfuscated names (not the original library).
package e.d.a.s;

import e.d.a.e_2;

/** Download listener. All callbacks are delivered on the main thread. */
public abstract class a {

    private volatile e_2 info;

    /** The download failed (after all retries). */
    public abstract void g();

    /** Progress in percent (0..100), reported when it changes. */
    public abstract void h(int percent);

    /** The download finished successfully. */
    public abstract void i();

    /** Inside a callback: the info of the download being reported. */
    public e_2 d() {
        return info;
    }

    /** Called by the download code right before a callback is delivered. */
    public final void setDownloadInfo(e_2 info) {
        this.info = info;
    }
}
