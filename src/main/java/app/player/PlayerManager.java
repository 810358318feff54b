package app.player;

import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

/**
 * The one live player that the live room and the float window hand to each other (the room calls
 * it LivePlayerShareBundleManager): the state of the host attached last, the owner that may hand
 * it on (a room's key), and whether sharing is on.
 */
public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();

    private final PlayerState playerState = new PlayerState();
    private boolean disabled;
    @Nullable
    private Integer owner;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /**
     * The host's params and player core become the shared ones; the host hears the state.
     */
    public void attach(PlayerHost host) {
        playerState.update(host.getPlayerParams(), host.getPlayerContext(), true);
        host.setListener(playerState);
    }

    public void reset() {
        owner = null;
        playerState.update(null, null, false);
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    @Nullable
    public PlayerParams getPlayerParams() {
        return playerState.getPlayerParams();
    }

    /**
     * The shared player's room id (its params' cid), 0 when nothing is shared.
     */
    public long getDuration() {
        PlayerParams params = playerState.getPlayerParams();
        return params == null ? 0 : params.getCid();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isEnabled() {
        return !disabled;
    }

    public void claimOwner(int key) {
        owner = key;
    }

    public boolean isOwner(int key) {
        return owner != null && owner == key;
    }

    public void releaseOwner() {
        owner = null;
    }
}
