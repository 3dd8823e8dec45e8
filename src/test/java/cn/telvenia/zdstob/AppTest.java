package cn.telvenia.zdstob;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;
import cn.telvenia.zdstob.config.ApiUrls;
import cn.telvenia.zdstob.config.SessionManager;
import cn.telvenia.zdstob.event.RxBus;
import cn.telvenia.zdstob.event.TimerHelper;
import cn.telvenia.zdstob.util.RealtimeConnection;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of the tests: the backend stand-in on this machine, every ApiUrls host pointed
 * at it, and the main looper stepped while the app's own code does the work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
        String url = server.baseUrl();
        ApiUrls.appBaseUrl = url;
        ApiUrls.appBaseUrlBackup = url;
        ApiUrls.insuranceBaseUrl = url;
        ApiUrls.insuranceBaseUrlBackup = url;
        ApiUrls.appServerUrl = url;
        ApiUrls.ownServerUrl = url;
        ApiUrls.defaultBaseUrl = url;
        ApiUrls.surveyDefaultBaseUrl = url;
        ApiUrls.socketIoUrl = server.socketIoUrl();
        SessionManager.clear();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void releaseStatics() {
        RxBus.getInstance().unregisterAll();
        TimerHelper.cancelAll();
        dropRealtimeConnection();
        ApiUrls.insuranceBaseUrl = server.baseUrl();
        SessionManager.clear();
    }

    /** Closes the realtime link a screen opened, so the next test starts without one. */
    private static void dropRealtimeConnection() {
        try {
            Field field = RealtimeConnection.class.getDeclaredField("instance");
            field.setAccessible(true);
            RealtimeConnection connection = (RealtimeConnection) field.get(null);
            if (connection != null) {
                connection.disconnect();
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    protected void grantStartPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Steps the main looper until done holds, while requests and timers run on their threads. */
    protected void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the app started. */
    protected Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup();
    }
}
