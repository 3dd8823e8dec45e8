// Stand-in for Agora RTC 3.x (io.agora.rtc.video.VideoCanvas): the view a local or remote video
// stream renders into, with its render mode and the user ID it belongs to (0 = local user).
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
