/*
 * Reads this app's version name and version code from PackageManager, and decides whether a
 * Context can still be used. isContextAlive unwraps ContextWrapper chains through getBaseContext
 * until it reaches an Activity, which isActivityAlive checks for finishing or destroyed, or an
 * Application, which always counts as alive. Each version lookup asks for the package info of the
 * context's own package, and falls back to "" or 0 when the package is not found.
 */
package cn.telvenia.zdstob.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

public class AppUtils {

    /**
     * Activity.isDestroyed only exists from API 17 (JELLY_BEAN_MR1), so older releases can check
     * only isFinishing.
     */
    private static boolean isActivityAlive(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            } else {
                return true;
            }
        } else {
            if (activity == null || activity.isFinishing()) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static String getVersionName(Context context){
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // 获取当前应用的包信息
        PackageInfo packInfo = null;
        String version="";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version="";
        }

        return version;
    }


    /**
     * 判断Context是否可用*/
    public static boolean isContextAlive(Context context) {

        if (context==null){
            return false;
        }else if(context instanceof FragmentActivity){
            return isActivityAlive((FragmentActivity) context);
        }else if(context instanceof Activity ){
            return isActivityAlive((Activity) context);
        }else if (context instanceof Application){
            return true;
        }
        else if (context instanceof ContextWrapper){
            return isContextAlive(((ContextWrapper) context).getBaseContext());
        }
        // Any other Context, such as a base context that is not a wrapper, counts as not alive, so
        // the recursion ends here.
        return false;
    }
    public static int getVersionCode(Context context) {
        // 获取packagemanager的实例
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        // 获取当前应用的包信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
