/*
 * Couples a video view host (PageInfo) with a DanmakuContext2 so that starting or pausing playback
 * also starts or pauses the danmaku layer. Construction first attaches or builds the host and
 * installs defaultGuard on it, then creates the danmaku controller; because the controller is
 * created only when a host exists, attachView must run before setDanmakuParams. Each start or
 * pause that defaultGuard allows, and each direct pausePlayback, resumePlayback or stopPlayback,
 * sends an event ID to the registered PlayerEventListeners. Most other methods forward to the host
 * or the controller and, when that object is absent, do nothing or return a neutral value.
 * DanmakuTimerImpl, handed to the controller, reports the host's playback position and activity.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo;
import tv.danmaku.videoplayer.core.danmaku.DanmakuTimer;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;
import tv.danmaku.videoplayer.core.videoview.MediaInfoProvider;
import tv.danmaku.videoplayer.core.videoview.VideoViewController;

/**
 * 将视频视图宿主与弹幕控制器组合在一起的弹幕播放器，播放和暂停操作会同时作用于弹幕。
 */
public class PlayerController2 implements DanmakuVideoPlayer {

    // 视图宿主
    private PageInfo videoView;

    // 弹幕控制器，用于控制弹幕
    private DanmakuContext2 danmakuController;

    // 已注册的事件监听器列表
    private ArrayList<PlayerEventListener> listeners;

    // 标识当前是否正在运行
    private boolean running;

    // 标识当前是否发生了挂起
    private boolean keepAlive;

    /**
     * Reported by isEnded; markFinished resets it to false.
     */
    private boolean finished;

    /**
     * Set by markFinished and cleared by stopDanmaku; isFinished reports this flag.
     */
    private boolean dismissed;

    // 保护器
    private PlaybackGuard guard;

    // 默认保护器
    private PlaybackGuard defaultGuard =
            new PlaybackGuard() {
                @Override
                public boolean canStart() {
                    // Starting is allowed unless the caller's guard refuses, so with no guard set
                    // it always passes. Only when it is allowed do the danmaku start and event 233
                    // go out, the same event that resumePlayback sends.
                    boolean result = true;
                    if (guard != null) {
                        result &= guard.canStart();
                    }
                    if (result) {
                        if (danmakuController != null) {
                            danmakuController.start();
                        }
                        dispatchEvent(233);
                    }
                    return result;
                }

                @Override
                public boolean canPause() {
                    // Same rule for pausing: the caller's guard can veto, and only an allowed
                    // pause pauses the danmaku and sends event 234, matching pausePlayback.
                    boolean result = true;
                    if (guard != null) {
                        result &= guard.canPause();
                    }
                    if (result) {
                        if (danmakuController != null) {
                            danmakuController.pause();
                        }
                        dispatchEvent(234);
                    }
                    return result;
                }
            };

    /***
     * 构造弹幕播放器
     * @param context 上下文环境
     * @param provider 媒体源
     * @param paramsProvider 弹幕参数
     * @param target 视图目标，用以替换弹幕播放器的内部实现。若为null则创建内部宿主
     * @param wrapMode 创建内部宿主时使用的模式
     */
    public PlayerController2(
            @NonNull Context context,
            @NonNull MediaInfoProvider provider,
            @NonNull IDanmakuParams paramsProvider,
            @Nullable PageInfo target,
            int wrapMode) {
        // Order matters, because setDanmakuParams creates the controller only when a host exists,
        // and attachView always provides one.
        attachView(context, provider, target, wrapMode);
        setDanmakuParams(paramsProvider);
    }

