package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import cn.telvenia.zdstob.ui.activity.LoginActivity;
import cn.telvenia.zdstob.ui.activity.SplashActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherWithoutTokenRoutesToLogin() {
        grantStartPermissions();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertNotNull(MyApplication.getInstance());
        launch(SplashActivity.class, launcher);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
