/*
 * Abstracts the view that displays video. It is given a RenderCallback, attached and detached,
 * bound to and unbound from an IMediaPlayer, and told of layout size, video size, sample ratio and
 * rotation.
 */
package com.bilibili.norraria.playercore.videoview;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {
    String getName();

    View getView();

    void setRenderCallback(RenderCallback callback);

    void detach();

    void bindPlayer(IMediaPlayer player);

    void unbindPlayer(IMediaPlayer player);

    void setScreenOn(boolean screenOn);

    void setLayoutSize(int width, int height);

    void applyRotation(int rotation);

    /**
     * TextureRenderView throws unless setRenderCallback was called first.
     */
    void attach();

    void onVideoSizeChanged(int videoWidth, int videoHeight);

    void onSarChanged(int videoSarNum, int videoSarDen);
}
