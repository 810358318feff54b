package app.player;

import android.graphics.Canvas;

/**
 * The drawing hooks of a {@link DanmakuHandler.DanmakuCallback} that a host leaves as they are:
 * they draw nothing over the danmaku.
 */
public final class DanmakuCallbackDefaults {

    private DanmakuCallbackDefaults() {
    }

    public static void drawTyped(DanmakuHandler.DanmakuCallback callback, int type, Canvas canvas, long time) {
    }

    public static void draw(DanmakuHandler.DanmakuCallback callback, Canvas canvas, long time) {
    }

    public static void drawLayer(DanmakuHandler.DanmakuCallback callback, int layer, Canvas canvas, long time) {
    }
}
