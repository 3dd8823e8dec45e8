package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cn.telvenia.zdstob.ui.activity.CoadJusterActivity;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UpdateTest extends AppTest {

    @Test
    public void newerVersionIsCheckedWithTheTokenDownloadedAndInstalled() throws Exception {
        loginAs("wangqiang", "Coadjust@2024");
        server.setLatestVersion(2, "1.1.0", false);
        launch(CoadJusterActivity.class, new Intent());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(app().getPackageName() + "_2.apk", apk.getName());
        assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, "US-ASCII"));
        assertFalse(new File(apk.getPath() + "_" + apk.length()).exists());
        JSONArray checks = server.state().getJSONArray("updateChecks");
        assertEquals("wangqiang", checks.getJSONObject(checks.size() - 1).getString("account"));
    }
}
