package app.player;

import android.graphics.Canvas;

/**
 * What a danmaku view ({@link DanmakuView}) tells its host while it plays.
 */
public final class DanmakuHandler {

    private DanmakuHandler() {
    }

    public interface DanmakuCallback {
        /** The view has read its danmaku and can start. */
        void onStart();

        /** The view has played to its last danmaku's end. */
        void onReset();

        void onDanmakuShown(DanmakuItem item);

        void onLineChanged(DanmakuLine line);

        void onDrawTyped(int type, Canvas canvas, long time);

        void onDraw(Canvas canvas, long time);

        void onDrawLayer(int layer, Canvas canvas, long time);
    }
}
