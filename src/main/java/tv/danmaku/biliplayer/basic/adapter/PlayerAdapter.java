/*
 * Abstract base that player extensions subclass: they override empty hooks for activity lifecycle,
 * input, player events, screen-mode and controller changes, and call final helpers that forward to
 * the PlayerContext2 passed in at construction. Most helpers check that controller for null first
 * and then do nothing or return null, false or 0. View lookups go through the ViewProvider from
 * getViewProvider, and message and runnable posting go through the WeakCallbackHandler from
 * getHandler. Hooks that return boolean default to false.
 */
package tv.danmaku.biliplayer.basic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.player.CodecConfigConverter;
import app.player.ControllerProvider;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlaybackSelection;
import app.player.PlayerContext2;

import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

import java.util.Map;
import java.util.concurrent.Future;

import tv.danmaku.android.util.WeakCallbackHandler;
import tv.danmaku.biliplayer.basic.context.CodecConfigResolver;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.view.BufferingIndicator;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkNetworkUtils;

/**
 * 播放器 adapter, 用以接管播放器的各种事件、数据依赖等为控制组件提供扩展
 */
public abstract class PlayerAdapter {

    /**
     * Controller that the final helpers delegate to; protected so subclasses can call it directly.
     */
    protected PlayerContext2 mPlayerController;

    /**
     * Stores the controller as given; the helpers still guard against it being null.
     */
    public PlayerAdapter(@NonNull PlayerContext2 controller) {
        mPlayerController = controller;
    }

    public PlayerContext2 getPlayerController() {
        return mPlayerController;
    }

    /**
     * Empty setup hook for subclasses.
     */
    public void initAdapter() {
    }

    /**
     * activity lifecycle callbacks
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * Hooks from here to onActivityDestroy share names and parameters with ActivityCallbacks and
     * are empty by default, so a subclass overrides only the ones it needs.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
    }

    public void onActivityStart() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onActivityResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void beforeActivityFinish() {
    }

    public void onActivitySaveInstanceState(Bundle outState) {
    }

    public void onActivityDestroy() {
    }

    /**
     * Input hooks return false unless a subclass overrides them to report that it handled the
     * event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onInterceptKeyDown(int keyCode, KeyEvent event, boolean handled) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * for eventType
     */
    public final void postEvent(String eventType, Object... args) {
        // Sends the event type with its arguments through the controller's sendEvent; without a
        // controller the event is dropped.
        if (mPlayerController != null) {
            mPlayerController.sendEvent(eventType, args);
        }
    }

    /**
     * for getting invoker
     */
    public final EventHub.EventInvoker findInvoker(String eventType) {
        // Returns the controller's getEventHandler result for this event type, or null without a
        // controller.
        return mPlayerController != null ? mPlayerController.getEventHandler(eventType) : null;
    }

    /**
     * for register
     */
    public final void registerEvent(EventHub.EventListener listener, String... events) {
        // Hands the listener and all the event names to the controller in one call.
        if (mPlayerController != null) {
            mPlayerController.registerEvent(listener, events);
        }
    }

    /**
     * Binds a single invoker to one event name through the controller's bindEvent.
     */
    public final void registerInvoker(EventHub.EventInvoker invoker, String event) {
        if (mPlayerController != null) {
            mPlayerController.bindEvent(invoker, event);
        }
    }

    /**
     * 收集需要从当前proj分享到其它client的数据
     */
    public void collectSharingParams(@NonNull PlaybackSelection selected) {
    }

    /**
     * @deprecated use {@link #onAttached(PlaybackSelection)}
     */
    @Deprecated
    public void onAttached() {
    }

    /**
     * 当供该adapter使用的数据就绪。
     */
    public void onAttached(@Nullable PlaybackSelection selected) {
        // Delegates to the deprecated no-argument version so subclasses that still override only
        // that one keep being notified; an override of this method that skips super stops that
        // call.
        onAttached();
    }

    /**
     * to run tick monitor
     */
    public final void startMonitorTick(EventHub.TickListener listener) {
        // Adds the listener to the controller's event bus; pass the same instance to
        // stopMonitorTick to remove it.
        if (mPlayerController != null) {
            mPlayerController.getEventBus().addTickListener(listener);
        }
    }

    public final void stopMonitorTick(EventHub.TickListener listener) {
        if (mPlayerController != null) {
            mPlayerController.getEventBus().removeTickListener(listener);
        }
    }

