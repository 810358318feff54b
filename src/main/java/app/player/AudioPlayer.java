package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import tv.danmaku.android.log.BLog;

/**
 * Plays one piece of music to listen to in the music lists (a local file, or a link): a new source
 * replaces the one playing and starts once it is ready; pause, resume, seek (milliseconds) and
 * release act on it.
 */
public class AudioPlayer {
    /** A source on the device, given by its path. */
    public static final int SOURCE_FILE = 1;

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void setDataSource(Context context, int sourceType, String source) {
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            if (sourceType == SOURCE_FILE) {
                player.setDataSource(source);
            } else {
                player.setDataSource(context, Uri.parse(source));
            }
            player.prepareAsync();
        } catch (Exception e) {
            BLog.e("AudioPlayer", "cannot play " + source + ": " + e);
            release();
        }
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public synchronized void resume() {
        if (player != null && !player.isPlaying()) player.start();
    }

    public synchronized void seekTo(long millis) {
        if (player != null) player.seekTo((int) millis);
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
