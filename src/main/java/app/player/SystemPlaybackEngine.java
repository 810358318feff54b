/*
 * Wraps android.media.MediaPlayer behind PlaybackEngine. Every call checks for a player and does
 * nothing, or returns 0 or false, when none exists. prepare() overwrites the field, so callers
 * release first, as PlaybackController.setDataSource does. setSpeed() always throws
 * UnsupportedOperationException, and PlaybackController.setSpeed does not catch it.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class SystemPlaybackEngine implements PlaybackEngine<MediaPlayer> {

    private MediaPlayer mediaPlayer;

    @Override
    public void prepare(Context context, String source) {
        try {
            mediaPlayer = new MediaPlayer();
            if (context != null && UrlChecker.INSTANCE.isHttpUrl(source)) {
                mediaPlayer.setDataSource(context, Uri.parse(source));
            } else {
                mediaPlayer.setDataSource(source);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Async: start() is valid only after the prepared listener fires. An IOException is
            // reported and leaves an unprepared player in the field.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null) {
            try {
                // MediaPlayer.seekTo takes an int of milliseconds, so the long is narrowed. An
                // IllegalStateException from seeking in the wrong player state is reported rather
                // than thrown.
                mediaPlayer.seekTo((int) position);
            } catch (IllegalStateException ise) {
                ErrorReporter2.report(ise);
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    @Override
    public void setSpeed(float speed) {
        // Always throws, so speed changes work only with the Ijk engine.
        throw new UnsupportedOperationException("system media player unsupported set speed");
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Stops and resets, then clears listeners and releases. Finally it nulls the field so
            // every guarded method does nothing.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
