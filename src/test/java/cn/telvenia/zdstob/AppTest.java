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
import cn.telvenia.zdstob.fragment.casesearch.CaseTabFragment;
import cn.telvenia.zdstob.util.PreferenceStore;
import cn.telvenia.zdstob.util.RealtimeConnection;
import cn.telvenia.zdstob.util.RsaUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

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

    /**
     * Each test is a fresh start of the app's process: the app's own singletons begin empty. The
     * host has no media files' metadata: every sound the app plays lasts half a second.
     */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        for (Class<?> holder : new Class<?>[] {RxBus.class, CaseTabFragment.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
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

    /**
     * A session for account, as a login leaves it: the token from the stand-in's login and the
     * claims the app reads from it. The password goes RSA-encrypted, as the app sends it.
     */
    protected void loginAs(String account, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("account", account);
        body.put("password", RsaUtil.encrypt(password.getBytes(StandardCharsets.UTF_8),
                RsaUtil.loadPublicKey(app().getAssets().open("rsa_1024_pub.pem"))));
        body.put("forceLogin", true);
        Request request = new Request.Builder().url(server.baseUrl() + "/api/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String token = JSON.parseObject(response.body().string()).getString("token");
            JSONObject claims = JSON.parseObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
            PreferenceStore.putString("token", token);
            PreferenceStore.putString("role", claims.getString("role"));
            PreferenceStore.putString("userId", claims.getString("sub"));
            PreferenceStore.putLong("EXPIRES_IN", claims.getLongValue("exp"));
        }
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup();
    }
}
