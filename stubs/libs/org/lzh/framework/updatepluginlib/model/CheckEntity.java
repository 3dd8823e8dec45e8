// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib): the update-check request,
// its URL and the headers sent with it.
package org.lzh.framework.updatepluginlib.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CheckEntity {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Mutable; every entry is sent as a request header. */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
