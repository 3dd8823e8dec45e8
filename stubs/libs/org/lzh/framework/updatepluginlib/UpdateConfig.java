// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib): the shared update configuration:
// check URL, response parser and the check request (headers).
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.model.CheckEntity;

public class UpdateConfig {

    private static final UpdateConfig SHARED = new UpdateConfig();

    private final CheckEntity entity = new CheckEntity();
    private UpdateParser parser;

    /** The one shared configuration. */
    public static UpdateConfig getConfig() {
        return SHARED;
    }

    /** Update-check URL. */
    public UpdateConfig setUrl(String url) {
        entity.setUrl(url);
        return this;
    }

    /** Response parser. */
    public UpdateConfig setUpdateParser(UpdateParser parser) {
        this.parser = parser;
        return this;
    }

    /** The check request; its headers are sent with the check. */
    public CheckEntity getCheckEntity() {
        return entity;
    }

    UpdateParser getUpdateParser() {
        return parser;
    }
}
