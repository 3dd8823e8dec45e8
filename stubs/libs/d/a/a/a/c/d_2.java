// Stand-in for UpdatePlugin (d.a.a.a.c): update-check callback, called on the main thread.
package d.a.a.a.c;

import org.lzh.framework.updatepluginlib.model.Update;

public interface d_2 {
    /** The check started. */
    void a();

    /** A newer version exists. */
    void a(Update update);

    /** The newer version is not downloaded (the strategy declined it). */
    void b(Update update);

    /** The user cancelled. */
    void b();

    /** Already the newest version. */
    void c();

    /** The check failed. */
    void b(Throwable t);
}
