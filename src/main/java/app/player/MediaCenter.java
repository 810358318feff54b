/*
 * Keeps a registry of players and their callbacks, and reports registration, eviction and
 * activation to those callbacks. register caps the registry at one player by evicting the earlier
 * one before adding the new one. unregister removes a player without notifying it, and activate
 * walks every mapped callback. The list and map are shared and kept in step without locking, so
 * calls rely on the main-thread annotation.
 */
package app.player;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaCenter {

    private static final String LOG_TAG = "MediaCenter";

    private static volatile MediaCenter instance;

    /**
     * Double-checked locking: volatile on instance makes the unlocked first read see a fully
     * constructed object.
     */
    public static MediaCenter getInstance() {

        if (instance == null) {
            synchronized (MediaCenter.class) {
                if (instance == null) {
                    instance = new MediaCenter();
                }
            }
        }

        return instance;
    }

    private ArrayList<IMediaPlayer> players = new ArrayList<>();
    private HashMap<IMediaPlayer, MediaPlayerCallback> playerStates = new HashMap<>();

    private MediaCenter() {

    }

    /**
     * A repeated player is ignored with a warning, and its callback is not replaced. The evicted
     * player gets onSeekComplete2 then onCompletion2, but only if it has a mapped callback. The
     * new player gets onPrepared2 only after both collections hold it.
     */
    @MainThread
    public void register(@NonNull IMediaPlayer player, @NonNull MediaPlayerCallback callback) {

        if (players.contains(player)) {
            BLog.w(LOG_TAG, "player has been registered");
            return;
        }

        // only one player is cached: evict the previous one
        if (players.size() >= 1) {
            IMediaPlayer lastPlayer = players.get(0);
            MediaPlayerCallback lastCallback = playerStates.get(lastPlayer);
            if (lastCallback != null) {
                lastCallback.onSeekComplete2(lastPlayer);
                lastCallback.onCompletion2(lastPlayer);
                playerStates.remove(lastPlayer);
            }
            players.remove(lastPlayer);
        }

        players.add(player);
        playerStates.put(player, callback);
        callback.onPrepared2(player);

        BLog.i(LOG_TAG, "Obtain new player -> " + player + ", cached player count -> " + players.size());
    }

    @MainThread
    public void unregister(@NonNull IMediaPlayer player) {

        if (!players.contains(player)) {
            BLog.w(LOG_TAG, "player has not been registered");
            return;
        }

        // Unlike eviction in register, no callback method is invoked here.
        MediaPlayerCallback callback = playerStates.get(player);
        if (callback != null) {
            playerStates.remove(player);
        }

        players.remove(player);

        BLog.i(LOG_TAG, "Release player -> " + player + ", cached player count -> " + players.size());
    }

    /**
     * A player with no mapped callback gets no onStopped call, yet every mapped entry still gets
     * onSeekComplete2.
     */
    @MainThread
    public void activate(IMediaPlayer player) {

        for (Map.Entry<IMediaPlayer, MediaPlayerCallback> entry : playerStates.entrySet()) {
            MediaPlayerCallback callback = entry.getValue();
            IMediaPlayer otherPlayer = entry.getKey();
            if (otherPlayer == player) {
                callback.onStopped(otherPlayer);
            } else {
                callback.onSeekComplete2(otherPlayer);
            }
        }
        BLog.i(LOG_TAG, "Active player -> " + player + ", cached player count -> " + players.size());
    }
}
