/*
 * Exercises the co-adjuster screen: its list of notices, accepting and denying, refreshing,
 * opening a notice by its current server status, and logout; and that destroying the screen while
 * a call-back rings releases the ringtone and stops vibration. status reads the bean behind a row
 * from the BaseQuickAdapter, so the checks follow the list's data rather than its row views.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.ui.activity.CoadJusterActivity;
import cn.telvenia.zdstob.ui.activity.LoginActivity;
import cn.telvenia.zdstob.ui.bean.CoadJustCaseBean;
import cn.telvenia.zdstob.util.RealtimeConnection;

import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class CoadjustTest extends AdjusterTest {

    private static int status(RecyclerView list, int position) {
        return ((CoadJustCaseBean) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(position)).status;
    }

    @Test
    public void noticesAnsweredRefreshedOpenedAndLoggedOut() throws Exception {
        grantStartPermissions();
        loginAs("wangqiang", "Coadjust@2024");
        CoadJusterActivity activity = launch(CoadJusterActivity.class, new Intent()).get();
        RecyclerView list = activity.findViewById(R.id.my_recyclerview);
        // The account has six notices, numbered 301 to 306.
        waitFor("notices 301-306", () -> list.getAdapter().getItemCount() == 6);
        // each answer reloads the list
        row(list, 0).findViewById(R.id.btn_accept).performClick();
        // Accept yields status 1 and deny -1, read from the reloaded list data.
        waitFor("301 accepted", () -> status(list, 0) == 1);
        row(list, 1).findViewById(R.id.btn_denied).performClick();
        waitFor("302 denied", () -> status(list, 1) == -1);
        // Changed on the server only, so just the refresh can bring the 2 into row 5.
        server.setNoticeStatus(306, 2);
        ((EasyRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoRefresh(0L);
        waitFor("the refreshed list", () -> status(list, 5) == 2);

        row(list, 3).performClick();
        // Row 3 only shows a toast; no room is started for it.
        assertEquals("该案件已拒绝", ShadowToast.getTextOfLatestToast());
        // 301 was voided since the list loaded: its fresh status says so
        server.setNoticeStatus(301, 2);
        // The tap checks the notice's current status: the list still holds 301 as accepted, but
        // the server's 2 wins and only a toast shows.
        row(list, 0).performClick();
        waitFor("the voided toast", () -> "该案件已作废".equals(ShadowToast.getTextOfLatestToast()));
        battery(75);
        row(list, 2).performClick();
        // Row 2 is still open, so the tap starts the room for C0107.
        assertRoom(nextStarted(), "C0107", "420240300000001007");

        activity.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Done when the server's sessions array is empty.
        waitFor("the session to end on the server", () -> server.state().getJSONArray("sessions").isEmpty());
    }

    /** The co-adjuster's screen destroyed while a call-back rings ends the ringtone and the vibration. */
    @Test
    public void destroyedWhileRingingStopsRinging() throws Exception {
        grantStartPermissions();
        loginAs("wangqiang", "Coadjust@2024");
        ActivityController<CoadJusterActivity> screen = launch(CoadJusterActivity.class, new Intent());
        waitFor("the realtime link", () -> RealtimeConnection.Companion.getInstance().isConnected());
        server.startCallBack("wangqiang", "C0107", null);
        waitFor("the ringing", () -> player(screen.get()).isPlaying());
        // Kept before destroy so the released player's final state can still be checked.
        MediaPlayer ringtone = player(screen.get());
        // Pause, stop and destroy are driven in lifecycle order, as the system would on closing
        // the screen.
        screen.pause().stop().destroy();
        assertFalse(vibrating(screen.get()));
        // END is the shadow state after the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
    }
}