    /**
     * for play control
     */
    public final void play() {
        if (mPlayerController != null) {
            mPlayerController.suspendPlayer();
        }
    }

    public final void resume() {
        if (mPlayerController != null) {
            mPlayerController.startPlaybackIfReady();
        }
    }

    public final void pause() {
        if (mPlayerController != null) {
            mPlayerController.resumeIfNotFinished();
        }
    }

    public final void stopPlayback() {
        if (mPlayerController != null) {
            mPlayerController.onPlaybackStopped();
        }
    }

    public final void togglePlay() {
        if (mPlayerController != null) {
            mPlayerController.toggleStartPlayback();
        }
    }

    /**
     * Passes position and duration together to applyPlayerOffset; nothing happens without a
     * controller.
     */
    public final void updateCurrentPosition(int position, int duration) {
        if (mPlayerController != null) {
            mPlayerController.applyPlayerOffset(position, duration);
        }
    }

    /**
     * This overload uses seekTo, while the two-argument one calls seekToPosition with the fastSeek
     * flag.
     */
    public final void seek(int msec) {
        if (mPlayerController != null) {
            mPlayerController.seekTo(msec);
        }
    }

    public final void seek(int msec, boolean fastSeek) {
        if (mPlayerController != null) {
            mPlayerController.seekToPosition(msec, fastSeek);
        }
    }

    /**
     * Returns the controller's raw state code, or 0 when there is no controller; isVideoBuffering
     * compares this code against 1.
     */
    public final int getState() {
        return mPlayerController == null ? 0 : mPlayerController.getPlayerState();
    }

    /**
     * Both state checks give false when no controller is set.
     */
    public final boolean isPaused() {
        return mPlayerController != null && mPlayerController.isPausedState();
    }

    public final boolean isPlaying() {
        return mPlayerController != null && mPlayerController.isStartedState();
    }

    public final boolean isPlayingComplete() {
        return mPlayerController != null && mPlayerController.isPlaybackInProgress();
    }

    /**
     * Position falls back to 0 without a controller.
     */
    public final int getCurrentPosition() {
        return mPlayerController != null ? mPlayerController.getCurrentPosition() : 0;
    }

    public final int getDuration() {
        return mPlayerController != null ? mPlayerController.getCurrentPosition() : 0;
    }

