// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib): one update run. check() requests
// the configured URL off the main thread, compares the answer's versionCode with the installed one,
// reports to the check callback, downloads a newer APK with the downloader class and, when the
// strategy says so, opens the installer.
package org.lzh.framework.updatepluginlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.DownloadCallback;
import org.lzh.framework.updatepluginlib.base.DownloadWorker;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.impl.DefaultInstallStrategy;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.Update;

public class UpdateBuilder {

    private final UpdateConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private CheckCallback checkCallback;
    private DownloadCallback downloadCallback;
    private UpdateStrategy strategy;
    private DefaultInstallStrategy installer;
    /**
     * Only the callbacks, strategy, installer and downloader set on this builder are used here, so
     * an unset downloader ends the run in onDownloadError and an unset installer skips the
     * install; the library's builder falls back to the values held by UpdateConfig, which are
     * ignored here.
     */
    private Class<? extends DownloadWorker> downloader;

    private UpdateBuilder(UpdateConfig config) {
        this.config = config;
    }

    public static UpdateBuilder create(UpdateConfig config) {
        return new UpdateBuilder(config);
    }

    public UpdateBuilder setCheckCallback(CheckCallback callback) {
        checkCallback = callback;
        return this;
    }

    public UpdateBuilder setDownloadCallback(DownloadCallback callback) {
        downloadCallback = callback;
        return this;
    }

    public UpdateBuilder setUpdateStrategy(UpdateStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    /** The install step run after a download when the strategy's isAutoInstall() is true. */
    public UpdateBuilder setInstallStrategy(DefaultInstallStrategy installer) {
        this.installer = installer;
        return this;
    }

    public UpdateBuilder setDownloadWorker(Class<? extends DownloadWorker> downloader) {
        this.downloader = downloader;
        return this;
    }

    /** Starts the check (and the download of a newer version) on a background thread. */
    public void check() {
        final Context context = application();
        onMain(new Runnable() {
            @Override
            public void run() {
                if (checkCallback != null) {
                    checkCallback.onCheckStart();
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
                    update = fetchUpdate();
                    newer = update.versionCode > installedVersionCode(context);
                } catch (final Throwable t) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (checkCallback != null) {
                                checkCallback.onCheckError(t);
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
                            checkCallback.hasUpdate(update);
                        } else {
                            checkCallback.noUpdate();
                        }
                    }
                });
                if (!newer) {
                    return;
                }
                // A newer version is downloaded at once: the update and download dialogs that the
                // library shows according to UpdateStrategy are never shown here.
                download(context, update);
            }
        }, "update-check").start();
    }

    private Update fetchUpdate() throws Exception {
        CheckEntity entity = config.getCheckEntity();
        UpdateParser parser = config.getUpdateParser();
        if (entity.getUrl() == null || parser == null) {
            throw new IllegalStateException("update URL or parser not configured");
        }
        // The check is always a GET carrying only the configured headers; the method and
        // parameters of the library's CheckEntity are not used here.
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
            Update update = parser.parse(body);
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
        final DownloadCallback relay = new DownloadCallback() {
            @Override
            public void onDownloadStart() {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadStart();
                        }
                    }
                });
            }

            @Override
            public void onDownloadProgress(final long current, final long total) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadProgress(current, total);
                        }
                    }
                });
            }

            @Override
            public void onDownloadComplete(final File file) {
                if (finished[0]) {
                    return;
                }
                finished[0] = true;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadComplete(file);
                        }
                        if (installer != null && strategy != null && strategy.isAutoInstall()) {
                            installer.install(context, file);
                        }
                    }
                });
            }

            @Override
            public void onDownloadError(final Throwable t) {
                if (finished[0]) {
                    return;
                }
                finished[0] = true;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadError(t);
                        }
                    }
                });
            }
        };
        relay.onDownloadStart();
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
            DownloadWorker instance = downloader.getDeclaredConstructor().newInstance();
            instance.start(update.updateUrl, target, relay);
            if (!finished[0]) {
                // The downloader returned without reporting: judge by the target file.
                if (target.isFile()) {
                    relay.onDownloadComplete(target);
                } else {
                    relay.onDownloadError(new IOException("download produced no file"));
                }
            }
        } catch (Throwable t) {
            relay.onDownloadError(t);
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
