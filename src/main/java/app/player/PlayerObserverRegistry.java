/*
 * A process-wide singleton that keeps observers keyed by int and tells each one when a player is
 * created or released. Registering a second observer under a key replaces the first, and null
 * observers are ignored. Notification walks the keys in ascending order, the order SparseArray
 * keeps them in.
 */
package app.player;

import android.util.SparseArray;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class PlayerObserverRegistry {
    private static PlayerObserverRegistry instance = new PlayerObserverRegistry();
    private SparseArray<Observer> observers = new SparseArray<>();

    private PlayerObserverRegistry() {}

    public static PlayerObserverRegistry getInstance() {
        return instance;
    }

    public void register(int key, Observer observer) {
        if (observer != null) {
            observers.put(key, observer);
        }
    }

    public void unregister(int key) {
        observers.remove(key);
    }

    public void notifyPlayerCreated(IMediaPlayer player) {
        // The size is read once before the loop, so observers should not register or unregister
        // from inside a callback.
        int size = observers.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                int keyAt = observers.keyAt(i);
                observers.get(keyAt).onPlayerCreated(player);
            }
        }
    }

    public void notifyPlayerReleased(IMediaPlayer player) {
        int size = observers.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                int keyAt = observers.keyAt(i);
                observers.get(keyAt).onPlayerReleased(player);
            }
        }
    }

    public interface Observer {
        void onPlayerCreated(IMediaPlayer player);

        void onPlayerReleased(IMediaPlayer player);
    }
}
