/*
 * Returns the innermost player by following getInternalMediaPlayer through every MediaPlayerProxy
 * layer. A non-proxy or null input comes back unchanged.
 */
package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

public class MediaPlayerUtils {
    // unwraps nested proxies down to the real player
    public static IMediaPlayer getInternalPlayer(IMediaPlayer player) {
        IMediaPlayer internal = player;
        while (internal instanceof MediaPlayerProxy) {
            internal = ((MediaPlayerProxy) internal).getInternalMediaPlayer();
        }
        return internal;
    }
}
