/*
 * Stand-in for the danmaku engine's texture-backed view (the engine, master.flame.danmaku, is not
 * rebuilt here: see stubs/danmaku), which the streamer's portrait camera screen lays over its
 * preview. Like the stand-in view it extends (DanmakuView), it plays the parser's danmaku on its
 * clock and draws nothing.
 */
package app.player;

import android.content.Context;

public class DanmakuTextureView extends DanmakuView {

    public DanmakuTextureView(Context context) {
        super(context);
    }
}
