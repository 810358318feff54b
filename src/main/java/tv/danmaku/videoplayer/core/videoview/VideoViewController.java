/*
 * Defines what a video view exposes. It builds, sizes and scales its View and takes a PlayerState2
 * or IjkMediaPlayerItem as source. It registers the player's completion, error, info, prepared and
 * seek listeners and drives playback through prepare, pause, resume, reload and releasePlayer. It
 * reports position, duration, buffer percentage and loading state. Nested callback interfaces
 * report size changes, media lifecycle and generic events.
 */
package tv.danmaku.videoplayer.core.videoview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import app.player.PlayerState2;
import app.player.VideoInfo2;

import org.jetbrains.annotations.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;

public interface VideoViewController {
    <T> T getConfig(String key, T defaultValue);

    Object callOption(String what, Object... args);

    void setScale(float scaleX, float scaleY);

    void setMode(int mode);

    void setSize(int width, int height);

    void setSizeAnimated(int width, int height, boolean animated);

    /**
     * ratio may be null, unlike the value passed to setAspectRatio.
     */
    void layoutVideo(Rect sar, @Nullable AspectRatio ratio, Rect video);

    void setKeyListener(View.OnKeyListener keyListener);

    View getView();

    void addView(ViewGroup videoViewLayout, int index, ViewGroup.LayoutParams layoutParams);

    View createView(Context context, int width);

    void setDataSource(PlayerState2 state);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);

    void setPlayerItem(IjkMediaPlayerItem playerItem);

    void setAspectRatio(AspectRatio ratio);

    void setMediaProvider(MediaInfoProvider provider);

    void setOnEventListener(EventListener listener);

    void setLifecycleListener(LifecycleListener listener);

    void setVideoTag(VideoStateMarker tag);

    void setOnSizeChangedListener(SizeChangedListener listener);

    void pause();

    void queueItem(IjkMediaPlayerItem item);

    boolean isPrepared();

    AspectRatio getAspectRatio();

    void releasePlayer();

    void prepare();

    void resume();

    int getWidth();

    int getHeight();

    boolean isFullScreen();

    int getCurrentPosition();

    int getDuration();

    boolean isLoading();

    boolean isFinished();

    void reload();

    VideoInfo2 getMediaItem();

    int getBufferPercent();

    interface SizeChangedListener {
        /**
         * sarNum and sarDen are the sample aspect ratio, the same pair
         * RenderView.setSampleAspectRatio takes.
         */
        void onSizeChanged(int width, int height, int sarNum, int sarDen);
    }

    interface LifecycleListener {
        void onMediaLoaded(PlayerState2 state2, int duration, int playerChoice);

        void onAttach();

        void onDetach();

        void onStart(PlayerState2 state2);

        void onStop(PlayerState2 state2);
    }

    interface EventListener {
        void onEvent(int what, Object... args);
    }

    /**
     * Empty marker type, passed through setVideoTag.
     */
    interface VideoStateMarker {

    }
}
