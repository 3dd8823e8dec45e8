// Stand-in for Agora RTC 3.x (io.agora.rtc): no media or network work happens (that needs native
// code and a server). create() keeps one engine with its event handler, reachable through
// getEventHandler() so a run can report events through it. Methods return 0 (success).
// joinChannel reports onJoinChannelSuccess; the "camera" is a generated frame, which takeSnapshot
// writes as a JPEG before reporting onSnapshotTaken. Reports come on an engine thread, as in the SDK.
package io.agora.rtc;

import android.content.Context;
import android.graphics.Bitmap;

import io.agora.rtc.video.VideoCanvas;

import java.io.FileOutputStream;
import java.io.IOException;

public class RtcEngine {

    private static RtcEngine instance;

    final Context context;
    final String appId;
    final IRtcEngineEventHandler handler;
    boolean webSdkInteroperability;
    boolean lastmileTest;
    boolean videoEnabled;
    boolean torchOn;
    VideoCanvas localCanvas;
    final java.util.Map<Integer, VideoCanvas> remoteCanvases = new java.util.HashMap<>();
    String channel;
    int localUid;

    protected RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(context, appId, handler);
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** The handler of the current engine, or null when none was created (or it was destroyed). */
    public static synchronized IRtcEngineEventHandler getEventHandler() {
        return instance == null ? null : instance.handler;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        webSdkInteroperability = enabled;
        return 0;
    }

    public int enableLastmileTest() {
        lastmileTest = true;
        return 0;
    }

    public int disableLastmileTest() {
        lastmileTest = false;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        localCanvas = local;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        remoteCanvases.put(remote.uid, remote);
        return 0;
    }

    /** optionalUid 0 lets the engine pick a uid. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        localUid = optionalUid != 0 ? optionalUid : 100000 + (int) (System.nanoTime() % 100000);
        final String joined = channelName;
        final int uid = localUid;
        report(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(joined, uid, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        remoteCanvases.clear();
        return 0;
    }

    public int setCameraTorchOn(boolean isOn) {
        torchOn = isOn;
        return 0;
    }

    /** JPEG of uid's current frame (uid 0: the local camera) at filePath, whose folder must exist. */
    public int takeSnapshot(final String channel, final int uid, final String filePath) {
        report(new Runnable() {
            @Override
            public void run() {
                int w = 640, h = 480, err = 0;
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    cameraFrame(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    err = -1;
                }
                handler.onSnapshotTaken(channel, uid, filePath, w, h, err);
            }
        });
        return 0;
    }

    /** The stand-in camera's picture: a colour gradient with sensor noise. */
    static Bitmap cameraFrame(int w, int h) {
        int[] px = new int[w * h];
        long seed = System.nanoTime();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                seed = seed * 6364136223846793005L + 1442695040888963407L;
                int noise = (int) (seed >>> 58);
                px[y * w + x] = 0xFF000000 | ((x * 255 / w + noise) & 0xFF) << 16 | ((y * 255 / h + noise) & 0xFF) << 8 | (128 + noise);
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private void report(Runnable event) {
        if (handler != null) {
            new Thread(event, "agora-engine").start();
        }
    }
}
