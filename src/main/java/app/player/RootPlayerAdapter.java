/*
 * Acts as the root of the player adapter chain. It holds the handler that carries chain messages,
 * the player core, the controller, the view provider and the controls provider. When it has no
 * parent, the getters for core, controller, screen mode and UI handler return its own fields; with
 * a parent they defer to the superclass. Host lifecycle calls register it as the controller's
 * media-player and resolve listener, notify the core, count resumes and tear everything down on
 * destroy. Commands and runnables go to the WeakCallbackHandler, whose messages come back through
 * handleMessage into the chain.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.blps.playerwrapper.PlayerController;
import com.bilibili.norraria.blps.playerwrapper.adapter.MediaPlayerAdapter;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.norraria.blps.xplayer.view.BufferingView;
import com.bilibili.norraria.blps.xplayer.view.PlayerViewDelegate;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

import java.util.concurrent.Future;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.WeakCallbackHandler;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class RootPlayerAdapter extends MediaPlayerAdapter
        implements Handler.Callback, PlayerController.ResolveResourceListener {

    protected MediaControllerProvider controlsProvider;
    protected PlayerContext playerService;
    protected PlayerController playerWrapper;
    /**
     * The pending resolve task: cancelled and replaced by each submitTask on the root, and
     * cancelled in onViewDestroy.
     */
    private Future<?> hideFuture;

    protected boolean autoShowControls = true;
    protected PlayerScreenMode screenMode;
    protected WeakCallbackHandler handler;
    private int activityHash;
    protected ViewProvider adapter;
    private long lastShownTime = 0;
    /**
     * Set by attachPlayerService; while true, onViewDestroy leaves the controller and the core
     * running.
     */
    private boolean keepPlayerAlive = false;
    /**
     * Constant 1. Together with retryCount it makes scheduleResume act from the second resume on.
     */
    private final int startCount = 1;
    private int retryCount = 0;
    private boolean hasRetried = false;
    private BufferingView controlsView;
    private MediaController.VisibilityListener controlsListener = new MediaController.VisibilityListener() {
        @Override
        public void onShow() {
            onSeekEnd();
        }

        @Override
        public void onHide() {
            onBufferEnd();
        }
    };

    @Override
    public void attachHost(PlayerHost.PlayerHostInfo host) {
        ensureHandler();
        super.attachHost(host);
    }

    /**
     * Called from attachHost, onViewCreated, onCreate and onStart, so whichever comes first
     * creates the handler. onViewDestroy clears it, and a later one of these calls creates a new
     * one.
     */
    private void ensureHandler() {
        if (handler == null) {
            handler = new WeakCallbackHandler(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        ensureHandler();
        // Listeners are set on every view creation and start, when this adapter's own controller
        // is attached.
        if (playerWrapper != null) {
            playerWrapper.setMediaPlayerListeners(this, this, this, this, this, this);
            playerWrapper.setResolveResourceListener(this);
        }

        ViewProvider adapter = getViewProvider();
        PlayerViewDelegate controller = null;
        // Only a PlayerViewDelegate provider sets controlsView; with any other provider it keeps
        // its earlier value, possibly null, and scheduleResume then hides no tips.
        if (adapter instanceof PlayerViewDelegate) {
            controller = (PlayerViewDelegate) adapter;
        }
        if (controller != null) {
            controlsView = controller.getVisibilityListener();
        }
        super.onViewCreated(view, bundle);
    }

    @Override
    protected void onStartPlayback() {
        super.onStartPlayback();
        setPlayWhenReady(false);
    }

    @Override
    public void onPlay() {
        PlayerContext playerCore = getPlayerCore();
        if (playerCore != null) {
            // When ready to play, playback restarts from position 0. Otherwise a core that is
            // already playing is left alone and a paused one is resumed.
            if (isReadyToPlay()) {
                playerCore.seekTo(0);
                PlayerCodecConfig mediaplayerconfig = getCodecConfig();
                // For the player type compared here, start goes through onStartPlayback instead of
                // the core's start; a null config starts the core directly.
                if (mediaplayerconfig != null && PlayerCodecConfig.Player.TENCENT_PLAYER.equals(mediaplayerconfig.player)) {
                    onStartPlayback();
                } else {
                    playerCore.start();
                }
                onBufferStart();
            } else {
                hasRetried = false;
                if (isPlaying()) {
                    // This early return also skips super.onPlay, as does a missing core.
                    return;
                }
                playerCore.resume();
            }
            super.onPlay();
        }
    }

    @Override
    public void onSuspend() {
        PlayerContext playerCore = getPlayerCore();
        // Pauses only when autoShowControls is set and playback has not completed; otherwise
        // super.onSuspend is not called either.
        if (playerCore != null && autoShowControls && !isCompleted()) {
            playerCore.pause();
            super.onSuspend();
        }
    }

    @Override
    public void onResumePlayback() {
        super.onResumePlayback();
        // Releases the core, then the controller, after the chain has handled the call;
        // onResolveResources routes every resolve result here.
        PlayerContext playerCore = getPlayerCore();
        if (playerCore != null) {
            playerCore.release();
        }
        PlayerController wrapper = getPlayerWrapper();
        if (wrapper != null) {
            wrapper.release();
        }
    }

    @Override
    protected void onStateChanged(int state) {
        PlayerContext playerCore = getPlayerCore();
        if (playerCore != null) {
            // The core's state is updated before the chain hears of the change.
            playerCore.setState(state);
        }
        super.onStateChanged(state);
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        super.onPrepared(player);
        // Plays on prepare unless playback has completed or isReadyToPlay holds, the case in which
        // onPlay would seek to 0.
        if (!isCompleted() && !isReadyToPlay()) {
            onPlay();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        if (getVideoInfo() != null) {
            getVideoInfo().hideNow();
        }
        super.onCompletion(player);
    }

    @Override
    public boolean isFullScreen() {
        super.isFullScreen();

        // Only LANDSCAPE counts as not full screen; any other mode, including a null screenMode,
        // returns true.
        return !PlayerScreenMode.LANDSCAPE.equals(screenMode);
    }

    @Override
    public PlayerScreenMode getScreenMode() {
        // With a parent the chain answers; only the root reads its own screenMode field.
        return parent != null ? super.getScreenMode() : screenMode;
    }

    @Override
    protected boolean isSeeking() {
        super.isSeeking();
        // True when no controls provider exists; handleBackPress returns this value, so back is
        // then consumed.
        return controlsProvider == null || controlsProvider.isReady();
    }

    @Override
    public MediaController getVideoInfo() {
        super.getVideoInfo();
        // The controller is fetched from the provider on every call, so it can change between
        // calls and is null without a provider.
        return controlsProvider == null ? null : controlsProvider.getCurrentController();
    }

    protected void setControlsTimeout(long timeout) {
        MediaController controller = getVideoInfo();
        if (controller != null) {
            controller.showWithTimeout(timeout);
        }
    }

    @Override
    protected void onSeekStart() {
        BLog.i(getLogTag(), "showControllers");
        if (autoShowControls) {
            // Controls are shown with a 6000 timeout only when autoShowControls is set; the chain
            // is notified either way.
            setControlsTimeout(6 * 1000);
        }
        super.onSeekStart();
    }

    @Override
    protected void onBufferStart() {
        MediaController controller = getVideoInfo();
        if (controller != null) {
            controller.hide();
        }
        super.onBufferStart();
    }

    @Override
    protected boolean isBuffering() {
        MediaController controller = getVideoInfo();
        // While a controller exists, its isShowing answers; without one, the superclass decides.
        return controller != null ? controller.isShowing() : super.isBuffering();
    }

    @Override
    public void onCreate(Bundle bundle) {
        ensureHandler();
        super.onCreate(bundle);
        Activity activity = getActivity();
        if (activity != null) {
            // Kept so onDestroy can still unregister listeners after the activity is gone.
            activityHash = activity.hashCode();
        }
    }

    @Override
    public void onStart() {
        ensureHandler();
        if (playerWrapper != null) {
            playerWrapper.setMediaPlayerListeners(this, this, this, this, this, this);
            playerWrapper.setResolveResourceListener(this);
        }
        if (playerService != null) {
            playerService.onHostStart();
        }
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A showing controller is hidden through onBufferStart when the host stops.
        if (isBuffering()) {
            onBufferStart();
        }
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        super.onDestroy();

        // Falls back to the hash saved in onCreate; 0 means none was saved, and unregistering is
        // skipped.
        int sessionId = activity == null ? activityHash : activity.hashCode();

        // Releases the handler and the resolve task, and also the player unless it is kept alive,
        // before the listeners are unregistered.
        onViewDestroy();
        if (sessionId != 0) {
            PlayerListenerRegistry.getInstance().unregisterListener(sessionId);
        }
        if (activity == null) {
            // Without an activity, listeners registered under the session context's hash are
            // removed as well.
            PageSelector ctx = getSessionContext();
            if (ctx != null) {
                PlayerListenerRegistry.getInstance().unregisterListener(ctx.hashCode());
            }
        }
        activityHash = 0;

        MediaController controller = getVideoInfo();
        if (controller != null) {
            controller.stopRefresh();
        }
        if (controlsProvider != null) {
            controlsProvider.getController(-1);
        }
        if (getPlayerWrapper() != null) {
            getPlayerWrapper().release();
        }
    }

    @Override
    public void sendCommand(int what, Object obj, long delay) {
        super.sendCommand(what, obj, delay);

        // Super is informed first. The handler exists only between ensureHandler and
        // onViewDestroy, so outside that window this override sends nothing; a delay of 0 or less
        // sends at once.
        if (handler != null) {
            if (obj == null) {
                if (delay > 0) {
                    handler.sendEmptyMessageDelayed(what, delay);
                } else {
                    handler.sendEmptyMessage(what);
                }
            } else {
                Message message = handler.obtainMessage(what, obj);
                if (delay > 0) {
                    handler.sendMessageDelayed(message, delay);
                } else {
                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public void sendEmptyCommand(int what) {
        super.sendEmptyCommand(what);
        if (this.handler != null) {
            // Removes every pending message with this code, delayed ones included.
            handler.removeMessages(what);
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        super.postDelayed(runnable, delay);
        if (handler != null) {
            if (delay > 0) {
                handler.postDelayed(runnable, delay);
            } else {
                handler.post(runnable);
            }
        }
    }

    @Override
    public void removeCallback(Runnable runnable) {
        super.removeCallback(runnable);
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void notifyObject(Object token) {
        super.notifyObject(token);
        if (handler != null) {
            // Clears only callbacks and messages whose token or obj is this object; a null token
            // would clear the whole queue.
            handler.removeCallbacksAndMessages(token);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handler messages are routed down the adapter chain.
        return super.handleMessage(msg);
    }

    @Override
    protected WeakCallbackHandler getUiHandler() {
        // Children defer to the chain; only the root hands out its own handler, which is null
        // after onViewDestroy.
        return parent != null ? super.getUiHandler() : handler;
    }

    @Override
    public void onSurfaceChanged() {
        super.onSurfaceChanged();
        Activity activity = getActivity();
        if (activity != null) {
            // Each surface change ends in the activity's onBackPressed, after the chain has been
            // notified.
            activity.onBackPressed();
        }
    }

    @Override
    public boolean handleBackPress() {
        return isSeeking();
    }

    @Override
    protected boolean canHandleBackPress(boolean flag) {
        return flag;
    }

    @Override
    protected Future<?> submitTask(Context context, Runnable callback) {
        // Child adapters defer to the chain. Only the root cancels the previous task, interrupting
        // it if running, before it resolves again, so at most one resolve task is tracked.
        if (getParentAdapter() != null) {
            return super.submitTask(context, callback);
        }
        if (hideFuture != null) {
            hideFuture.cancel(true);
            hideFuture = null;
        }
        PlayerController wrapper = getPlayerWrapper();
        if (wrapper != null) {
            // The controller gets the current UI handler before resolving.
            wrapper.setHandler(getUiHandler());
            if (callback == null) {
                hideFuture = wrapper.resolve();
                return hideFuture;
            }
            return hideFuture = wrapper.resolveWithCallback(callback);
        }
        // No task is started and null is returned when there is no controller.
        return null;
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        if (handler != null) {
            handler.release();
            handler = null;
        }
        if (hideFuture != null) {

            hideFuture.cancel(true);
            hideFuture = null;
        }

        // While kept alive, the controller and the core survive view destruction.
        if (!keepPlayerAlive) {
            if (playerWrapper != null) {
                playerWrapper.release();
            }
            // The core is released only if its view is not already released and it is neither
            // playing in the background nor shared.
            if (playerService != null && !playerService.isViewReleased() && !playerService.isBackgroundPlaying() && !playerService.isSharedPlayer()) {
                playerService.release();
            }
        }
    }

    @CallSuper
    public void attachAdapter(ViewProvider ViewProvider) {
        adapter = ViewProvider;
    }

    @CallSuper
    public void attachPlayerService(PlayerContext service, boolean keepAlive) {
        this.playerService = service;
        this.keepPlayerAlive = keepAlive;
    }

    @CallSuper
    public void attachPlayerWrapper(PlayerController wrapper, boolean keepAlive) {
        // keepAlive is not stored; only attachPlayerService's flag affects release.
        this.playerWrapper = wrapper;
    }

    @CallSuper
    final public void attachControlsProvider(MediaControllerProvider provider) {
        this.controlsProvider = provider;
    }

    @Override
    final public PlayerContext getPlayerCore() {
        return parent != null ? super.getPlayerCore() : playerService;
    }

    @Override
    final public PlayerController getPlayerWrapper() {
        return parent != null ? super.getPlayerWrapper() : playerWrapper;
    }

    @Override
    public ViewGroup getContainerView() {
        super.getContainerView();
        // Each call asks the provider's inflateRootView with a null parent; whether that inflates
        // a new view is up to the provider.
        return adapter.inflateRootView(null);
    }

    @Override
    public ViewProvider getViewProvider() {
        return adapter;
    }

    @Override
    protected PlayerFeatureConfig getRuntimeConfig() {
        super.getRuntimeConfig();
        PlayerHost.PlayerHostInfo holder = getHost();
        // No host means no runtime config.
        return holder != null ? holder.getRuntimeParams() : null;
    }

    protected String getLogTag() {
        return "AbsRootPlayerAdapter";
    }

    @Override
    public void onResolveResources(ResolveResourceParams param, ResolveResourceParams result) {
        onResumePlayback();
    }

    private void scheduleResume() {
        // Counts resumes while hasRetried is false. The first resume brings retryCount to 1 and
        // does nothing; each later one exceeds startCount, hides tips and sets state 0. Example:
        // the second onResume gives retryCount 2, which is greater than 1.
        if (!hasRetried) {
            retryCount += startCount;
            if (retryCount > startCount) {

                if (controlsView != null) {
                    controlsView.hideTips();
                }
                onStateChanged(0);
            }
        }
    }
}
