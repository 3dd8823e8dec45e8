package cn.telvenia.zdstob.util;

import android.content.Context;

import cn.telvenia.zdstob.MyApplication;
import cn.telvenia.zdstob.R;
import cn.telvenia.zdstob.log.LoggerProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件路径与拷贝。所有路径都在同一个存储根目录下，调用方再拼接 "/zdstob/..."
 */
public class FileUtil {

    /**
     * The app's external files dir, or its internal files dir when external storage is not
     * available. Needs no storage permission either way.
     */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 临时文件目录，以 "/" 结尾。目录不会在这里创建
     */
    public static String getTempDir() {
        return getStoragePath(MyApplication.getInstance()) + "/zdstob/temp/";
    }

    /**
     * Copies the bundled ringtone to path, overwriting any file there. The parent folder must
     * already exist. A failure is logged and leaves a partial or no file.
     */
    public static void copyVoiceFile(Context context, String path) {
        try (InputStream in = context.getResources().openRawResource(R.raw.incoming_call);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LoggerProvider.getLogger().error("copyVoiceFile failed:" + e.getMessage());
        }
    }
}
