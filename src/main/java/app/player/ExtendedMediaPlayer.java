/*
 * IMediaPlayer that also exposes an underlying player, name-based invocation and typed options
 * with defaults.
 */
package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface ExtendedMediaPlayer extends IMediaPlayer {

    IMediaPlayer getMediaPlayer();

    Object invoke(String name, Object... args);

    <T> T getOption(String name, T defaultValue);
}
