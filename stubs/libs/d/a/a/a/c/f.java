// Stand-in for UpdatePlugin (d.a.a.a.c): the APK downloader. A subclass fetches url into target in
// a(String, File) (already off the main thread) and reports through the protected callbacks.
package d.a.a.a.c;

import java.io.File;

public abstract class f {

    private a_2 callback;

    /** Used by the update flow: runs a(url, target), reporting the protected callbacks to callback. */
    public final void download(String url, File target, a_2 callback) throws Exception {
        this.callback = callback;
        a(url, target);
    }

    protected abstract void a(String url, File target) throws Exception;

    /** Progress. */
    protected final void a(long current, long total) {
        if (callback != null) {
            callback.a(current, total);
        }
    }

    /** Done: file holds the download. */
    protected final void a(File file) {
        if (callback != null) {
            callback.a(file);
        }
    }

    /** Failed. */
    protected final void a(Throwable t) {
        if (callback != null) {
            callback.a(t);
        }
    }
}
