/*
 * Checks the splash screen's start-up path: permission requests first, then the screen chosen from
 * the stored session. route launches the splash and returns the next started intent, and asked
 * waits until the splash has requested its permissions. Once permissions are granted, later route
 * calls go straight to a target, chosen here by push payload, forced password change and the
 * logged-in role.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.CoadJusterActivity;
import cn.telvenia.zdstob.ui.activity.ForcePasswordChangeActivity;
import cn.telvenia.zdstob.ui.activity.LoginActivity;
import cn.telvenia.zdstob.ui.activity.SplashActivity;
import cn.telvenia.zdstob.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

    @Test
    public void launcherWithoutTokenRoutesToLogin() {
        // Granted beforehand so the splash moves straight on to routing without asking.
        grantStartPermissions();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The app's launcher entry resolves to the splash.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertNotNull(MyApplication.getInstance());
        launch(SplashActivity.class, launcher);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Splash's route 1.5 s after start, for the session as stored now. */
    private Intent route(Intent launch) {
        launch(SplashActivity.class, launch);
        return nextStarted();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The permission request the splash makes once the app config has loaded. */
    private ShadowActivity.PermissionsRequest asked(SplashActivity splash) {
        waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        return shadowOf(splash).getLastRequestedPermission();
    }

    @Test
    public void splashAsksPermissionsThenRoutesByForcedChangeRoleAndHandsOnPush() throws Exception {
        loginAs("zhangwei", "Adjuster#2024");
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        ShadowActivity.PermissionsRequest asked = asked(splash);
        // Both permissions are requested in this order, and the request also appears as a started
        // intent with the system permission action.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        grantStartPermissions();
        // Result codes 0 are PackageManager.PERMISSION_GRANTED for both permissions.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(CaseIndexActivity.class.getName(), screen(nextStarted()));

        // n_extras holds a JSON string nested inside the JSON, hence the double escaping; the
        // splash passes the payload on unchanged whether it arrives as the JMessageExtra extra or
        // as the intent's data.
        String payload = "{\"n_extras\":\"{\\\"caseId\\\":\\\"C0101\\\"}\"}";
        Intent pushed = route(new Intent().putExtra("JMessageExtra", payload));
        assertEquals(CaseIndexActivity.class.getName(), screen(pushed));
        assertEquals(payload, pushed.getStringExtra("JMessageExtra"));
        assertEquals(payload, route(new Intent().setData(Uri.parse(payload))).getStringExtra("JMessageExtra"));
        PreferenceStore.putBoolean("force_password_change", true);
        // A pending forced change wins over the role route; once it is cleared, a co-adjuster
        // login routes to CoadJusterActivity.
        assertEquals(ForcePasswordChangeActivity.class.getName(), screen(route(new Intent())));
        PreferenceStore.putBoolean("force_password_change", false);
        loginAs("wangqiang", "Coadjust@2024");
        assertEquals(CoadJusterActivity.class.getName(), screen(route(new Intent())));
    }

    /** A permission denied once, which the system would explain, gets the settings dialog too. */
    @Test
    public void permissionDeniedOnceGetsTheSettingsDialog() throws Exception {
        loginAs("zhangwei", "Adjuster#2024");
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        ShadowActivity.PermissionsRequest asked = asked(splash);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Location is denied with -1 while phone state is granted, and location is marked as one
        // the system would explain, so the splash shows its settings dialog and stays open.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, 0});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_version_info)).getText().toString().contains("定位权限"));
        assertFalse(splash.isFinishing());
    }

    /** Rule: a token whose expiry (stored in seconds) is not after now is expired. */
    @Test
    public void expiredTokenRoutesToLogin() throws Exception {
        grantStartPermissions();
        loginAs("zhangwei", "Adjuster#2024");
        // An expiry equal to now in seconds counts as expired and routes to login; now plus 60
        // seconds is still valid and reaches the case screen.
        PreferenceStore.putLong("EXPIRES_IN", System.currentTimeMillis() / 1000);
        assertEquals(LoginActivity.class.getName(), screen(route(new Intent())));
        PreferenceStore.putLong("EXPIRES_IN", System.currentTimeMillis() / 1000 + 60);
        assertEquals(CaseIndexActivity.class.getName(), screen(route(new Intent())));
    }
}
