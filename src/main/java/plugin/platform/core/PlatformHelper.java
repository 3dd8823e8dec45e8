package plugin.platform.core;

import android.content.Context;

/**
 * 平台模块的共享入口，持有应用级 Context，退出登录时释放
 */
public class PlatformHelper {

    private static PlatformHelper instance;

    private Context context;

    private PlatformHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlatformHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PlatformHelper(context);
        }
        return instance;
    }

    /**
     * Drops the shared instance and its context; the next getInstance builds a new one.
     */
    public void release() {
        synchronized (PlatformHelper.class) {
            context = null;
            if (instance == this) {
                instance = null;
            }
        }
    }
}
