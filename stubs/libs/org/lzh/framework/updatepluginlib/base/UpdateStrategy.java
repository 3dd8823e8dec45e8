// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib.base): the update strategy, asked
// after a newer version is found. This stand-in shows no dialogs: an update dialog counts as
// confirmed, so a newer version is always downloaded.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class UpdateStrategy {
    /** true: ask before downloading this update. */
    public abstract boolean isShowUpdateDialog(Update update);

    /** true: show the download's progress. */
    public abstract boolean isShowDownloadDialog();

    /** true: open the installer as soon as the download completes. */
    public abstract boolean isAutoInstall();
}
