// Stand-in for Agora RTC 3.x (io.agora.rtc): no media or network work happens (that needs native
// code and a server). create() keeps one engine with its event handler, reachable through
// getEventHandler() so a run can report events through it. Methods return 0 (success).
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

    private static RtcEngine instance;

    final Context context;
    final String appId;
    final IRtcEngineEventHandler handler;
    boolean webSdkInteroperability;
    boolean lastmileTest;

    protected RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(context, appId, handler);
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** The handler of the current engine, or null when none was created (or it was destroyed). */
    public static synchronized IRtcEngineEventHandler getEventHandler() {
        return instance == null ? null : instance.handler;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        webSdkInteroperability = enabled;
        return 0;
    }

    public int enableLastmileTest() {
        lastmileTest = true;
        return 0;
    }

    public int disableLastmileTest() {
        lastmileTest = false;
        return 0;
    }
}
