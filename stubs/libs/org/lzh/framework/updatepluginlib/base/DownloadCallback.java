// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib.base): download callback, called on
// the main thread.
package org.lzh.framework.updatepluginlib.base;

import java.io.File;

public interface DownloadCallback {
    /** The download started. */
    void onDownloadStart();

    /** Progress: bytes so far and total (total is -1 when unknown). */
    void onDownloadProgress(long current, long total);

    /** The download finished into file. */
    void onDownloadComplete(File file);

    /** The download failed. */
    void onDownloadError(Throwable t);
}