    /**
     * 播放器事件
     *
     * @return 是否拦截该事件
     */
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra, @Nullable Bundle extraObject) {
        return false;
    }

    /**
     * Empty player callbacks; override to react to prepare and completion.
     */
    public void onPrepared(IMediaPlayer mp) {
    }

    public void onCompletion(IMediaPlayer mp) {
    }

    public void onCompletionCompleted() {
    }

    /**
     * @return 是否拦截该事件
     */
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onVideoDefnChanged(Map<String, String> defnList) {
    }

    /**
     * 播放器事件扩展
     *
     * @param what 扩展类型
     * @param args 参数
     */
    public void onExtraInfo(int what, Object... args) {
    }

    /**
     * Sets the mode on the controller; does nothing without one.
     */
    public final void updatePlayerScreenMode(PlayerScreenMode mode) {
        if (mPlayerController != null) {
            mPlayerController.setScreenMode(mode);
        }
    }

    /**
     * Receives the previous and new mode, either of which may be null; empty by default.
     */
    public void onPlayerScreenModeChanged(@Nullable PlayerScreenMode last, @Nullable PlayerScreenMode current) {
    }

    /**
     * for screen mode
     *
     * @see PlayerScreenMode
     */
    public final PlayerScreenMode getCurrentScreenMode() {
        // Null without a controller, which the mode checks below have to handle.
        return mPlayerController == null ? null : mPlayerController.getScreenMode();
    }

    /**
     * Calling equals on the constant means a null current mode gives false here instead of
     * throwing.
     */
    public final boolean isInLandscapeScreenMode() {
        return PlayerScreenMode.LANDSCAPE.equals(getCurrentScreenMode());
    }

    public final boolean isInVerticalFullScreenMode() {
        return PlayerScreenMode.VERTICAL_FULLSCREEN.equals(getCurrentScreenMode());
    }

    public final boolean isInVerticalThumbScreenMode() {
        return PlayerScreenMode.VERTICAL_THUMB.equals(getCurrentScreenMode());
    }

    public final boolean isInVerticalScreenMode() {
        // Negates the landscape check, so VERTICAL_THUMB, VERTICAL_FULLSCREEN and a null mode (no
        // controller) all give true; only LANDSCAPE gives false.
        return !PlayerScreenMode.LANDSCAPE.equals(getCurrentScreenMode());
    }

    /**
     * 获取关于切换media controller的接口
     */
    @Nullable
    public final ControllerProvider getMediaControllerSwitcher() {
        // Returns the controller's state manager as the ControllerProvider, or null without a
        // controller.
        return mPlayerController != null ? mPlayerController.getStateManager() : null;
    }

    /**
     * 当前正在使用的mediaController
     */
    @Nullable
    public final OverlayController getMediaController() {
        // Current overlay controller from getCurrentState, or null without a controller.
        return mPlayerController != null ? mPlayerController.getCurrentState() : null;
    }

    /**
     * 获取播放器调用delegate
     */
    public final PlayerDelegateHolder.Delegate getPlayerDelegate() {
        // The Delegate comes from the controller's getAdapterFactory; null without a controller.
        return mPlayerController != null ? mPlayerController.getAdapterFactory() : null;
    }

    /**
     * 当前mediaController是否为第一层controller, 没有控制器时返回true
     */
    public final boolean isInTheFirstMediaController() {
        // Short-circuits: without a controller canAcceptCommands is never called and the result is
        // true.
        return mPlayerController == null || mPlayerController.canAcceptCommands();
    }

    /**
     * 按屏幕模式切换controller
     */
    public final void switchController(PlayerScreenMode mode) {
        // Switches by screen mode through applyScreenMode; the int overload below selects by index
        // through setStateIndex.
        if (mPlayerController != null) {
            mPlayerController.applyScreenMode(mode);
        }
    }

    /**
     * 切换到指定的menuController
     */
    public final void switchController(int index) {
        if (mPlayerController != null) {
            mPlayerController.setStateIndex(index);
        }
    }

    /**
     * 每次mediaController切换会通知,可以在这里获取新旧的mediaController
     *
     * @param lastMediaController 上一个media controller
     * @param mediaController     当前使用的media controller
     */
    public void onMediaControllerChanged(@Nullable OverlayController lastMediaController, @Nullable OverlayController mediaController) {
    }

    /**
     * 强制刷新MediaController
     */
    public final void forceRefreshMediaController() {
        if (mPlayerController != null) {
            mPlayerController.resumeState();
        }
    }

    /**
     * 显示MediaController
     */
    public final void showMediaControllers() {
        if (mPlayerController != null) {
            mPlayerController.showControlsForDuration();
        }
    }

    /**
     * 隐藏MediaController
     */
    public final void hideMediaControllers() {
        if (mPlayerController != null) {
            mPlayerController.startState();
        }
    }

    /**
     * 以动画隐藏MediaController
     */
    public final void hideMediaControllersAnimation() {
        if (mPlayerController != null) {
            mPlayerController.stopState();
        }
    }

    /**
     * 一直显示MediaController
     */
    public final void showMediaControllersAlways() {
        if (mPlayerController != null) {
            mPlayerController.pauseState();
        }
    }

    /**
     * 延时隐藏MediaController
     */
    public final void hideMediaControllersDelayed() {
        if (mPlayerController != null) {
            mPlayerController.startDelayed();
        }
    }

    /**
     * MediaController是否正在显示
     */
    public final boolean isMediaControllersShown() {
        return mPlayerController != null ? mPlayerController.isPlayingState() : false;
    }

    /**
     * Media Controllers 显示或隐藏会通知
     */
    public void onMediaControllersShow() {
    }

    public void onMediaControllersHide() {
    }

    /**
     * Showing and hiding are forwarded to the controller, but isBufferingViewShown reads the
     * indicator from the view provider instead.
     */
    public final void showBufferingView() {
        if (mPlayerController != null) {
            mPlayerController.showBufferingView();
        }
    }

    public final void hideBufferingView() {
        if (mPlayerController != null) {
            mPlayerController.hideBufferingView();
        }
    }

    /**
     * False when there is no view provider or no buffering indicator; otherwise reports the
     * indicator's own isShowing.
     */
    public final boolean isBufferingViewShown() {
        ViewProvider viewProvider = getViewProvider();
        BufferingIndicator bufferingIndicator = viewProvider != null ? viewProvider.getBufferingView() : null;
        return bufferingIndicator != null && bufferingIndicator.isShowing();
    }

    /**
     * 视频是否正在缓冲中
     */
    public final boolean isVideoBuffering() {
        // True if the indicator is showing or the state code is 1; for example, with the indicator
        // hidden and getState() returning 1 the result is true, while with no controller the state
        // is 0 and there is no provider, so it is false.
        return isBufferingViewShown() || getState() == 1;
    }

    /**
     * @return 是否拦截该消息
     */
    public boolean onHandleMessage(Message msg) {
        return false;
    }

    /**
     * Chooses one of four handler calls: null data sends an empty message, other data is wrapped
     * by obtainMessage so it lands in Message.obj, and a positive delay picks the delayed variant.
     * For example, sendMessage(5, null, 0) calls sendEmptyMessage(5), while sendMessage(5, obj,
     * 300) queues a message carrying obj after 300 ms. A zero or negative delay sends at once;
     * without a handler nothing is sent.
     */
    public final void sendMessage(int what, Object data, long after) {
        WeakCallbackHandler handler = getHandler();
        if (handler != null) {
            if (data == null) {
                if (after > 0) {
                    handler.sendEmptyMessageDelayed(what, after);
                } else {
                    handler.sendEmptyMessage(what);
                }
            } else {
                Message message = handler.obtainMessage(what, data);
                if (after > 0) {
                    handler.sendMessageDelayed(message, after);
                } else {
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Removes every pending message with this what code; no-op without a handler.
     */
    public final void removeMessages(int what) {
        WeakCallbackHandler handler = getHandler();
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    /**
     * Posts with delay 0, which postDelay turns into an immediate handler.post.
     */
    public final void post(Runnable runnable) {
        postDelay(runnable, 0);
    }

    /**
     * Positive delays use postDelayed and zero or negative ones post right away; nothing is queued
     * without a handler.
     */
    public final void postDelay(Runnable task, long delay) {
        WeakCallbackHandler handler = getHandler();
        if (handler != null) {
            if (delay > 0) {
                handler.postDelayed(task, delay);
            } else {
                handler.post(task);
            }
        }
    }

    public final void removeCallbacks(Runnable runnable) {
        if (getHandler() != null) {
            getHandler().removeCallbacks(runnable);
        }
    }

    /**
     * 获取ViewController的运行contextActivity
     */
    @Nullable
    public final Activity getActivity() {
        return mPlayerController != null ? mPlayerController.getActivity() : null;
    }

    /**
     * 获取Handler
     */
    public final WeakCallbackHandler getHandler() {
        // Null without a controller, in which case every message and post helper above returns
        // without doing anything.
        return mPlayerController != null ? mPlayerController.getHandler() : null;
    }

    /**
     * 查找播放器Element
     */
    public final View findViewById(int id) {
        // Resolves the id through the view provider's findViewById2; null without a provider.
        return getViewProvider() == null ? null : getViewProvider().findViewById2(id);
    }

    /**
     * 获取ViewController的运行context
     */
    @Nullable
    public final Context getContext() {
        return mPlayerController.getAppContext();
    }

    @Nullable
    public final PageSelector getPlayerParamsHolder() {
        // The params holder is the controller's PageSelector from getPlayerContext.
        return mPlayerController != null ? mPlayerController.getPlayerContext() : null;
    }

    @Nullable
    public final PlayerParams getPlayerParams() {
        // Reads the params field of that holder; null if the holder is missing.
        PageSelector ctx = getPlayerParamsHolder();
        return ctx != null ? ctx.params : null;
    }

    @Nullable
    public final PlayIndex getPlayerIndex() {
        // Walks params, videoParams and the media resource to its PlayIndex, returning null when
        // the params or the media resource is null.
        PlayerParams params = getPlayerParams();
        return params != null && params.videoParams.getMediaResource() != null ? params.videoParams.getMediaResource().getPlayIndex() : null;
    }

    /**
     * 播放器编码配置
     */
    public final PlayerCodecConfig getPlayerCodecConfig() {
        // Converts the controller's media config with CodecConfigConverter.toCodecConfig, passing
        // null when there is no controller.
        return CodecConfigConverter.toCodecConfig(mPlayerController == null ? null : mPlayerController.getMediaConfig());
    }

    /**
     * 播放器编码配置策略
     */
    public final CodecConfigResolver getPlayerCodecConfigStrategy() {
        return mPlayerController == null ? null : mPlayerController.getConfigStrategy();
    }

    /**
     * Inverse of the getter: converts with toSettings before storing the result on the controller.
     */
    public final void setPlayerCodecConfig(PlayerCodecConfig codecConfig) {
        if (mPlayerController != null) {
            mPlayerController.setMediaConfig(CodecConfigConverter.toSettings(codecConfig));
        }
    }

    /**
     * Reads the accessor from the Delegate that getPlayerDelegate also returns; null when that
     * Delegate is null.
     */
    public final ConfigReader getPrefAccessor() {
        PlayerDelegateHolder.Delegate delegate = mPlayerController.getAdapterFactory();
        return delegate != null ? delegate.getPrefAccessor() : null;
    }

    /**
     * 是否是离线，播放本地离线缓存
     */
    public final boolean isOfflineMode() {
        // True only when the params holder exists and its valid flag is set.
        return getPlayerParamsHolder() != null && getPlayerParamsHolder().valid;
    }

    /**
     * Hands the runnable to the controller's postTask.
     */
    public final Future<?> executeResolverTask(Context context, Runnable runnable) {
        if (mPlayerController != null) {
            mPlayerController.postTask(runnable);
        }
        return null;
    }

    /**
     * 获取播放器视图View接口
     */
    public final ViewProvider getViewProvider() {
        // The provider is the controller's getViewAdapter; the view helpers go through it and
        // return null or false when it is absent.
        return mPlayerController != null ? mPlayerController.getViewAdapter() : null;
    }

    public void onRelease() {
    }

    /**
     * Only VERTICAL_THUMB counts here, unlike isInVerticalScreenMode, which also counts full
     * screen and a null mode.
     */
    public final boolean isVerticalPlaying() {
        return getCurrentScreenMode() == PlayerScreenMode.VERTICAL_THUMB;
    }

    /**
     * 是否处于分屏
     */
    public final boolean isInMultiWindowMode() {
        Activity activity = getActivity();
        // The SDK check runs first because Activity.isInMultiWindowMode exists only from Android
        // N; the short-circuit keeps older devices from calling it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                activity != null && activity.isInMultiWindowMode();
    }

    public final ViewGroup getRootView() {
        // Asks the provider for its root view with a null argument.
        return getViewProvider() != null ? getViewProvider().getRootView(null) : null;
    }

    /**
     * Falls back to the root view when the provider has no controller container, so the result is
     * null only if the provider is missing or both views are null.
     */
    public final ViewGroup getControllerContainer() {
        if (getViewProvider() == null) {
            return null;
        }
        ViewGroup v = getViewProvider().getControllerContainer();
        return v == null ? getRootView() : v;
    }

    public final boolean isPrepared() {
        // Prepared means the controller reports playing or paused.
        return mPlayerController != null && mPlayerController.isPlayingOrPaused();
    }

    /**
     * Triggers the hosting activity's own back handling; does nothing when there is no activity.
     */
    public final void performBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * 请求发送消息到播放器
     * @param what 消息码
     * @param args 消息参数, 开发者自行决定该参数列表的内容
     */
    public final void feedExtraEvent(int what, Object... args) {
        if (mPlayerController != null) {
            // Sends the code and arguments to the controller's dispatchPlayerEvent.
            mPlayerController.dispatchPlayerEvent(what, args);
        }
    }

    public void sendDanmaku(CharSequence danmaku) {
    }

    /**
     * 播放中处理网络变化事件，只在异步线程中回调
     *
     * @param type       {@link tv.danmaku.ijk.media.player.IjkNetworkUtils.NetWorkType}
     * @param retainData 保留的数据
     * @return 需要继续保留的数据
     */
    @WorkerThread
    public String onNetworkStateChangedWhilePlaying(IjkNetworkUtils.NetWorkType type, String retainData) {
        // Runs on a worker thread per its annotation; the default returns retainData unchanged, so
        // the same data stays retained.
        return retainData;
    }

    public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
    }

    /**
     * Empty by default, like the other notification hooks.
     */
    public void onResetParamsWhenReplay() {
    }
}
