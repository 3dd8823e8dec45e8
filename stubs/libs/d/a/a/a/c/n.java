// Stand-in for UpdatePlugin (d.a.a.a.c): the update strategy, asked after a newer version is found.
package d.a.a.a.c;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class n {
    /** true: download only while on Wi-Fi; otherwise the update is reported as ignored. */
    public abstract boolean a();

    /** true: download this update now; false: it is ignored (a forced update is always downloaded). */
    public abstract boolean a(Update update);

    /** true: open the installer as soon as the download completes. */
    public abstract boolean b();
}
