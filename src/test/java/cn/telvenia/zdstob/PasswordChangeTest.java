/*
 * Checks the forced password change screen and the password rules on both the login and change
 * screens. The typed helper launches the change screen, fills both new-password fields and clicks
 * the change button in one step, so every call submits once. The rules test uses LoginTest's
 * helper for the login side, then calls typed twice on fresh launches to see each rejection toast
 * in turn.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.ForcePasswordChangeActivity;
import cn.telvenia.zdstob.ui.activity.LoginActivity;
import cn.telvenia.zdstob.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordChangeTest extends AppTest {

    /**
     * A new activity is launched on each call, so each submission starts from fresh fields rather
     * than the previous attempt.
     */
    private ForcePasswordChangeActivity typed(String first, String second) {
        ForcePasswordChangeActivity change = launch(ForcePasswordChangeActivity.class, new Intent()).get();
        ((EditText) change.findViewById(R.id.edit_password_1)).setText(first);
        ((EditText) change.findViewById(R.id.edit_password_2)).setText(second);
        change.findViewById(R.id.btn_change_password).performClick();
        return change;
    }

    @Test
    public void forcedChangeUpdatesThePasswordAndRoutes() throws Exception {
        loginAs("lina", "lina1234");
        // Set after login so the change screen sees a pending forced change; a successful change
        // must clear the flag again, as the assertFalse below checks.
        PreferenceStore.putBoolean("force_password_change", true);
        typed("Lina#20245", "Lina#20245");
        assertEquals(CaseIndexActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceStore.getBoolean("force_password_change"));
        loginAs("lina", "Lina#20245");   // the stand-in takes the new password
    }

    /** Rules: a login password needs 6 characters, a new one 9, typed the same twice. */
    @Test
    public void passwordLengthAndMatchRules() throws Exception {
        // With an empty password the login button starts disabled; five characters enable it, yet
        // a click still yields the length toast.
        LoginActivity login = LoginTest.typed(this, "zhangwei", "");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.edit_password)).setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码长度最少6位，最长20位", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion reads a toast raised by the next-button click and not the
        // one left over from the login click.
        ShadowToast.reset();
        login.findViewById(R.id.btn_next).performClick();
        assertEquals("密码长度最少6位，最长20位", ShadowToast.getTextOfLatestToast());

        loginAs("zhangwei", "Adjuster#2024");
        // Eight matching characters fall short of the nine-character minimum for a new password.
        typed("abcdefgh", "abcdefgh");
        assertEquals("密码至少要 9 位字符", ShadowToast.getTextOfLatestToast());
        // Nine characters each pass the length check but differ in the last letter, so the
        // mismatch toast appears.
        typed("abcdefghi", "abcdefghj");
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
    }
}
