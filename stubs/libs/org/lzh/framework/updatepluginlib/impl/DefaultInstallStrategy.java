// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib): the install step. After a
// download it opens the system package installer for the APK.
package org.lzh.framework.updatepluginlib.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class DefaultInstallStrategy {

    /** Opens the installer for the downloaded APK; failures are logged, not thrown. */
    public void install(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w("UpdatePlugin", "cannot open installer for " + apk, e);
        }
    }
}
