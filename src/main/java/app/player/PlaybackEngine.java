/*
 * Common contract for a player wrapper: async prepare, transport controls, position and duration
 * queries, and access to the wrapped T.
 */
package app.player;

import android.content.Context;

public interface PlaybackEngine<T> {

    void prepare(Context context, String source);

    void setSpeed(float speed);

    void start();

    void seekTo(long position);

    void pause();

    void resume();

    void release();
    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    T getPlayer();
}
