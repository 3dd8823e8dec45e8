// Stand-in for Agora RTC 3.x (io.agora.rtc): engine event callbacks; override what you need.
// As in the SDK, the engine reports them on its own thread, not on the main thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Last-mile network quality (0 unknown .. 6 down). */
    public void onLastmileQuality(int quality) {
    }

    /** The local user joined channel with uid. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** A remote user (uid) joined the channel. */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** A remote user (uid) left the channel (reason 0 quit, 1 dropped). */
    public void onUserOffline(int uid, int reason) {
    }

    /** Uplink and downlink quality (0 unknown .. 6 down) of a user in the channel; uid 0 is the local user. */
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    /** takeSnapshot finished: errCode 0 when the JPEG was written to filePath. */
    public void onSnapshotTaken(String channel, int uid, String filePath, int width, int height, int errCode) {
    }
}
