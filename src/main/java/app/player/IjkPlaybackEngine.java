/*
 * Wraps an IjkMediaPlayer behind the PlaybackEngine interface. prepare() creates a player and
 * starts asynchronous preparation, so start() belongs after the prepared callback that
 * PlaybackController attaches. Every other method does nothing, or returns 0 or false, while no
 * player exists. release() detaches all listeners, releases the player and nulls the field, so the
 * engine can be prepared again.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlaybackEngine implements PlaybackEngine<IjkMediaPlayer> {

    private IjkMediaPlayer player;

    @Override
    public void prepare(Context context, String source) {
        // Releasing an existing player first means a second prepare() does not leave the old
        // player running.
        if (player != null) {
            release();
        }
        try {
            player = new IjkMediaPlayer(context);
            // HTTP sources with a context go through the Uri overload; anything else is passed as
            // a plain path string.
            if (context != null && UrlChecker.INSTANCE.isHttpUrl(source)) {
                player.setDataSource(context, Uri.parse(source));
            } else {
                player.setDataSource(source);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Sampleapp Freedoooooom/MarkII");

            // Returns immediately; the player is not playable until its prepared listener fires.
            // An IOException in this block is reported and leaves the unprepared player in the
            // field.
            player.prepareAsync();
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        // Starts only when not already playing, so resume() on a running player does nothing.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            try {
                player.seekTo(position);
            } catch (IllegalStateException ise) {
                ErrorReporter2.report(ise);
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public IjkMediaPlayer getPlayer() {
        return player;
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    @Override
    public void release() {
        // Listeners are cleared before reset and release so no callback reaches controller code
        // after the player is gone.
        if (player != null) {
            player.stop();
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setOnCompletionListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnInfoListener(null);
            player.setOnNativeInvokeListener(null);
            player.resetListeners();
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
