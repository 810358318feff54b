/*
 * Callbacks for playback start, progress, ranges, seeks, stop and end.
 */
package app.player;

/**
 * 监听时间戳 listener
 */
public interface PlaybackListener {
    void onPlaybackStart();
    void onProgress(long position);
    void onRange(long start, long end);
    void onPlaybackStop();
    void onSeek(long position);
    void onEnd();
}
