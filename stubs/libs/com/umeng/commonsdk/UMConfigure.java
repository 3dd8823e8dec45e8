// Stand-in for the Umeng common SDK (com.umeng.commonsdk): the served package's classes fail the
// JVM's bytecode verifier, so they can't load in the Robolectric host. Analytics are not rebuilt:
// this only keeps the settings the app hands it.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static String appKey;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey;
    }
}