    public DanmakuVideoPlayer attachView(
            @NonNull Context context,
            @NonNull MediaInfoProvider provider,
            @Nullable PageInfo target,
            int wrapMode) {
        if (target != null) {
            // A supplied host is used as is; initialize is called only on a host built here.
            this.videoView = target;
        } else {
            this.videoView = new PageInfo(context, provider, wrapMode);
            this.videoView.initialize();
        }
        // Start and pause requests on the host now go through defaultGuard, which keeps the
        // danmaku layer in step with them.
        this.videoView.setPlaybackGuard(defaultGuard);
        this.videoView.setViewAttachListener(
                new PageInfo.ViewAttachListener() {
                    @Override
                    public void onViewPrepared(VideoViewController controller) {}

                    @Override
                    public void onViewAttached(VideoViewController controller, ViewGroup container) {
                        // Tells the danmaku controller which view to follow once the host's view
                        // is in a container. While the constructor runs the controller is still
                        // null, so an attach before setDanmakuParams is skipped.
                        if (danmakuController != null && controller != null) {
                            danmakuController.setVideoView(controller.getView());
                        }
                    }
                });
        return this;
    }

    public PlayerController2 setDanmakuParams(@NonNull IDanmakuParams paramsProvider) {
        if (this.videoView != null) {
            // Each call builds a new controller with its own DanmakuTimerImpl; without a host
            // nothing is created and the previous controller stays.
            this.danmakuController =
                    new DanmakuContext2(paramsProvider, new DanmakuTimerImpl());
        }
        return this;
    }

    @Override
    public IjkMediaPlayerItem getPlayerItem() {
        return videoView == null ? null : videoView.getPlayerItem();
    }

    @Override
    public void setPlayerItem(@NonNull IjkMediaPlayerItem item) {
        if (this.videoView != null) {
            this.videoView.setPlayerItem(item);
        }
    }

    @Override
    public void releaseItem() {
        if (this.videoView != null) {
            this.videoView.releaseItem();
        }
    }

    @Override
    public void setAssetUpdateListener(
            IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener listener) {
        if (this.videoView != null) {
            this.videoView.setAssetUpdateListener(listener);
        }
    }

    @Override
    public void setTrackerListener(IMediaPlayer.OnTrackerListener listener) {
        if (this.videoView != null) {
            this.videoView.setTrackerListener(listener);
        }
    }

    @Override
    public void stopPlayback() {
        // The host is touched only when it has a controller. It is released only when no container
        // still holds it (attached count at most 0), so a host shown elsewhere survives.
        if (this.videoView != null && this.videoView.getController() != null) {
            this.videoView.stopPlayback();
            if (this.videoView.getAttachedCount() <= 0) {
                this.videoView.release();
            }
        }
        if (this.danmakuController != null) {
            this.danmakuController.release();
        }
        // The stop event 235 is sent even when there was no host or controller.
        dispatchEvent(235);
    }

    @Override
    public void releaseDanmaku() {
        // Releases only the danmaku controller, which stays referenced; no event is sent, unlike
        // stopPlayback.
        if (danmakuController != null) {
            danmakuController.release();
        }
    }

    @Override
    public void addToContainer(ViewGroup target) {
        if (this.videoView != null) {
            this.videoView.addToContainer(target);
        }
    }

    @Override
    public void removeFromContainer(ViewGroup target) {
        if (this.videoView != null) {
            this.videoView.removeFromContainer(target);
        }
    }

    @Override
    public void setSuspended(boolean suspended) {
        // Only records the flag and pauses nothing.
        keepAlive = suspended;
    }

    @Override
    public boolean isSuspended() {
        return keepAlive;
    }

    @Override
    public void startDanmaku() {
        // running is set even without a host; activate is called only on an existing host.
        running = true;
        if (videoView != null) {
            videoView.activate();
        }
    }

