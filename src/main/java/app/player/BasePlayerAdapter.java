/*
 * Extends RootPlayerAdapter with a lazily created player view, showing and hiding the buffering
 * view on render start and stop, and logging play/pause, seek and context-sharing events. Play,
 * suspend, error and completion call scheduleResume, which posts resumeTask after 100 ms. That
 * task sends event 1027 with the current state, unless the state is -1 and the codec player is not
 * NONE. Subclasses choose the view type through createPlayerView, and getPlayerView creates it on
 * first use.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.xplayer.view.BufferingView;
import com.bilibili.norraria.blps.xplayer.view.PlayerViewDelegate;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;

/**
 * 播放器适配器基类，负责缓冲视图的显示与播放状态的通知
 */
public abstract class BasePlayerAdapter extends RootPlayerAdapter {

    @Nullable
    private PlayerViewDelegate playerView;

    /**
     * State and codec config are read when the task runs, not when it is scheduled. For example,
     * state 2 sends 1027 with 2, while state -1 sends only when the codec config's player is NONE
     * and otherwise sends nothing.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            int remap = getCurrentState();
            PlayerCodecConfig codecConfig = getCodecConfig();
            if (remap != -1) {
                sendEvent(1027, remap, null);
            } else if (codecConfig != null && codecConfig.player.equals(PlayerCodecConfig.Player.NONE)) {
                sendEvent(1027, remap, null);
            }
        }
    };

    /**
     * Maps controller events onto one log entry: 234 logs the toggle as false, 233 logs it as
     * true, and all other events are ignored.
     */
    private PlayerContext.PlayerControllerListener playerEventListener = new PlayerContext.PlayerControllerListener() {

        @Override
        public void onPlayerEvent(int event, Object... msg) {
            if (event == 234) {
                logEvent("BasePlayerEventPlayPauseToggle", false);
            } else if (event == 233) {
                logEvent("BasePlayerEventPlayPauseToggle", true);
            }
        }
    };

    @Override
    public void onAttach() {
        super.onAttach();
    }

    @Override
    public void onViewCreated(View containerView, Bundle data) {
        // Vertical-thumb mode when the player params enable the vertical player, landscape
        // otherwise; both the mode and the listener are set before the parent's onViewCreated
        // runs.
        screenMode = isVerticalPlayerEnabled() ? PlayerScreenMode.VERTICAL_THUMB : PlayerScreenMode.LANDSCAPE;
        playerService.addPlayerControllerListener(playerEventListener);
        super.onViewCreated(containerView, data);
    }

    @Override
    public void attachAdapter(ViewProvider adapter) {
        if (playerView != null) {
            playerView = createPlayerView(adapter);
        }
        super.attachAdapter(adapter);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        scheduleResume();
    }

    @Override
    public void onSuspend() {
        super.onSuspend();
        scheduleResume();
    }

    @Override
    public void onResumePlayback() {
        // Logs the stop before the parent runs, then sends 1027 with state 0 at once instead of
        // going through the delayed task.
        logEvent("BasePlayerEventPlaybackStoped");
        super.onResumePlayback();
        sendEvent(1027, 0);
    }

    @Override
    protected void onStateChanged(int state) {
        // The seek log carries the raw state value passed in.
        logEvent("BasePlayerEventOnVideoSeek", state);
        PlayerContext core = getPlayerCore();
        if (core != null) {
            VideoInfo videoInfo = core.getVideoInfo();
            if (videoInfo != null) {
                MediaInfo mediaInfo = videoInfo.mediaInfo;
                if (mediaInfo != null
                        && !TextUtils.isEmpty(mediaInfo.mMediaPlayerName)
                        && mediaInfo.mMediaPlayerName.equalsIgnoreCase("ijkplayer")) {
                }
            }
        }
        super.onStateChanged(state);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Error and completion both queue the delayed state report; the error's return value comes
        // from the parent.
        scheduleResume();
        return super.onError(mp, what, extra);
    }

    @Override
    public void onCompletion(@Nullable IMediaPlayer mp) {
        scheduleResume();
        super.onCompletion(mp);
    }

    @Override
    public void onEvent(String event, Object... extra) {
        super.onEvent(event, extra);
    }

    @Override
    protected void onSeekEnd() {
        super.onSeekEnd();
        // Seek end sends 1025 after the parent finishes, and buffer end below sends 1026 the same
        // way.
        sendEvent(1025);
    }

    @Override
    protected void onBufferEnd() {
        super.onBufferEnd();
        sendEvent(1026);
    }

    @Override
    public ViewProvider getViewProvider() {
        // The view provider is the lazily created player view, not the parent's provider.
        return getPlayerView();
    }

    @Override
    public void attachPlayerService(PlayerContext core, boolean fromBg) {
        super.attachPlayerService(core, fromBg);
        // Logged after the parent attaches, with fromBg as the value.
        logEvent("BasePlayerEventPlayerContextSharingStateChanged", fromBg);
    }

    /**
     * 向外提供当前的view，尚未创建时先创建
     */
    public PlayerViewDelegate getPlayerView() {
        // The parent's return value is discarded.
        super.getViewProvider();
        if (playerView == null) {
            // createPlayerView receives the inherited adapter field; the view is created once and
            // reused on every later call.
            playerView = createPlayerView(adapter);
        }
        return playerView;
    }

    /**
     * 子类通过实现这个方法，可以创建不同类型的{@link PlayerViewDelegate}
     *
     */
    protected abstract PlayerViewDelegate createPlayerView(ViewProvider container);

    /**
     * 开始缓冲
     */
    @Override
    @CallSuper
    protected void  onRenderStart() {
        super.onRenderStart();
        // getPlayerView ensures the view exists before its buffering listener is read; with no
        // listener the show is skipped but the log still runs.
        BufferingView visibilityListener = getPlayerView().getVisibilityListener();
        if (visibilityListener != null) {
            visibilityListener.showBuffering();
        }
        logEvent("BasePlayerEventOnBufferingViewShown", true);
        BLog.i("LiveBasicRootPlayerAdapter", "showBufferingView");
    }

    /**
     * 缓冲完毕
     */
    @Override
    @CallSuper
    protected void onRenderStop() {
        super.onRenderStop();
        BufferingView visibilityListener = getPlayerView().getVisibilityListener();
        if (visibilityListener != null) {
            visibilityListener.hide();
        }
        BLog.i("LiveBasicRootPlayerAdapter", "hideBufferingView");
    }

    /**
     * 是否正在显示缓冲界面
     *
     * @return true显示缓冲界面，否则false
     */
    @Override
    @CallSuper
    protected boolean isRenderStarted() {
        BufferingView visibilityListener = getPlayerView().getVisibilityListener();
        BLog.i("LiveBasicRootPlayerAdapter", "isBufferingViewShown");
        // False when no listener is attached.
        return visibilityListener != null && visibilityListener.isVisible();
    }

    protected final void scheduleResume() {
        // The 100 ms delay applies to each call, and the task reads the state only when it fires.
        postDelayed(resumeTask, 100L);
    }

    private boolean isVerticalPlayerEnabled() {
        // Defaults to false when the key is absent; PlayerParamsFactory.applyPlayerDefaults sets
        // it to true.
        return (Boolean)(ParamsAccessor.create(getPlayerParams()).getParam("bundle_key_player_enable_vertical_player", false));
    }
}
