package app.player;

import android.support.annotation.Nullable;
import android.support.v4.util.Pools;

import com.bilibili.commons.tuple.MutablePair;

/**
 * A pool of pairs that the small-app runtime's call timing reuses: obtain gives a released pair
 * (null when none is free), release gives one back with its values cleared.
 */
public final class MutablePairPool {
    private static final Pools.SynchronizedPool<MutablePair<Object, Object>> POOL = new Pools.SynchronizedPool<>(32);

    private MutablePairPool() {
    }

    @Nullable
    public static MutablePair<Object, Object> obtain() {
        return POOL.acquire();
    }

    @SuppressWarnings("unchecked")
    public static void release(MutablePair<?, ?> pair) {
        MutablePair<Object, Object> released = (MutablePair<Object, Object>) pair;
        released.left = null;
        released.right = null;
        POOL.release(released);
    }
}
