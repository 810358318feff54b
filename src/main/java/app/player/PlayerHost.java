/*
 * Contract for an object that hosts a player: it exposes the controller, the player parameters and
 * the player context, and it accepts a state listener.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.PlayerController;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

public interface PlayerHost {
    PlayerController getPlayerController();
    /**
     * May return null, so callers must check before reading any parameters.
     */
    @Nullable
    PlayerParams getPlayerParams();
    void setListener(PlayerState listener);
    PlayerContext getPlayerContext();
}
