/*
 * Holds a static, possibly null sparse array of extra player factory classes, which
 * MediaPlayerFactory2 reads when it loads adapters after the built-in one.
 */
package app.player;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import tv.danmaku.videoplayer.core.videoview.PlayerFactory;

@SuppressWarnings("WeakerAccess")
public class ExternalPlayerRegistry {
    @Nullable
    private static SparseArray<Class<? extends PlayerFactory>> players;

    @Nullable
    static SparseArray<Class<? extends PlayerFactory>> getPlayers() {
        return players;
    }
}
