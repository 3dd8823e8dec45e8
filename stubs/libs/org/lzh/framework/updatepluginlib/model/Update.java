// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib): the parsed update-check answer.
// Public fields, filled from the server JSON (e.g. by fastjson).
package org.lzh.framework.updatepluginlib.model;

public class Update {
    public int versionCode;
    public String versionName;
    public String updateUrl;
    public String updateContent;
    public boolean forced;

    @Override
    public String toString() {
        return "Update{versionCode=" + versionCode + ", versionName=" + versionName
                + ", updateUrl=" + updateUrl + ", forced=" + forced + "}";
    }
}
