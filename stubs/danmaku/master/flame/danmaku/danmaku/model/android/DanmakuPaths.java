package master.flame.danmaku.danmaku.model.android;

import app.player.DanmakuItem;
import app.player.SpecialDanmakuItem;

/**
 * Stand-in for the danmaku engine's path helper (master.flame.danmaku): a positioned danmaku's
 * path, scaled to the screen.
 */
public final class DanmakuPaths {

    private DanmakuPaths() {
    }

    public static void setLinePath(DanmakuItem item, float[][] points, float scaleX, float scaleY) {
        if (item instanceof SpecialDanmakuItem) {
            float[][] path = new float[points.length][2];
            for (int i = 0; i < points.length; i++) {
                path[i][0] = points[i][0] * scaleX;
                path[i][1] = points[i][1] * scaleY;
            }
            ((SpecialDanmakuItem) item).linePath = path;
        }
    }
}
