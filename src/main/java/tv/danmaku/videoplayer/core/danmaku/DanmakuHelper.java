/*
 * Static helpers keyed by IDanmakuParams that ignore their arguments: isEnabled and isPaused
 * return false, getController returns null, and the setters and clear have empty bodies.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.support.annotation.Nullable;

public abstract class DanmakuHelper {

    public static boolean isEnabled(IDanmakuParams params) {
        return false;
    }

    public static void setEnabled(IDanmakuParams params, boolean enabled) {

    }

    public static void clear(IDanmakuParams params) {

    }

    /**
     * Always null here, so callers must handle a missing controller.
     */
    @Nullable
    public static DanmakuDataStore getController(IDanmakuParams params) {
        return null;
    }

    public static void setVisible(IDanmakuParams params, boolean visible) {

    }

    public static boolean isPaused(IDanmakuParams params) {
        return false;
    }
}
