/*
 * Callbacks for playback resume, pause, progress and playing-state changes.
 */
package app.player;

/**
 * 播放暂停结束。
 */
public interface PlaybackCallback {

    void onResume();

    void onPause();

    void onProgress(int progress);

    void onPlayingChanged(boolean isPlaying);
}
