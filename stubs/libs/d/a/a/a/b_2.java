// Stand-in for UpdatePlugin (d.a.a.a): the shared update configuration: check URL, response
// parser and the check request (headers).
package d.a.a.a;

import d.a.a.a.c.m;

import org.lzh.framework.updatepluginlib.model.CheckEntity;

public class b_2 {

    private static final b_2 SHARED = new b_2();

    private final CheckEntity entity = new CheckEntity();
    private m parser;

    /** The one shared configuration. */
    public static b_2 p() {
        return SHARED;
    }

    /** Update-check URL. */
    public b_2 a(String url) {
        entity.setUrl(url);
        return this;
    }

    /** Response parser. */
    public b_2 a(m parser) {
        this.parser = parser;
        return this;
    }

    /** The check request; its headers are sent with the check. */
    public CheckEntity b() {
        return entity;
    }

    m parser() {
        return parser;
    }
}
