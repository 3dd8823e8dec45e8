// Stand-in for Agora RTC 3.x (io.agora.rtc): engine event callbacks; override what you need.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Last-mile network quality (0 unknown .. 6 down). */
    public void onLastmileQuality(int quality) {
    }
}
