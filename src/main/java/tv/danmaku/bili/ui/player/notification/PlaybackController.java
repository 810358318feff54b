package tv.danmaku.bili.ui.player.notification;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * What the background playback notification shows: the track's metadata, the session's playback
 * state (null before the player has reported one) and the play mode, negative when there is none.
 */
public interface PlaybackController {
    MediaMetadataCompat getMetadata();

    PlaybackStateCompat getPlaybackState();

    int getPlayMode();
}
