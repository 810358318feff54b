/*
 * Contract for creating a player from a context, a PlayerState2 and extra arguments, and for
 * releasing one.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface PlayerFactory5 {

    IMediaPlayer createPlayer(Context context, PlayerState2 state, Object... args);

    void releasePlayer(@NonNull IMediaPlayer player);

}
