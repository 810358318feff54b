package app.player;

import android.util.SparseArray;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player views' listeners for media players being created and released, keyed by the id of
 * the player view (or the page) that registered them. Every registered listener hears of every
 * player.
 */
public class PlayerListenerRegistry {

    public interface PlayerListener2 {
        void onPlayerCreated(IMediaPlayer player);

        void onPlayerReleased(IMediaPlayer player);
    }

    private static final PlayerListenerRegistry INSTANCE = new PlayerListenerRegistry();

    private final SparseArray<PlayerListener2> listeners = new SparseArray<>();

    public static PlayerListenerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerListener(int id, PlayerListener2 listener) {
        listeners.put(id, listener);
    }

    public synchronized void unregisterListener(int id) {
        listeners.remove(id);
    }

    public synchronized void notifyCreated(IMediaPlayer player) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.valueAt(i).onPlayerCreated(player);
        }
    }

    public synchronized void notifyReleased(IMediaPlayer player) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.valueAt(i).onPlayerReleased(player);
        }
    }
}
