package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.LoginActivity;
import cn.telvenia.zdstob.ui.activity.TwoFactorAuthActivity;
import cn.telvenia.zdstob.util.PreferenceStore;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TwoStepLoginTest extends AppTest {

    /**
     * Reads the current text of a TextView on the code screen, found by id.
     */
    private static String text(TwoFactorAuthActivity auth, int id) {
        return ((TextView) auth.findViewById(id)).getText().toString();
    }

    private TwoFactorAuthActivity codeSent(Intent intent) {
        assertEquals(TwoFactorAuthActivity.class.getName(), intent.getComponent().getClassName());
        TwoFactorAuthActivity auth = launch(TwoFactorAuthActivity.class, intent).get();
        // Waits because the code request answers off the main thread, and the tip changes only
        // after that answer.
        waitFor("the code to be sent", () -> text(auth, R.id.tv_send_tips).startsWith("验证码已发送到 1"));
        return auth;
    }

    @Test
    public void codeSentCountedDownResentAndSubmitted() {
        server.setConfig("createVerifCodeDuration", "0");   // the stand-in sends again at once; the app still waits 180 s
        LoginActivity login = LoginTest.typed(this, "zhangwei", "Adjuster#2024");
        login.findViewById(R.id.btn_next).performClick();
        TwoFactorAuthActivity auth = codeSent(nextStarted());
        assertEquals("验证码已发送到 138****8001", text(auth, R.id.tv_send_tips));
        // Opening the code screen leaves the login screen's password field empty.
        assertEquals("", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
        // Kept so the resent code can be told apart from the first one.
        String first = server.lastCode("zhangwei");

        // Advances the virtual clock 100 of the 180 seconds, so about 80 should remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        // Strips every non-digit before parsing, leaving only the seconds.
        int left = Integer.parseInt(text(auth, R.id.tv_count_down).replaceAll("\\D", ""));
        assertTrue("seconds left: " + left, left >= 79 && left <= 80);
        assertEquals(View.GONE, auth.findViewById(R.id.btn_resend).getVisibility());
        // Another 80 seconds reaches 180, so the countdown ends and resend shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.btn_resend).getVisibility());
        auth.findViewById(R.id.btn_resend).performClick();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_count_down).getVisibility());
        waitFor("a second code", () -> !first.equals(server.lastCode("zhangwei")));

        ((EditText) auth.findViewById(R.id.edit_verif_code)).setText(server.lastCode("zhangwei"));
        auth.findViewById(R.id.btn_login).performClick();
        assertEquals(CaseIndexActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The user id and role come from the token claims that the login stored.
        assertEquals("u1001", PreferenceStore.getString("userId"));
        assertEquals("b-adjuster", PreferenceStore.getString("role"));
        assertTrue(auth.isFinishing());
    }

    /** Rules: the code needs 6 characters and must be the one sent; switching account closes the screen. */
    @Test
    public void shortOrWrongCodeKeepsTheScreenAndSwitchAccountClosesIt() {
        EditText password = LoginTest.typed(this, "lina", "lina1234").findViewById(R.id.edit_password);
        // The keyboard's GO action submits the form just as the next button does.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        TwoFactorAuthActivity auth = codeSent(nextStarted());
        EditText code = auth.findViewById(R.id.edit_verif_code);
        assertFalse(auth.findViewById(R.id.btn_login).isEnabled());
        code.setText("12345");
        auth.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码至少要 6 位字符", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that is certain to differ from the one sent.
        code.setText(server.lastCode("lina").equals("000000") ? "111111" : "000000");
        auth.findViewById(R.id.btn_login).performClick();
        waitFor("the server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code starts no activity.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertFalse(auth.isFinishing());
        auth.findViewById(R.id.btn_switch_account).performClick();
        assertTrue(auth.isFinishing());
    }
}
