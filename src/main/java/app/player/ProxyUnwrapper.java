/*
 * Peels off any number of nested MediaPlayerProxy layers and returns the innermost player; a null
 * or non-proxy argument is returned unchanged.
 */
package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

@SuppressWarnings("WeakerAccess")
public class ProxyUnwrapper {
    public static IMediaPlayer unwrap(IMediaPlayer mediaPlayer) {
        while (mediaPlayer instanceof MediaPlayerProxy) {
            mediaPlayer = ((MediaPlayerProxy) mediaPlayer).getInternalMediaPlayer();
        }

        return mediaPlayer;
    }
}
