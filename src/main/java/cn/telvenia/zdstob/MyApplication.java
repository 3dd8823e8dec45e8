/*
 * Sets up the app, but only in the process whose name equals the package name. There it creates
 * the shared maps and the static activity stack, publishes itself through getInstance, and starts
 * push, update checks, image loading, thread pools and analytics. Other processes skip all of
 * this, so in them getInstance returns null and activityStack stays null. Screens fill the one
 * static stack through addActivity and drain it through removeActivity or the finish methods.
 * removeActivity, finishAllActivities, finishActivity and finishTopActivity return early while the
 * stack is null.
 */
package cn.telvenia.zdstob;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;

import cn.jpush.android.api.JPushInterface;
import cn.telvenia.zdstob.config.ApiUrls;
import cn.telvenia.zdstob.log.LoggerProvider;
import cn.telvenia.zdstob.util.PreferenceStore;
import cn.telvenia.zdstob.util.ThreadPools;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.model.Update;

public class MyApplication extends MultiDexApplication {
    /**
     * Both maps stay null outside the main process; onCreate creates them empty and nothing in
     * this class fills them.
     */
    public HashMap<String, String> appConfigMap = null;//全局缓存
    public HashMap<String, String> networkInfoMap = null;
    /**
     * Static and shared by every screen. addActivity appends, so the last element is treated as
     * the top activity.
     */
    public static Stack<Activity> activityStack;
    private static MyApplication instance;
    public int screenWidth;
    public int screenHeight;

    /**
     * Matches this process's pid against the running app processes and returns that entry's name.
     * Returns null when the list is unavailable or no entry matches, which onCreate treats as not
     * the main process.
     */
    private String getProcessName(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        if (processInfo == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == android.os.Process.myPid()) {
                if (info.processName != null) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Returns null until onCreate has run in the main process.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes from secondary dex files load during the
        // rest of startup.
        MultiDex.install(this);
    }

    private void initScreenParams() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        LoggerProvider.getLogger().error("getScreenParams width:" + screenWidth + ",height:" + screenHeight);
    }

    private void initBaseLibs() {
        // Builds Glide's singleton at startup instead of on the first image load.
        Glide.get(this);
    }

    private void initJPush() {
        LoggerProvider.getLogger().error("initJPush");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initUtils() {
        // Called for its side effect; the returned instance is discarded.
        ThreadPools.getInstance();
    }

    private void initUmeng() {
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, "", "", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initUpdate() {
        UpdateConfig config = UpdateConfig.getConfig();
        // The address is built from insuranceBaseUrl now. onCreate calls this before it may switch
        // that field to appBaseUrl, so the update endpoint keeps the original value.
        config.setUrl(ApiUrls.insuranceBaseUrl + "/api/v2/apk-latest-info/b");
        config.setUpdateParser(new UpdateParser() {
            @Override
            public Update parse(String jsonData) {
                Update update = null;
                // Any parse exception is swallowed and null is returned for that response.
                try {
                    LoggerProvider.getLogger().error("parse response:" + jsonData);
                    update = JSON.parseObject(jsonData, Update.class);
                } catch (Exception e) {
                }
                return update;
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //模块初始化
        com.msec.a_2.a(0xFFFB, "");
        com.msec.a_2.b();
        // A null name, meaning no matching process entry, also skips all initialisation below.
        String processName = getProcessName(MyApplication.this);
        if (processName != null && processName.equals(getPackageName())) {
            LoggerProvider.getLogger().error("");
            instance = this;
            appConfigMap = new HashMap<String, String>();
            networkInfoMap = new HashMap<String, String>();
            activityStack = new Stack<Activity>();
            // The stored expiry is multiplied by 1000, i.e. treated as epoch seconds, and compared
            // with the current time in milliseconds. For example, 1,700,000,000 becomes
            // 1,700,000,000,000 ms; the long literal keeps that product from overflowing an int.
            // Push starts only with a non-empty token that has not yet expired.
            if (!PreferenceStore.getToken().isEmpty() &&
                PreferenceStore.getExpiresIn() * 1000L > Calendar.getInstance().getTimeInMillis()) {
                initJPush();
            }
            initUpdate();
            initBaseLibs();
            initUtils();
            initUmeng();
            if (PreferenceStore.getBoolean("login_server_is_yhl")) {//使用应用服务器登录时，保险地址也切换到应用服务器
                ApiUrls.insuranceBaseUrl = ApiUrls.appBaseUrl;
            }
            initScreenParams();
        }
    }


    /**
     * Stack.remove drops only the first equal entry and does not finish the activity; a null
     * argument is ignored.
     */
    public void removeActivity(Activity a) {
        if (activityStack == null)
            return;
        if (a == null)
            return;
        activityStack.remove(a);
    }


    public void finishAllActivities() {
        if (activityStack == null)
            return;

        // The size is read once. finish() only schedules destruction, so no entry leaves the stack
        // during the loop, and clear() then empties it in one step.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    public void addActivity(Activity activity) {
        // Appends without checking for duplicates, so an activity added twice needs two removals.
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activityStack == null || activity == null)
            return;
        activity.finish();
        if (activityStack.size() != 0)
            activityStack.remove(activity);
    }

    public void finishTopActivity() {
        if (activityStack == null)
            return;
        if (activityStack.size() == 0)
            return;
        // The top is the last element because addActivity appends.
        finishActivity(activityStack.lastElement());
    }

    public void finishActivitiesOfClass(Class<?> cls) {
        // 遍历副本，finishActivity 会从栈中移除
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Exact class equality is used, so instances of subclasses of cls keep running.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

}
