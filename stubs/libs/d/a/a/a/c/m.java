// Stand-in for UpdatePlugin (d.a.a.a.c): parses the update-check response body.
package d.a.a.a.c;

import org.lzh.framework.updatepluginlib.model.Update;

public interface m {
    Update a(String json) throws Exception;
}
