/*
 * Checks three ways a session ends around the case screen: another login pushing this device out,
 * a token the server has expired, and logging out from the group tab. live reads the server's
 * session list by account, and nextScreenBesides skips restarts of the case screen to find where
 * the app went next. The tests look at the stored token and the push alias to see what the app
 * cleared.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.telvenia.zdstob.casesearch.TuanCaiCaseFragment;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.LoginActivity;
import cn.telvenia.zdstob.util.PreferenceStore;
import cn.telvenia.zdstob.util.RealtimeConnection;
import com.alibaba.fastjson.JSONObject;

import androidx.fragment.app.Fragment;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SessionEndTest extends AdjusterTest {

    private boolean live(String account) {
        // True while the server still lists any session for the account.
        return server.state().getJSONArray("sessions").stream().anyMatch(s -> account.equals(((JSONObject) s).getString("account")));
    }

    /** The next started screen that is not the case screen itself. */
    private String nextScreenBesides(Class<?> cls) {
        String next;
        // The empty loop body is intended: each pass consumes one started intent for the given
        // class until another screen turns up, so at least one such intent must be queued.
        while ((next = nextStarted().getComponent().getClassName()).equals(cls.getName())) { }
        return next;
    }

    @Test
    public void kickoutShowsTheDialogThenLogin() throws Exception {
        openCases("zhangwei", "Adjuster#2024");
        waitFor("the realtime link", () -> RealtimeConnection.Companion.getInstance().isConnected());
        // This device's token is saved and put back after the second login, so the app holds the
        // session that login ended and the forced-logout dialog has to follow.
        String mine = PreferenceStore.getToken();
        loginAs("zhangwei", "Adjuster#2024");   // the account logs in on another device
        PreferenceStore.putString("token", mine);
        waitFor("the forced-logout dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("账户已在其他设备登录，您已被强制下线", shadowOf(dialog).getMessage().toString());
        // By the time the dialog shows, the token is already blank and the push alias removed.
        assertEquals("", PreferenceStore.getToken());
        assertNull(JPushInterface.getAlias());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreenBesides(CaseIndexActivity.class));
    }

    @Test
    public void expiredSessionSendsTheCaseScreenToLogin() throws Exception {
        grantStartPermissions();
        // A one-second lifetime makes this login's session expire quickly; it is set back to 7200
        // right after so later logins are unaffected.
        server.setTokenTtlSeconds(1);
        loginAs("zhangwei", "Adjuster#2024");
        server.setTokenTtlSeconds(7200);
        waitFor("the session to expire", () -> !live("zhangwei"));
        CaseIndexActivity cases = launch(CaseIndexActivity.class, new Intent()).get();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("登录状态失效，重新登录", ShadowToast.getTextOfLatestToast());
        // The case screen finishes itself as well as starting login.
        assertTrue(cases.isFinishing());
    }

    @Test
    public void logoutFromTheGroupTabEndsTheSession() throws Exception {
        CaseIndexActivity cases = openCases("zhangwei", "Adjuster#2024");
        cases.findViewById(R.id.setting).performClick();
        // Idling the main looper lets the fragment switched in by the setting click attach before
        // its view is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment group = cases.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TuanCaiCaseFragment).findFirst().get();
        group.requireView().findViewById(R.id.tv_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出当前登录状态？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", PreferenceStore.getToken());
        waitFor("the stand-in to end the session", () -> !live("zhangwei"));
        // Logout also clears the login_server_is_yhl flag, not only the token.
        assertFalse(PreferenceStore.getBoolean("login_server_is_yhl"));
    }
}
