// Stand-in for the JPush client SDK (cn.jpush.android.api): no push service is contacted; the
// calls only record their state (debug flag, initialised, current alias) for a run to inspect.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile boolean debugMode;
    private static volatile boolean initialized;
    private static volatile String alias;
    private static volatile int lastSequence;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        lastSequence = sequence;
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        lastSequence = sequence;
        alias = null;
    }

    /** This stand-in never posts notifications, so there is nothing to clear. */
    public static void clearAllNotifications(Context context) {
    }

    /** The alias set last (null after deleteAlias or before any setAlias). */
    public static String getAlias() {
        return alias;
    }
}
