// Stand-in for UpdatePlugin (d.a.a.a.c): download callback, called on the main thread.
package d.a.a.a.c;

import java.io.File;

public interface a_2 {
    /** The download started. */
    void d();

    /** Progress: bytes so far and total (total is -1 when unknown). */
    void a(long current, long total);

    /** The download finished into file. */
    void a(File file);

    /** The download failed. */
    void a(Throwable t);
}
