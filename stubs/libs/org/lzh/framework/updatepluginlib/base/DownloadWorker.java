// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib.base): the APK downloader. A
// subclass fetches url into target in download(String, File) (already off the main thread) and
// reports through the protected send* methods.
package org.lzh.framework.updatepluginlib.base;

import java.io.File;

public abstract class DownloadWorker {

    private DownloadCallback callback;

    /** Used by the update flow: runs download(url, target), reporting the send* calls to callback. */
    public final void start(String url, File target, DownloadCallback callback) throws Exception {
        this.callback = callback;
        download(url, target);
    }

    protected abstract void download(String url, File target) throws Exception;

    protected final void sendDownloadProgress(long current, long total) {
        if (callback != null) {
            callback.onDownloadProgress(current, total);
        }
    }

    /** Done: file holds the download. */
    protected final void sendDownloadComplete(File file) {
        if (callback != null) {
            callback.onDownloadComplete(file);
        }
    }

    protected final void sendDownloadError(Throwable t) {
        if (callback != null) {
            callback.onDownloadError(t);
        }
    }
}
