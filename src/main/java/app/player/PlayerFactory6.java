package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Wraps the player that the live video view made in the commander the view drives it through.
 */
public class PlayerFactory6 {

    public static PlayerCommander create(IMediaPlayer player) {
        return new MediaPlayerWrapper(player);
    }
}
