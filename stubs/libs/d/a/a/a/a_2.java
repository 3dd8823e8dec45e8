// Stand-in for UpdatePlugin (d.a.a.a): one update run. a() checks the configured URL off the main
// thread, compares the answer's versionCode with the installed one, reports to the check callback,
// and, as the strategy allows, downloads the APK with the downloader class and opens the installer.
package d.a.a.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import d.a.a.a.c.d_2;
import d.a.a.a.c.f;
import d.a.a.a.c.m;
import d.a.a.a.c.n;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.Update;

public class a_2 {

    private final b_2 config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private d_2 checkCallback;
    private d.a.a.a.c.a_2 downloadCallback;
    private n strategy;
    private org.lzh.framework.updatepluginlib.impl.b_2 installer;
    private Class<? extends f> downloader;

    private a_2(b_2 config) {
        this.config = config;
    }

    public static a_2 a(b_2 config) {
        return new a_2(config);
    }

    public a_2 a(d_2 callback) {
        checkCallback = callback;
        return this;
    }

    public a_2 a(d.a.a.a.c.a_2 callback) {
        downloadCallback = callback;
        return this;
    }

    public a_2 a(n strategy) {
        this.strategy = strategy;
        return this;
    }

    /** The install step run after a download when the strategy's b() is true. */
    public a_2 a(org.lzh.framework.updatepluginlib.impl.b_2 installer) {
        this.installer = installer;
        return this;
    }

    public a_2 a(Class<? extends f> downloader) {
        this.downloader = downloader;
        return this;
    }

    /** Starts the check (and maybe the download) on a background thread. */
    public void a() {
        final Context context = application();
        onMain(new Runnable() {
            @Override
            public void run() {
                if (checkCallback != null) {
                    checkCallback.a();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Update update;
                final boolean newer;
                try {
                    if (context == null) {
                        throw new IllegalStateException("no application context");
                    }
                    update = check();
                    newer = update.versionCode > installedVersionCode(context);
                } catch (final Throwable t) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (checkCallback != null) {
                                checkCallback.b(t);
                            }
                        }
                    });
                    return;
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (checkCallback == null) {
                            return;
                        }
                        if (newer) {
                            checkCallback.a(update);
                        } else {
                            checkCallback.c();
                        }
                    }
                });
                if (!newer) {
                    return;
                }
                boolean download = update.forced
                        || (strategy != null && strategy.a(update) && (!strategy.a() || onWifi(context)));
                if (download) {
                    download(context, update);
                } else {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (checkCallback != null) {
                                checkCallback.b(update);
                            }
                        }
                    });
                }
            }
        }, "update-check").start();
    }

    private Update check() throws Exception {
        CheckEntity entity = config.b();
        m parser = config.parser();
        if (entity.getUrl() == null || parser == null) {
            throw new IllegalStateException("update URL or parser not configured");
        }
        Request.Builder request = new Request.Builder().url(entity.getUrl()).get();
        for (Map.Entry<String, String> header : entity.getHeaders().entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        Response response = new OkHttpClient().newCall(request.build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("update check failed: HTTP " + response.code());
            }
            String body = response.body() == null ? "" : response.body().string();
            Update update = parser.a(body);
            if (update == null) {
                throw new IOException("update check answer could not be parsed");
            }
            return update;
        } finally {
            response.close();
        }
    }

    /** Runs on the check thread. */
    private void download(final Context context, final Update update) {
        final boolean[] finished = {false};
        final d.a.a.a.c.a_2 relay = new d.a.a.a.c.a_2() {
            @Override
            public void d() {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.d();
                        }
                    }
                });
            }

            @Override
            public void a(final long current, final long total) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.a(current, total);
                        }
                    }
                });
            }

            @Override
            public void a(final File file) {
                if (finished[0]) {
                    return;
                }
                finished[0] = true;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.a(file);
                        }
                        if (installer != null && strategy != null && strategy.b()) {
                            installer.a(context, file);
                        }
                    }
                });
            }

            @Override
            public void a(final Throwable t) {
                if (finished[0]) {
                    return;
                }
                finished[0] = true;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.a(t);
                        }
                    }
                });
            }
        };
        relay.d();
        try {
            if (downloader == null) {
                throw new IllegalStateException("no downloader class set");
            }
            if (update.updateUrl == null || update.updateUrl.isEmpty()) {
                throw new IllegalStateException("update has no download URL");
            }
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            dir = new File(dir, "update");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = new File(dir, context.getPackageName() + "_" + update.versionCode + ".apk");
            f instance = downloader.getDeclaredConstructor().newInstance();
            instance.download(update.updateUrl, target, relay);
            if (!finished[0]) {
                // The downloader returned without reporting: judge by the target file.
                if (target.isFile()) {
                    relay.a(target);
                } else {
                    relay.a(new IOException("download produced no file"));
                }
            }
        } catch (Throwable t) {
            relay.a(t);
        }
    }

    private static boolean onWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static long installedVersionCode(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    /** The running Application; the config is shared and is not given a Context. */
    private static Context application() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }

    private void onMain(Runnable runnable) {
        main.post(runnable);
    }
}
