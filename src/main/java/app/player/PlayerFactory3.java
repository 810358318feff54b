/*
 * Creates ExtendedMediaPlayer wrappers around existing IMediaPlayer instances.
 */
package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器工厂，用于创建扩展播放器。
 */
public class PlayerFactory3 {

    public static ExtendedMediaPlayer create(IMediaPlayer player){
        // The player must be an IjkMediaPlayer, or a MediaPlayerProxy around one, or this throws
        // ClassCastException.
        return new ExtendedMediaPlayer2(player);
    }
}
