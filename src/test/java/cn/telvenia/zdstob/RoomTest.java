/*
 * Runs the video room screen against the server: taking a case, waiting in the queue,
 * self-recording, being joined by a seat, shooting and uploading a requested photo, and hanging up
 * once recording time runs out. openCasesOnline prepares everything in the order the room needs:
 * case screen, realtime link, stored server info, then a GPS fix. The main test sets the server's
 * seat count to 0 to force a queue and puts it back to 2 in a finally block so later tests find
 * seats online. failedSessionLeavesRoom covers a refused case and a call-back that is no longer
 * valid.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import app.ui.dialog.LoadingDialog;
import cn.telvenia.zdstob.ui.activity.RoomActivity;
import cn.telvenia.zdstob.util.FileUtil;
import cn.telvenia.zdstob.util.PreferenceStore;
import cn.telvenia.zdstob.util.RealtimeConnection;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RoomTest extends AdjusterTest {

    /** The case screen with its realtime link up and the server info stored, and a GPS fix. */
    private void openCasesOnline() throws Exception {
        openCases("zhangwei", "Adjuster#2024");
        waitFor("the realtime link", () -> RealtimeConnection.Companion.getInstance().isConnected());
        waitFor("the server info", () -> PreferenceStore.getObject("SERVER_INFO_RESULT") != null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The fix has latitude 39.9 and longitude 116.4; the recording later reports it as
        // "116.4,39.9", longitude first.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private RoomActivity enterRoom(String caseId, String registNo) {
        return launch(RoomActivity.class, new Intent().putExtra("caseId", caseId).putExtra("registNo", registNo)).get();
    }

    /** Take the case, wait, self-record, a seat comes, TakePhoto is shot and uploaded, time up, end. */
    @Test
    public void roomTakesCaseShootsUploadsRecordsAndHangsUp() throws Exception {
        openCasesOnline();
        // With no seat online the case waits in the queue, and that is when the record button
        // appears.
        server.setSeatsOnline(0);
        try {
            RoomActivity room = enterRoom("C0104", "420240300000001004");
            View record = room.findViewById(R.id.btn_record);
            waitFor("the queue place", () -> text(room, R.id.tv_status).contains("第1位") && record.getVisibility() == View.VISIBLE);
            // The first call the server logs for the case is the session entry, and the app info
            // sent afterward names the same operation.
            assertEquals("sessionIn", server.records("C0104").getJSONArray("calls").getJSONObject(0).getString("what"));
            waitFor("the app info", () -> !server.records("C0104").getJSONArray("appInfo").isEmpty());
            assertEquals("sessionIn", server.records("C0104").getJSONArray("appInfo").getJSONObject(0)
                    .getJSONObject("body").getJSONObject("detailInfo").getString("operation"));

            record.performClick();
            waitFor("the recording", () -> !server.records("C0104").getJSONArray("recordings").isEmpty());
            assertEquals("116.4,39.9", server.records("C0104").getJSONArray("recordings").getJSONObject(0).getString("address"));
            // The following steps need the loading dialog raised when recording starts to be
            // closed.
            waitFor("the loading to close", () -> ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));

            // One seat coming online lets the queued case connect, after which the seat code S01
            // and the connected status appear.
            server.setSeatsOnline(1);
            waitFor("the seat's video", () -> text(room, R.id.tv_seat).contains("S01")
                    && text(room, R.id.tv_status).equals(room.getString(R.string.room_video_connected)));

            server.emit("zhangwei", "TakePhoto", "{\"TakeCategoryType\":\"5\",\"LossId\":\"L31\"}");
            // The expected file name joins case id, category type 5, registration number and loss
            // id, the last two taken from the TakePhoto payload.
            File photo = new File(FileUtil.getStoragePath(app()) + "/zdstob/img_C0104_5_420240300000001004_L31.jpg");
            waitFor("the photo upload", () -> text(room, R.id.tv_tip).equals(room.getString(R.string.room_photo_uploaded)));
            JSONArray files = server.state().getJSONArray("files");
            // The most recently registered file must be this photo with its case, category and
            // loss id, and the local copy must be gone after upload.
            JSONObject registered = files.getJSONObject(files.size() - 1);
            assertEquals(photo.getName(), registered.getString("fileName"));
            assertEquals("C0104", registered.getString("caseId"));
            assertEquals(5, registered.getIntValue("categoryId"));
            assertEquals("L31", registered.getString("lossId"));
            assertFalse(photo.exists());

            // Advancing the main looper by RECORD_MILLIS reaches the end of the recording time,
            // which must bring up the record dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RoomActivity.RECORD_MILLIS));
            assertTrue(room.getRecordDialog().isShowing());
            room.getRecordDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the hang-up", () -> !server.records("C0104").getJSONArray("hangUps").isEmpty());
            JSONObject hangUp = server.records("C0104").getJSONArray("hangUps").getJSONObject(0);
            // The hang-up carries selfRecordingMode true, and the recording is then given a
            // stoppedOn value.
            assertTrue(hangUp.getBooleanValue("selfRecordingMode"));
            waitFor("the room to close", room::isFinishing);
            assertTrue(server.records("C0104").getJSONArray("recordings").getJSONObject(0).get("stoppedOn") != null);
        } finally {
            // Restores the server's seat count even if an assertion above fails.
            server.setSeatsOnline(2);
        }
    }

    /** A session that is refused (unknown case) or a call-back no longer valid leaves the room with the reason. */
    @Test
    public void failedSessionLeavesRoom() throws Exception {
        openCasesOnline();
        // C9999 is unknown to the server, so the session is refused and the room closes with the
        // server's reason as a toast.
        RoomActivity unknown = enterRoom("C9999", "420240300000009999");
        waitFor("the room to close", unknown::isFinishing);
        assertEquals("案件不存在", ShadowToast.getTextOfLatestToast());

        // A call-back arrives as JSON in the kefuInfo extra with case id, seat code and seat
        // alias; for C0101 it is rejected, so the room closes with that reason.
        RoomActivity stale = launch(RoomActivity.class, new Intent().putExtra("kefuInfo",
                "{\"caseId\":\"C0101\",\"code\":\"S01\",\"alias\":\"坐席01\"}")).get();
        waitFor("the room to close", stale::isFinishing);
        assertEquals("回拨已失效", ShadowToast.getTextOfLatestToast());
    }
}