    @Override
    public void stopDanmaku() {
        running = false;
        // Also clears the flag set by markFinished, so isFinished turns false.
        dismissed = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void markFinished() {
        // isFinished reads dismissed, so after this call it returns true, while isEnded returns
        // false.
        dismissed = true;
        finished = false;
    }

    @Override
    public boolean isFinished() {
        return dismissed;
    }

    @Override
    public void resumeView() {
        if (this.videoView != null) {
            this.videoView.resumeView();
        }
    }

    @Override
    public PlayerState2 getViewState() {
        PlayerState2 playerState;
        if (videoView != null) {
            playerState = videoView.getState();
        } else {
            playerState = new PlayerState2();
            // With no host, a fresh state with state 0 is returned on each call.
            playerState.state = 0;
        }
        return playerState;
    }

    @Override
    public void setScreenState(PlayerState2 state) {
        if (videoView != null) {
            videoView.setState(state);
        }
    }

    @Override
    public View getRenderView() {
        // Null when the host is missing or has no controller, the same condition that isDetached
        // checks.
        return videoView == null || videoView.getController() == null
                ? null
                : videoView.getController().getView();
    }

    @Override
    public void setPreparedCallback(IMediaPlayer.OnPreparedListener listener) {
        if (videoView != null) {
            videoView.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setInfoCallback(IMediaPlayer.OnInfoListener listener) {
        if (videoView != null) {
            videoView.setOnInfoListener(listener);
        }
    }

    @Override
    public void setCompletionCallback(IMediaPlayer.OnCompletionListener listener) {
        if (videoView != null) {
            videoView.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setErrorCallback(IMediaPlayer.OnErrorListener listener) {
        if (videoView != null) {
            videoView.setOnErrorListener(listener);
        }
    }

    @Override
    public void setVideoStateMarker(VideoViewController.VideoStateMarker marker) {
        if (videoView != null) {
            videoView.setVideoStateMarker(marker);
        }
    }

    @Override
    public void setViewEventListener(VideoViewController.EventListener listener) {
        if (videoView != null) {
            videoView.setEventListener(listener);
        }
    }

    @Override
    public void setViewLifecycleListener(VideoViewController.LifecycleListener listener) {
        if (videoView != null) {
            videoView.setLifecycleListener(listener);
        }
    }

    @Override
    public void setSeekCallback(IMediaPlayer.OnSeekCompleteListener listener) {
        if (videoView != null) {
            videoView.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setPlaybackGuard(PlaybackGuard guard) {
        this.guard = guard;
    }

    @Override
    public void pausePlayback() {
        if (this.videoView != null) {
            // Unlike defaultGuard, a direct pause skips the caller's guard: the host and the
            // danmaku are both paused and event 234 is sent unconditionally.
            this.videoView.pause();
        }
        if (this.danmakuController != null) {
            this.danmakuController.pause();
        }

        dispatchEvent(234);
    }

    @Override
    public void resumePlayback() {
        if (this.videoView != null) {
            // A direct resume likewise skips the guard, starts both the host and the danmaku, and
            // always sends event 233.
            this.videoView.start();
        }
        if (this.danmakuController != null) {
            this.danmakuController.start();
        }
        dispatchEvent(233);
    }

    public boolean isDanmakuActive() {
        // True only when a host exists and reports itself active; DanmakuTimerImpl uses this for
        // isRunning.
        return videoView != null && videoView.isActive();
    }

    @Override
    public boolean isVideoPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public boolean isEnded() {
        return finished;
    }

    @Override
    public void setMuted(boolean mute) {
        if (videoView != null) {
            videoView.setMuted(mute);
        }
    }

    @Override
    public boolean containsView(ViewGroup target) {
        return videoView != null && videoView.containsView(target);
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (videoView != null) {
            videoView.setVideoSize(width, height);
        }
    }

    @Override
    public AspectRatio getAspectRatio() {
        return videoView != null ? videoView.getAspectRatio() : null;
    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
        if (videoView != null) {
            videoView.setAspectRatio(ratio);
        }
    }

    @Override
    public void setVolumeLevels(float leftLevel, float rightLevel) {
        if (this.videoView != null) {
            this.videoView.setVolume(leftLevel, rightLevel);
        }
    }

    @Override
    public void setRenderListener(VideoViewController.SizeChangedListener listener) {
        if (videoView != null) {
            videoView.setSizeChangedListener(listener);
        }
    }

    @Override
    public boolean isControlsVisible() {
        // Reports the host's playing state.
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public VideoInfo2 getVideoOptions() {
        return videoView != null ? videoView.getVideoInfo() : null;
    }

    @Override
    public int getCurrentPositionMs() {
        // 0 when there is no host; duration, buffered position, seek position and orientation
        // below use the same default.
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public int getVideoDuration() {
        return videoView != null ? videoView.getDuration() : 0;
    }

    @Override
    public int getBufferedPosition() {
        return videoView != null ? videoView.getBufferedPosition() : 0;
    }

    @Override
    public void setSeekBias(int bias) {
        if (videoView != null) {
            videoView.setSeekBias(bias);
        }
    }

    @Override
    public int getSeekPosition() {
        return videoView == null ? 0 : videoView.getSeekPosition();
    }

    @Override
    public void setRenderOffset(int offsetX, int offsetY) {
        if (videoView != null) {
            videoView.setRenderOffset(offsetX, offsetY);
        }
    }

    @Override
    public void setPlaybackWindow(int left, int top, boolean linkToEdge) {
        if (this.videoView != null) {
            this.videoView.setPlaybackWindow(left, top, linkToEdge);
        }
    }

    @Override
    public boolean isDetached() {
        return videoView == null || videoView.getController() == null;
    }

    @Override
    public void refreshLayout() {
        if (videoView != null) {
            videoView.refreshLayout();
        }
    }

    @Override
    public void layoutVideo(Rect inputRect, AspectRatio ratio, Rect outputRect) {
        if (this.videoView != null) {
            this.videoView.layoutVideo(inputRect, ratio, outputRect);
        }
    }

    @Override
    public int getOrientation() {
        return videoView != null ? videoView.getOrientation() : 0;
    }

    @Override
    public void addListener(PlayerEventListener listener) {
        // The list is created on the first registration. Duplicates by equals are ignored, so a
        // listener is called once per event.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PlayerEventListener listener) {
        // Removing an unregistered listener, or removing before any registration, does nothing.
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public Object invokeCommand(String command, Object... args) {
        if (this.videoView != null) {
            // Commands go to the host's invoke; without a host the result is null.
            return this.videoView.invoke(command, args);
        }
        return null;
    }

    @Override
    public <T> T invokeTyped(String command, T defaultValue) {
        if (this.videoView != null) {
            // Without a host the caller's default comes back unchanged.
            return this.videoView.getOption(command, defaultValue);
        }
        return defaultValue;
    }

    private void dispatchEvent(int eventID, Object... data) {
        // Listeners are called synchronously in registration order. Adding or removing a listener
        // from inside onPlayerEvent changes the ArrayList during iteration and throws
        // ConcurrentModificationException.
        if (listeners != null && !listeners.isEmpty()) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayerEvent(eventID, data);
            }
        }
    }

    /* ============================= 控制弹幕层代码 ============================= */

    @Override
    public void attachDanmakuView(
            ViewGroup target,
            boolean shouldAttachToBackground,
            int backgroundGravity) {
        if (this.danmakuController != null) {
            // When the host has a view, the danmaku layer is attached together with that view;
            // otherwise it is attached to the target alone.
            if (this.videoView != null && videoView.getController() != null) {
                this.danmakuController.attach(
                        target,
                        videoView.getController().getView(),
                        shouldAttachToBackground,
                        backgroundGravity);
            } else {
                this.danmakuController.attach(
                        target, shouldAttachToBackground, backgroundGravity);
            }
        }
    }

    @Override
    public void setDanmakuPosition(long position) {
        if (this.danmakuController != null) {
            // Moves only the danmaku timeline and leaves the video position untouched.
            this.danmakuController.seekTo(position);
        }
    }

    @Override
    public void clearDanmaku() {
        if (this.danmakuController != null) {
            this.danmakuController.clear();
        }
    }

    @Override
    public void prepareDanmaku() {
        if (this.danmakuController != null) {
            this.danmakuController.prepare();
        }
    }

    @Override
    public void startDanmakuTimer() {
        if (this.danmakuController != null) {
            // Starts only the danmaku; unlike resumePlayback, the video and the listeners are not
            // involved.
            this.danmakuController.start();
        }
    }

    @Override
    public void stopDanmakuTimer() {
        if (this.danmakuController != null) {
            // Pauses only the danmaku and sends no event.
            this.danmakuController.pause();
        }
    }

    @Override
    public void syncDanmaku(long position, long timestamp) {
        if (this.danmakuController != null) {
            this.danmakuController.sync(position, timestamp);
        }
    }

    @Override
    public boolean isDanmakuPrepared() {
        // False when no controller exists.
        return this.danmakuController != null && this.danmakuController.isPrepared();
    }

    @Override
    public void showDanmakuLayer() {
        if (this.danmakuController != null) {
            this.danmakuController.show();
        }
    }

    @Override
    public void hideDanmakuLayer() {
        if (this.danmakuController != null) {
            this.danmakuController.hide();
        }
    }

    @Override
    public boolean isDanmakuShown() {
        return (this.danmakuController != null) && this.danmakuController.isShown();
    }

    @Override
    public DanmakuInfo getDanmakuConfig() {
        return this.danmakuController != null ? this.danmakuController.getDanmakuInfo() : null;
    }

    @Override
    public void resetDanmaku() {
        if (this.danmakuController != null) {
            this.danmakuController.reset();
        }
    }

    @Override
    public void setDanmakuEnabled(boolean enabled, int releaseStrategy) {
        if (this.danmakuController != null) {
            // releaseStrategy is passed on unchanged.
            this.danmakuController.setEnabled(enabled, releaseStrategy);
        }
    }

    @Override
    public void addDanmaku(Danmaku danmaku) {
        if (this.danmakuController != null) {
            this.danmakuController.addDanmaku(danmaku);
        }
    }

    @Override
    public <T> void setDanmakuOption(IDanmakuPlayer.DanmakuOptionName name, T... values) {
        if (this.danmakuController != null) {
            this.danmakuController.setOption(name, values);
        }
    }

    @Override
    public List<Danmaku> getDanmakuList() {
        // Without a controller, a new empty list is returned and changes to it are not kept.
        return this.danmakuController != null
                ? this.danmakuController.getDanmakuList()
                : new ArrayList<>();
    }

    @Override
    public void setDanmakuList(List<Danmaku> danmakuList) {
        if (this.danmakuController != null) {
            this.danmakuController.setDanmakuList(danmakuList);
        }
    }

    @Override
    public DanmakuContext2 getDanmakuController() {
        return this.danmakuController;
    }

    @Override
    public PageInfo getVideoViewHost() {
        return this.videoView;
    }

    @Override
    public void reconfigure(
            @NonNull MediaInfoProvider provider, @NonNull IDanmakuParams paramsProvider) {
        // Has no null checks, so both the controller and the host must already exist, which the
        // constructor ensures. The existing controller receives the new params instead of being
        // rebuilt.
        this.danmakuController.setParams(paramsProvider);
        this.videoView.setMediaInfoProvider(provider);
    }

    /** 弹幕定时器 */
    private class DanmakuTimerImpl implements DanmakuTimer {

        @Override
        public long getCurrentTime() {
            // -1 means no valid time: the host is detached or reports a negative position.
            // Otherwise the position in milliseconds is widened to long.
            long position = -1L;
            if (!isDetached()) {
                int videoPosition = getCurrentPositionMs();
                if (videoPosition >= 0) {
                    position = videoPosition;
                }
            }
            return position;
        }

        @Override
        public boolean isRunning() {
            // Counts as running only when a render view exists and the host is active.
            return getRenderView() != null && isDanmakuActive();
        }

        /**
         * Resetting the timer does nothing, because the time is always read from the host.
         */
        @Override
        public void reset() {}
    }
}
