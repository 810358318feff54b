/*
 * Holds a nullable, package-visible table of PlayerProvider classes keyed by int, which
 * MediaPlayerFactory instantiates when loading providers.
 */
package app.player;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.bilibili.norraria.playercore.videoview.PlayerProvider;

public class PlayerProviderRegistry {
    @Nullable
    private static SparseArray<Class<? extends PlayerProvider>> providers;

    @Nullable
    static SparseArray<Class<? extends PlayerProvider>> getProviders() {
        return providers;
    }
}
