package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.norraria.playercore.videoview.AspectRatio;
import com.bilibili.norraria.playercore.videoview.BaseLiveVideoView;
import com.bilibili.norraria.playercore.videoview.IVideoView;
import com.bilibili.norraria.playercore.videoview.VideoViewHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;

/**
 * The video core of a DanmakuPlayer: one live video view (on the ijk player factory) that plays
 * the view holder's media source, the item it plays and the container it is shown in. Starts and
 * pauses go through the interceptor, which may refuse them.
 */
public class PlayerCore {

    public interface CoreListener {
        void onViewReady(IVideoView videoView);

        void onViewAttached(IVideoView videoView, ViewGroup parent);
    }

    private final Context context;
    private final VideoViewHolder holder;
    private final IVideoView videoView;
    private IjkMediaPlayerItem mediaItem;
    private PlaybackGuard interceptor;
    private CoreListener coreListener;
    private ViewGroup parent;
    private boolean sourceOpened;
    private boolean playWhenReady;
    private IMediaPlayer.OnPreparedListener preparedListener;

    public PlayerCore(@NonNull Context context, @NonNull VideoViewHolder holder, int playerId) {
        this.context = context;
        this.holder = holder;
        this.videoView = new BaseLiveVideoView(holder, new IjkPlayerAdapter(), -1, -1,
                AspectRatio.RATIO_ADJUST_CONTENT, playerId);
        videoView.setDataSourceProvider(holder);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (playWhenReady) {
                    playWhenReady = false;
                    videoView.start();
                }
            }
        });
    }

    public void setMediaItem(IjkMediaPlayerItem item) {
        this.mediaItem = item;
        if (item != null) {
            sourceOpened = true;
            videoView.setMediaPlayerItem(item);
        }
    }

    public IjkMediaPlayerItem getMediaItem() {
        return mediaItem;
    }

    public boolean isMediaItemReady() {
        return mediaItem != null;
    }

    public void setInterceptor(PlaybackGuard interceptor) {
        this.interceptor = interceptor;
    }

    public void setCoreListener(CoreListener listener) {
        this.coreListener = listener;
    }

    /** The video view, or null while it has no render view. */
    public IVideoView getVideoView() {
        return videoView.getView() != null ? videoView : null;
    }

    /** Shows the video in parent, creating its render view on first use. */
    public void attachToView(ViewGroup parent) {
        if (videoView.getView() == null) {
            videoView.createView(context, videoView.getRenderType());
            if (coreListener != null) {
                coreListener.onViewReady(videoView);
            }
        }
        View view = videoView.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        videoView.attachToParent(parent, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.parent = parent;
        if (coreListener != null) {
            coreListener.onViewAttached(videoView, parent);
        }
    }

    public boolean isAttachedTo(ViewGroup parent) {
        return parent != null && this.parent == parent && videoView.getView() != null
                && videoView.getView().getParent() == parent;
    }

    /** Plays the holder's resolved media source (opened on the first start), if the interceptor allows. */
    public void start() {
        if (interceptor != null && !interceptor.canStart()) {
            return;
        }
        if (!sourceOpened) {
            PluginInfo source = holder.createMediaSource();
            if (source == null || !source.hasUrl()) {
                return;
            }
            sourceOpened = true;
            videoView.setDataSource(source.url);
        }
        videoView.start();
    }

    /** Starts as start does; with playWhenReady the video also starts as soon as it is prepared. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        start();
    }

    public void pause() {
        if (interceptor == null || interceptor.canPause()) {
            playWhenReady = false;
            videoView.pause();
        }
    }

    public void resume() {
        start();
    }

    public void hide() {
        View view = videoView.getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void release() {
        videoView.release();
        sourceOpened = mediaItem != null;
    }

    public PlayerState2 getPlayerParams() {
        return videoView.getPlayerConfig();
    }

    public void setPlayerParams(PlayerState2 params) {
        videoView.setPlayerConfig(params);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        videoView.setOnInfoListener(listener);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener);
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        videoView.setOnSeekCompleteListener(listener);
    }

    public void setRenderListener(IVideoView.ProxyMarker listener) {
        videoView.setDefinitionChangedListener(listener);
    }

    public void setViewListener(IVideoView.EventListener listener) {
        videoView.setEventListener(listener);
    }

    public void setSurfaceListener(IVideoView.AttachListener listener) {
        videoView.setAttachListener(listener);
    }

    public void setDisplayOptions(IVideoView.VideoSizeListener listener) {
        videoView.setVideoSizeListener(listener);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** Prepared: the play state is prepared (2), started (3), paused (4) or completed (5). */
    public boolean isPrepared() {
        int state = videoView.getPlayState();
        return state >= 2 && state <= 5;
    }

    public int getPlayerState() {
        return videoView.getPlayState();
    }

    public void setMute(boolean mute) {
        setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    public void setVolume(float left, float right) {
        videoView.setVolume(left, right);
    }

    public void setVideoSize(int width, int height) {
        videoView.setLayoutSize(width, height);
    }

    public void setSurfaceSize(int width, int height) {
        videoView.setLayoutSize(width, height);
    }

    public void setVideoLayout(int width, int height, boolean keepRatio) {
        videoView.setLayoutSizeAndRatio(width, height, keepRatio);
    }

    public void setAspectRatio(AspectRatio ratio) {
        videoView.setAspectRatio2(ratio);
    }

    /** Live streams have no duration to seek in. */
    public boolean isSeekable() {
        return videoView.getDuration() > 0;
    }

    public VideoInfo getVideoInfo() {
        return videoView.getMediaInfo();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    public void invalidate() {
        View view = videoView.getView();
        if (view != null) {
            view.invalidate();
        }
    }

    public boolean isSurfaceReady() {
        return videoView.getView() != null;
    }

    public Object invoke(String name, Object... args) {
        return videoView.invoke(name, args);
    }

    public <T> T getValue(String key, T defaultValue) {
        return videoView.getOption(key, defaultValue);
    }
}
