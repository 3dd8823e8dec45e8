// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib.base): update-check callback, called
// on the main thread.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface CheckCallback {
    /** The check started. */
    void onCheckStart();

    /** A newer version exists. */
    void hasUpdate(Update update);

    /** The newer version is ignored. */
    void onCheckIgnore(Update update);

    /** The user cancelled. */
    void onUserCancel();

    /** Already the newest version. */
    void noUpdate();

    /** The check failed. */
    void onCheckError(Throwable t);
}
