package com.bilibili.norraria.playercore.videoview;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.PlayerState2;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * createPlayer and canPlay require a non-null config. The extras are handed through unchanged to
 * player creation.
 */
public interface PlayerFactory {
    PlayerState2 getInstance();

    RenderView createRenderView(Context context, int renderViewType);

    IMediaPlayer createPlayer(Context context, @NonNull PlayerState2 config, Object... extras);

    boolean canPlay(Context context, @NonNull PlayerState2 config);

    /** Releases the player that this factory made last. */
    void release();

    /** Told of each player error after the video view has handled it. */
    default void onPlayerError(IMediaPlayer player, int frameworkError, int implError) {
    }
}
