package app.player;

import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shared live player as PlayerManager holds it: the params and the player core of the host
 * that attached last, and whether a host holds it. Listeners hear each change.
 */
public class PlayerState {
    public interface PlayerStateListener {
        void onPlayerStateChanged();
    }

    @Nullable
    private PlayerParams playerParams;
    @Nullable
    private PlayerContext playerContext;
    private boolean attached;
    private final List<PlayerStateListener> listeners = new CopyOnWriteArrayList<>();

    @Nullable
    public PlayerParams getPlayerParams() {
        return playerParams;
    }

    @Nullable
    public PlayerContext getPlayerContext() {
        return playerContext;
    }

    public boolean isAttached() {
        return attached;
    }

    public void addListener(PlayerStateListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PlayerStateListener listener) {
        listeners.remove(listener);
    }

    void update(@Nullable PlayerParams params, @Nullable PlayerContext context, boolean attached) {
        this.playerParams = params;
        this.playerContext = context;
        this.attached = attached;
        for (PlayerStateListener listener : listeners) {
            listener.onPlayerStateChanged();
        }
    }
}
