/*
 * Declares the contract for a video view. An implementation creates its View and attaches it to a
 * parent. It takes a data source as a path, a player item, a PlayerState2 config or a
 * VideoViewHolder provider. It also drives playback, layout size and aspect ratio. Callers learn
 * of events through IMediaPlayer listeners and through the nested event, attach and video-size
 * listener interfaces. invoke and getOption offer untyped access keyed by strings.
 */
package com.bilibili.norraria.playercore.videoview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.player.VideoInfo;
import app.player.PlayerState2;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;

public interface IVideoView {
    void setVideoSizeListener(VideoSizeListener listener);

    void detachView();

    void setVolume(float left, float right);

    void setKeyListener(View.OnKeyListener listener);

    void setDataSourceProvider(VideoViewHolder videoViewHolder);

    void setEventListener(IVideoView.EventListener listener);

    void setDefinitionChangedListener(ProxyMarker marker);

    void setAttachListener(AttachListener listener);

    View getView();

    View createView(Context context, int type);

    void attachToParent(ViewGroup viewGroup, int indexOfChild, ViewGroup.LayoutParams layoutParams);

    void setPlayerConfig(PlayerState2 playerConfig);

    void setAspectRatio2(AspectRatio aspectRatio);

    void release();

    VideoInfo getMediaInfo();

    PlayerState2 getPlayerConfig();

    void start();

    void pause();

    int getDuration();

    /** How much of the media is buffered, in percent. */
    int getBufferPercentage();

    int getCurrentPosition();

    void seekTo(int l);

    boolean isPlaying();

    int getPlayState();

    boolean isPlaybackComplete();

    boolean isPaused();

    void setLayoutSize(int defaultWidth, int defaultHeight);

    /**
     * Same as setLayoutSize, with an extra boolean flag passed alongside the two sizes.
     */
    void setLayoutSizeAndRatio(int defaultWidth, int defaultHeight, boolean iso);

    void setDataSource(String path);

    void setMediaPlayerItem(IjkMediaPlayerItem ijkMediaPlayerItem);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener);

    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener);

    AspectRatio getAspectRatio();

    /**
     * Generic string-keyed call; both the arguments and the result are untyped.
     */
    Object invoke(String method, Object... args);

    <T> T getOption(String key, T type);

    /**
     * Receives player events as a code plus varargs extras. onCommand also returns a boolean
     * result to the view.
     */
    interface EventListener {
        void onPlayerEvent(int what, Object... extras);

        boolean onCommand(int command, Bundle args);
    }

    /**
     * Empty marker type; setDefinitionChangedListener accepts it.
     */
    interface ProxyMarker {
    }

    /**
     * Told about attach and detach of the view and of a data source, plus per-index progress for a
     * given config.
     */
    interface AttachListener {
        void onAttached();

        void onDetached();

        void onDataSourceAttached(PlayerState2 config);

        void onProgress(PlayerState2 config, int index, int progress);

        void onDataSourceDetached(PlayerState2 config);
    }

    interface VideoSizeListener {
        /**
         * The last two values form a numerator/denominator pair, the same shape that
         * RenderView.onSarChanged takes.
         */
        void onVideoSizeChanged(int videoWidth, int videoHeight, int videoSarNum, int videoSarDen);

    }

    int getRenderType();
}
