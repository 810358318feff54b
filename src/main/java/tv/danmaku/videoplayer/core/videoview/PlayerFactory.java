package tv.danmaku.videoplayer.core.videoview;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.PlayerState2;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Builds players and render views; state2 must not be null in createPlayer or supportsItem.
 */
public interface PlayerFactory {
    IMediaPlayer createPlayer(Context context, @NonNull PlayerState2 state2, Object... args);

    RenderView createRenderView(Context context, int width);

    PlayerState2 getDefaultItem();

    void release();

    /** Told of each player error after the video view has handled it; nothing is kept by default. */
    default void notifyError(IMediaPlayer player, int frameworkError, int implError) {
    }

    boolean supportsItem(Context context, @NonNull PlayerState2 state2);
}
