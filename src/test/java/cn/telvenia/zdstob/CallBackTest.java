/*
 * Exercises the call-back flow against the test server: a server-started call-back must ring,
 * vibrate, post one notification and start the call screen, answering passes the same kefuInfo on
 * to the room, and hanging up reports back to the server. The field index holds the case screen
 * opened by openCasesOnline or openPushed, and ringing and vibrating read the player and vibrator
 * through it, so one of those must run first. Server-side effects are checked through
 * server.records, the per-case log of calls and hang-ups.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.ReverseCallActivity;
import cn.telvenia.zdstob.ui.activity.RoomActivity;
import cn.telvenia.zdstob.util.RealtimeConnection;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CallBackTest extends AdjusterTest {

    /**
     * The case screen whose media player and vibrator the ringing checks read; openPushed replaces
     * it with the freshly launched screen.
     */
    private CaseIndexActivity index;

    private void openCasesOnline() throws Exception {
        index = openCases("zhangwei", "Adjuster#2024");
        // Call-backs reach the app over the realtime link, so each test waits for it to connect
        // before starting one.
        waitFor("the realtime link", () -> RealtimeConnection.Companion.getInstance().isConnected());
    }

    private boolean ringing() {
        return player(index).isPlaying();
    }

    private boolean vibrating() {
        return vibrating(index);
    }

    /**
     * Counts notifications in the shadowed NotificationManager; a ringing call-back is expected to
     * leave exactly one and a cancel to leave none.
     */
    private int notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private Intent started(Class<?> cls) {
        Intent next;
        // Started intents are skipped until one is found whose explicit component is cls; intents
        // with no component are passed over rather than dereferenced.
        do next = nextStarted(); while (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    private boolean called(String caseId, String what) {
        // True once any entry in the case's "calls" array has the given "what" value, for example
        // called("C0107", "callIn") after the room has logged its call-in.
        return server.records(caseId).getJSONArray("calls").stream().anyMatch(c -> what.equals(((JSONObject) c).getString("what")));
    }

    /** The case screen opened from a push whose n_extras is given, in a fresh process. */
    private void openPushed(String nExtras) throws Exception {
        freshProcess();
        JSONObject push = new JSONObject();
        // n_extras is a string nested in the push JSON under JMessageExtra; the same string is
        // later expected, unchanged, as the call screen's kefuInfo.
        push.put("n_extras", nExtras);
        index = launch(CaseIndexActivity.class, new Intent().putExtra("JMessageExtra", push.toJSONString())).get();
    }

    /** CallBack rings and opens the call screen; answering enters the room, which hangs up. */
    @Test
    public void callBackRingsAnswerEntersRoomHangUpEnds() throws Exception {
        openCasesOnline();
        // No seat is passed here, yet the room is still expected to show seat S01.
        server.startCallBack("zhangwei", "C0107", null);
        Intent call = started(ReverseCallActivity.class);
        // kefuInfo is a JSON string; only its caseId is checked here.
        assertEquals("C0107", JSON.parseObject(call.getStringExtra("kefuInfo")).getString("caseId"));
        assertTrue(ringing());
        assertTrue(vibrating());
        assertEquals(1, notifications());

        // Robolectric records started activities without launching them, so the call screen is
        // launched from the captured intent.
        ReverseCallActivity screen = launch(ReverseCallActivity.class, call).get();
        screen.findViewById(R.id.btn_answer).performClick();
        Intent roomIntent = started(RoomActivity.class);
        // Answering must stop the ringtone before the room takes over.
        assertFalse(ringing());
        assertEquals(call.getStringExtra("kefuInfo"), roomIntent.getStringExtra("kefuInfo"));

        RoomActivity room = launch(RoomActivity.class, roomIntent).get();
        waitFor("the call-back's seat", () -> text(room, R.id.tv_seat).contains("S01"));
        assertTrue(called("C0107", "callIn"));

        room.findViewById(R.id.btn_hang_up).performClick();
        // Hanging up asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the hang-up", () -> !server.records("C0107").getJSONArray("hangUps").isEmpty());
        JSONObject hangUp = server.records("C0107").getJSONArray("hangUps").getJSONObject(0);
        // hadSeat is true because the room showed seat S01 before the hang-up.
        assertTrue(hangUp.getBooleanValue("hadSeat"));
        assertFalse(hangUp.getBooleanValue("selfRecordingMode"));
        waitFor("the room to close", room::isFinishing);
    }

    /** Hanging up the call screen refuses the call-back; CallBackCancel stops the ringing. */
    @Test
    public void refusedAndCancelledCallBacks() throws Exception {
        openCasesOnline();
        server.startCallBack("zhangwei", "C0103", "S02");
        ReverseCallActivity screen = launch(ReverseCallActivity.class, started(ReverseCallActivity.class)).get();
        // Hanging up on the call screen before answering counts as a refusal, which the server
        // logs as "refuse".
        screen.findViewById(R.id.btn_hang_up).performClick();
        waitFor("the refusal", () -> called("C0103", "refuse"));
        assertFalse(ringing());

        server.startCallBack("zhangwei", "C0101", null);
        waitFor("the ringing", this::ringing);
        // the host's task list: the call screen is on top, as the device reports it
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app(), ReverseCallActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // With the call screen reported on top, the cancel must stop ringing and vibration, clear
        // the notification and show the cancel toast.
        server.cancelCallBack("C0101");
        waitFor("the ringing to stop", () -> !ringing());
        assertFalse(vibrating());
        assertEquals(0, notifications());
        assertEquals(app().getString(R.string.call_back_cancel), ShadowToast.getTextOfLatestToast());

        // no task reported, as for an app in the background: the cancel still stops the ringing
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        server.startCallBack("zhangwei", "C0102", null);
        waitFor("the ringing", this::ringing);
        // In the background case only the ringtone is checked, not the toast or notification.
        server.cancelCallBack("C0102");
        waitFor("the ringing to stop", () -> !ringing());

        // a call screen opened without its kefuInfo hangs up all the same
        ReverseCallActivity bare = launch(ReverseCallActivity.class, new Intent()).get();
        bare.findViewById(R.id.btn_hang_up).performClick();
        // The only expectation is that the screen finishes; no server record is checked for it.
        waitFor("the call screen to close", bare::isFinishing);
    }

    /** A push-opened call rings only while the stand-in says the call-back is still valid. */
    @Test
    public void pushOpenedCallIsCheckedForValidity() throws Exception {
        // The call-back is started on the server before the app launches, so the validity check on
        // the push finds C0110 still live.
        server.startCallBack("zhangwei", "C0110", null);
        String extras = "{\"caseId\":\"C0110\",\"code\":\"S01\",\"alias\":\"坐席01\"}";
        grantStartPermissions();
        // Logged in beforehand so the pushed case screen opens for a signed-in user.
        loginAs("zhangwei", "Adjuster#2024");
        openPushed(extras);
        assertEquals(extras, started(ReverseCallActivity.class).getStringExtra("kefuInfo"));
        assertTrue(ringing());

        // No call-back was started for C0102 in this test, so the check must show the
        // ended-session dialog and leave the ringtone off.
        openPushed("{\"caseId\":\"C0102\"}");
        waitFor("the ended-session notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("会话已结束", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ringing());
    }
}
