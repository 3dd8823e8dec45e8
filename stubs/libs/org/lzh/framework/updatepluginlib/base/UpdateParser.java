// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib.base): parses the update-check
// response body.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateParser {
    Update parse(String json) throws Exception;
}
