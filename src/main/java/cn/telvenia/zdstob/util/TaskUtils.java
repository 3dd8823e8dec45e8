/*
 * Asks ActivityManager whether a given activity class is at the top of the front task, and whether
 * a service with a given class name is running. Both checks compare fully qualified class names
 * exactly.
 */
package cn.telvenia.zdstob.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import cn.telvenia.zdstob.log.LoggerProvider;

import java.util.List;

public class TaskUtils {
    /**
     * The annotation limits callers to API 29 (Q) and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isForeground(Context context, String className) {
          // getRunningTasks(1) returns at most one task, the one at the top. With no task there is
          // nothing in the foreground.
          List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
          if (tasks.isEmpty()) {
              return false;
          }
          ComponentName componentInfo =   tasks.get(0).topActivity;
        // The top activity's class name is logged on each call, even when it does not match.
        LoggerProvider.getLogger().debug("isForeground componentInfo:" + componentInfo.getClassName());
        if(componentInfo.getClassName().equals(className)){
            return true;
        }
        return false;
    }
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            // From Android 8.0 this list holds only the calling app's own services, and the loop
            // stops at the first match.
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
