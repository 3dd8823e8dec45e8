/*
 * Drives the login screen through its text fields and button, then checks which screen the app
 * opens next and what it stores. The static typed helper launches LoginActivity and fills in the
 * account and password, and PasswordChangeTest calls it too. The first test compares the stored
 * role, user id and expiry with the session the server recorded for the account. The second covers
 * the question asked when the account already has a session, and the return to login once a kept
 * token has been ended by a later login.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.CoadJusterActivity;
import cn.telvenia.zdstob.ui.activity.LoginActivity;
import cn.telvenia.zdstob.util.PreferenceStore;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Package-private and static so another AppTest subclass can pass itself in; it only types the
     * values, and the caller chooses which button to click.
     */
    static LoginActivity typed(AppTest test, String account, String password) {
        LoginActivity login = test.launch(LoginActivity.class, new Intent()).get();
        ((EditText) login.findViewById(R.id.edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        return login;
    }

    @Test
    public void passwordLoginStoresClaimsAndRoutesByRole() {
        typed(this, "zhangwei", "Adjuster#2024").findViewById(R.id.btn_login).performClick();
        assertEquals(CaseIndexActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("b-adjuster", PreferenceStore.getString("role"));
        assertEquals("u1001", PreferenceStore.getString("userId"));
        // The session is found by account name, so the stored expiry must equal the exp value the
        // server issued for this very login.
        JSONObject session = (JSONObject) server.state().getJSONArray("sessions").stream()
                .filter(s -> "zhangwei".equals(((JSONObject) s).getString("account"))).findFirst().get();
        assertEquals(session.getLongValue("exp"), PreferenceStore.getExpiresIn());
    }

    /** Rules: 409 "already logged in" asks before forcing the login; any 401 sends the user to login. */
    @Test
    public void alreadyLoggedInAsksThenForcesAndEndedSessionGoesToLogin() throws Exception {
        loginAs("wangqiang", "Coadjust@2024");
        // Blanking the stored token makes the next login look like a fresh device while the server
        // still holds the session from loginAs.
        PreferenceStore.putString("token", "");
        typed(this, "wangqiang", "Coadjust@2024").findViewById(R.id.btn_login).performClick();
        waitFor("the already-logged-in question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // No screen may start until the dialog has been answered.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CoadJusterActivity.class.getName(), nextStarted().getComponent().getClassName());

        // This device's token is kept here; after the second login replaces it, it is put back so
        // the screen presents a session the server has already ended.
        String mine = PreferenceStore.getToken();
        loginAs("wangqiang", "Coadjust@2024");   // a login elsewhere ends this session
        PreferenceStore.putString("token", mine);
        launch(CoadJusterActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("登录状态失效，重新登录", ShadowToast.getTextOfLatestToast());
    }
}
