/*
 * Eagerly created singleton that stores release listeners under int keys. Its dispatch methods
 * call each listener in ascending key order, before and after a player is released;
 * IjkMediaPlayerAdapter.release calls both around its teardown.
 */
package app.player;

import android.util.SparseArray;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@SuppressWarnings("WeakerAccess")
public final class PlayerReleaseNotifier {
    private static PlayerReleaseNotifier instance = new PlayerReleaseNotifier();

    public static PlayerReleaseNotifier getInstance() {
        return instance;
    }

    public interface ReleaseListener {
        void onBeforeRelease(IMediaPlayer mp);

        void onAfterRelease(IMediaPlayer mp);
    }

    private SparseArray<ReleaseListener> listeners = new SparseArray<>();

    private PlayerReleaseNotifier() {
    }

    /**
     * A null listener is ignored; adding under an existing key replaces the earlier listener.
     */
    public void addListener(int key, ReleaseListener listener) {
        if (listener != null) {
            listeners.put(key, listener);
        }
    }

    /**
     * Removing a key that is not present does nothing.
     */
    public void removeListener(int key) {
        listeners.remove(key);
    }

    /**
     * Every listener gets onBeforeRelease for the same player before its release;
     * dispatchAfterRelease mirrors this once teardown is finished.
     */
    public void dispatchBeforeRelease(IMediaPlayer mp) {
        int size = listeners.size();
        if (size == 0) return;

        for (int i = 0; i < size; i++) {
            int key = listeners.keyAt(i);
            listeners.get(key).onBeforeRelease(mp);
        }
    }

    public void dispatchAfterRelease(IMediaPlayer mp) {
        int size = listeners.size();
        if (size == 0) return;

        for (int i = 0; i < size; i++) {
            int key = listeners.keyAt(i);
            listeners.get(key).onAfterRelease(mp);
        }
    }
}
