package tv.danmaku.bili.ui.player.notification;

import android.support.v4.media.MediaMetadataCompat;

/**
 * A player that the background music service drives from its media session and that reports its
 * state and metadata back through a Listener.
 */
public interface NotificationMusicPlayer {

    interface Listener {
        void onStateChanged(int state);

        void onMetadataChanged(MediaMetadataCompat metadata);
    }

    void refreshState();

    void onReady();

    void onStop(boolean force);

    void onMetadataChanged(MediaMetadataCompat metadata);

    void pausePlayback();

    void togglePlayback();

    void playNext();

    void playPrevious();

    /** Keeps where the player stands when playback stops; a player whose list keeps its own place has nothing to keep. */
    default void saveProgress() {
    }

    /** Moves to the next play mode (the notification's mode button); a player with one mode keeps it. */
    default void toggleMode() {
    }

    boolean isPlaying();

    void release();

    void setListener(Listener listener);

    void setPlayState(int state);
}
