package app.player;

/** What a timeline view asks of the editor's player: play, pause, seek (microseconds). */
public interface PlaybackListener2 {
    void onPlay();

    void onPause2();

    void onSeek(long position);
}
