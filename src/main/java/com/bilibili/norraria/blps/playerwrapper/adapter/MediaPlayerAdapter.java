/*
 * Adapter base for the player chain that adds playback, callback and context routing on top of
 * ChainablePlayerAdapter. Queries and commands such as playback state, position, scheduling and
 * context lookups climb through parent links to the root adapter. The root answers from the
 * PlayerContext, the PlayerController or the host info. Media player callbacks, seek end, buffer
 * end and messages descend through next links. In this class getPlayerCore, getPlayerWrapper and
 * getViewProvider return null at the root, so without an override there the fallbacks give 0,
 * false, true or null.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import app.player.IntEventCallback;
import app.player.MediaController;
import app.player.PlayerContext;
import app.player.ResourceConverter;

import com.bilibili.norraria.blps.playerwrapper.PlayerController;
import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.playercore.videoview.IVideoView;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import tv.danmaku.android.util.WeakCallbackHandler;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class MediaPlayerAdapter extends ChainablePlayerAdapter<MediaPlayerAdapter>
        implements IVideoView.EventListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener {

    private final String tag = this.getClass().getSimpleName();
    /**
     * Held weakly so the chain does not keep the Activity alive; cleared in onDestroy.
     */
    private WeakReference<Activity> activityRef;
    private IntEventCallback eventListener;
    /**
     * Each adapter keeps its own copy set by attachHost, but getRuntimeConfig reads only the
     * root's.
     */
    private PlayerHost.PlayerHostInfo hostInfo;

    @CallSuper
    public void attachHost(PlayerHost.PlayerHostInfo host) {
        // A host without an Activity leaves any earlier reference in place.
        Activity activity = host.getActivity();
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
        this.hostInfo = host;
        if (next != null) {
            // Passes the same host down so every later adapter can reach it.
            this.next.attachHost(host);
        }
    }

    @Override
    @CallSuper
    public void onDestroy() {
        // Later adapters are destroyed before this one drops its Activity reference.
        super.onDestroy();
        if (this.activityRef != null) {
            activityRef.clear();
        }
    }

    //****************************************************
    //*****************  MediaPlayer API  ****************
    //****************************************************
    @CallSuper
    protected void onStartPlayback() {
        // Playback notifications like this climb to the root, where the base version stops.
        if (this.parent != null) {
            this.parent.onStartPlayback();
        }
    }

    @CallSuper
    protected void setPlayWhenReady(boolean start) {
        // Only the root talks to the player core; a chain with no core ignores the call.
        if (this.parent != null) {
            this.parent.setPlayWhenReady(start);
        } else {
            PlayerContext core = getPlayerCore();
            if (core != null) {
                core.setPlayWhenReady(start);
            }
        }
    }

    @CallSuper
    public void onPlay() {
        if (this.parent != null) {
            this.parent.onPlay();
        }
    }

    @CallSuper
    public void onSuspend() {
        if (this.parent != null) {
            this.parent.onSuspend();
        }
    }

    @CallSuper
    public void onResumePlayback() {
        if (this.parent != null) {
            this.parent.onResumePlayback();
        }
    }

    @CallSuper
    protected void onStateChanged(int state) {
        if (this.parent != null) {
            this.parent.onStateChanged(state);
        }
    }

    @CallSuper
    public int getCurrentState() {
        if (this.parent != null) {
            return this.parent.getCurrentState();
        } else {
            PlayerContext core = getPlayerCore();
            // With no core the state reads as 0.
            return (core == null) ? 0 : core.getPlayerState();
        }
    }

    @CallSuper
    protected boolean isCompleted() {
        if (this.parent != null) {
            return this.parent.isCompleted();
        } else {
            // Compares against state 4 read from the root; without a core the state is 0, so the
            // result is false.
            return this.getCurrentState() == 4;
        }
    }

    @CallSuper
    public boolean isPlaying() {
        if (this.parent != null) {
            return this.parent.isPlaying();
        } else {
            PlayerContext core = getPlayerCore();
            // Without a core this falls to getCurrentState(), which is 0 at the root, so 0 == 3
            // gives false.
            return (core != null) ? core.isPlaying() : getCurrentState() == 3;
        }
    }

    @CallSuper
    protected boolean isReadyToPlay() {
        if (this.parent != null) {
            return this.parent.isReadyToPlay();
        } else {
            PlayerContext core = getPlayerCore();
            // Treated as ready when there is no core to ask.
            return (core != null) ? core.isPrepared() : true;
        }
    }

    @CallSuper
    protected int getCurrentPosition() {
        if (this.parent != null) {
            return this.parent.getCurrentPosition();
        } else {
            PlayerContext core = getPlayerCore();
            return (core != null) ? core.getCurrentPosition() : 0;
        }
    }

    @CallSuper
    protected int getDuration() {
        if (this.parent != null) {
            return this.parent.getDuration();
        }
        PlayerContext core = getPlayerCore();
        return (core != null) ? core.getDuration() : 0;
    }

    //****************************************************
    //*************  MediaPlayer CallbackAPI **************
    //****************************************************
    @Override
    @CallSuper
    public boolean onInfo(IMediaPlayer mp, int eventCode, int extra, Bundle bundle) {
        if (next != null) {
            next.onInfo(mp, eventCode, extra, bundle);
        }
        // Notifies the rest of the chain but always reports the info as handled, whatever later
        // adapters return.
        return true;
    }

    @Override
    @CallSuper
    public void onCompletion(IMediaPlayer mp) {
        if (next != null) {
            next.onCompletion(mp);
        }
    }

    @Override
    @CallSuper
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (next != null) {
            next.onError(mp, what, extra);
        }

        // Later adapters see the error, yet this method returns false regardless of their answer.
        return false;
    }

    @Override
    @CallSuper
    public void onPrepared(IMediaPlayer mp) {
        if (this.next != null) {
            next.onPrepared(mp);
        }
    }

    @Override
    @CallSuper
    public void onPlayerEvent(int eventId, Object... args) {
        if (this.next != null) {
            this.next.onPlayerEvent(eventId, args);
        }
    }

    @Override
    @CallSuper
    public boolean onCommand(int eventId, Bundle args) {
        // Returns true only if some later adapter handles the command; the tail's base version
        // returns false.
        return next != null && next.onCommand(eventId, args);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (this.next != null) {
            this.next.onSeekComplete(mp);
        }
    }


    //****************************************************
    //***************  AdapterContextAPI  ****************
    //****************************************************
    @CallSuper
    public PlayerScreenMode getScreenMode() {
        // Context queries like this one resolve at the root adapter, where the base version has no
        // value and returns null or false.
        return this.parent != null ? this.parent.getScreenMode() : null;
    }

    @CallSuper
    public boolean isFullScreen() {
        return this.parent != null && this.parent.isFullScreen();
    }

    @CallSuper
    public MediaController getVideoInfo() {
        return this.parent != null ? this.parent.getVideoInfo() : null;
    }

    @CallSuper
    protected boolean isSeeking() {
        return this.parent != null && this.parent.isSeeking();
    }

    @CallSuper
    protected void onSeekStart() {
        if (this.parent != null) {
            this.parent.onSeekStart();
        }
    }

    @CallSuper
    protected void onSeekEnd() {
        // Unlike onSeekStart, which climbs to the root, seek end is pushed down to later adapters.
        if (this.next != null) {
            this.next.onSeekEnd();
        }
    }

    @CallSuper
    protected void onBufferStart() {
        if (this.parent != null) {
            this.parent.onBufferStart();
        }
    }

    @CallSuper
    protected void onBufferEnd() {
        // Buffer end likewise travels down through next, while buffer start travels up.
        if (this.next != null) {
            this.next.onBufferEnd();
        }
    }

    @CallSuper
    protected boolean isRenderStarted() {
        return this.parent != null && this.parent.isRenderStarted();
    }

    @CallSuper
    protected void onRenderStart() {
        if (this.parent != null) {
            this.parent.onRenderStart();
        }
    }

    @CallSuper
    protected void onRenderStop() {
        if (this.parent != null) {
            this.parent.onRenderStop();
        }
    }

    protected boolean isBuffering() {
        return this.parent != null && this.parent.isBuffering();
    }

    @CallSuper
    public boolean handleMessage(Message msg) {
        // Messages go down the chain until some adapter returns true.
        return this.next != null && this.next.handleMessage(msg);
    }

    @CallSuper
    public void sendCommand(int command, Object obj, long delayMillis) {
        if (this.parent != null) {
            this.parent.sendCommand(command, obj, delayMillis);
        }
    }

    @CallSuper
    public void sendEmptyCommand(int command) {
        if (this.parent != null) {
            this.parent.sendEmptyCommand(command);
        }
    }

    @CallSuper
    public void post(Runnable runnable) {
        if (this.parent != null) {
            this.parent.post(runnable);
        } else {
            // At the root this becomes a zero-delay postDelayed call.
            postDelayed(runnable, 0);
        }
    }

    @CallSuper
    public void postDelayed(Runnable runnable, long delayMillis) {
        if (this.parent != null) {
            this.parent.postDelayed(runnable, delayMillis);
        }
    }

    @CallSuper
    public void removeCallback(Runnable runnable) {
        if (this.parent != null) {
            this.parent.removeCallback(runnable);
        }
    }

    @CallSuper
    public void notifyObject(Object obj) {
        if (this.parent != null) {
            this.parent.notifyObject(obj);
        }
    }

    @Nullable
    protected Activity getActivity() {
        // Null before attachHost supplied an Activity, and after onDestroy or garbage collection.
        return activityRef == null ? null : activityRef.get();
    }

    @CallSuper
    protected WeakCallbackHandler getUiHandler() {
        return parent != null ? parent.getUiHandler() : null;
    }

    @CallSuper
    protected View getView(int id) {
        // Views are looked up through the view provider, which in this class also resolves at the
        // root.
        return getViewProvider() == null ? null : getViewProvider().findView(id);
    }

    @CallSuper
    public PlayerController getPlayerWrapper() {
        return this.parent != null ? this.parent.getPlayerWrapper() : null;
    }

    @CallSuper
    public PlayerContext getPlayerCore() {
        return this.parent != null ? this.parent.getPlayerCore() : null;
    }

    @CallSuper
    @Nullable
    protected Context getContext() {
        // Walks to the root, which falls back to the host's context; null if neither is available.
        return this.parent != null
                ? this.parent.getContext()
                : getHost() == null ? null : getHost().getContext();
    }

    @CallSuper
    @Nullable
    protected PageSelector getSessionContext() {
        if (this.parent != null) {
            return this.parent.getSessionContext();
        } else {
            // The root derives the session from the player wrapper's context.
            PlayerController player = getPlayerWrapper();
            return player != null ? player.getPlayerContext() : null;
        }
    }

    @CallSuper
    @Nullable
    protected PlayerParams getPlayerParams() {
        if (this.parent != null) {
            return this.parent.getPlayerParams();
        } else {
            PageSelector session = getSessionContext();
            // Params come from the session's mParams field; null when there is no session.
            return session != null ? session.mParams : null;
        }
    }

    @CallSuper
    protected PlayerCodecConfig getCodecConfig() {
        // At the root the core's render state is converted; with no core, null is passed to
        // toCodecConfig.
        return this.parent != null ? this.parent.getCodecConfig()
                : ResourceConverter.toCodecConfig(getPlayerCore() == null ? null : getPlayerCore().getRenderState());
    }

    protected final CodecConfigResolver getPlaybackContext() {
        PlayerController player = getPlayerWrapper();
        // Null when no player wrapper is reachable from the root.
        return player == null ? null : player.getCodecResolver();
    }

    @CallSuper
    protected void setCodecConfig(PlayerCodecConfig config) {
        if (this.parent != null) {
            this.parent.setCodecConfig(config);
        } else {
            // At the root the config is converted and written into the core's render state.
            getPlayerCore().setRenderState(ResourceConverter.fromCodecConfig(config));
        }
    }

    @CallSuper
    protected PlayerFeatureConfig getRuntimeConfig() {
        // The root reads runtime params from its own host info, which is null before attachHost.
        return parent != null ? parent.getRuntimeConfig() :
                hostInfo != null ? hostInfo.getRuntimeParams() : null;
    }

    protected final boolean hasSessionFlag() {
        // True only when a session exists and its mAutoSelect flag is set.
        return getSessionContext() != null && getSessionContext().mAutoSelect;
    }

    @CallSuper
    protected Future<?> submitTask(Context context, Runnable task) {
        // Delegated upward; at the root this class returns null instead of a Future.
        return parent != null
                ? ((MediaPlayerAdapter) parent).submitTask(context, task) : null;
    }

    @CallSuper
    protected MediaPlayerAdapter getRootAdapter() {
        // Recurses up parent links; the head of the chain returns itself.
        return parent == null ? this : parent.getRootAdapter();
    }

    public ViewProvider getViewProvider() {
        // The base root has no provider, so getView returns null unless some adapter overrides
        // this.
        return parent == null ? null : parent.getViewProvider();
    }

    protected final MediaPlayerAdapter getParentAdapter() {
        return parent;
    }


    @CallSuper
    public void onViewDestroy() {
        // Calls clear on this adapter's dispatcher; adapters built together share one, so it is
        // cleared once per adapter down the chain.
        if (eventSink != null) {
            eventSink.clear();
        }
        if (next != null) {
            next.onViewDestroy();
        }
    }

    public boolean isPortrait() {
        Context context = getContext();
        // A null context counts as portrait; equal width and height count as landscape because the
        // test is strictly less than.
        return context == null || (context.getResources().getConfiguration().screenWidthDp
                < context.getResources().getConfiguration().screenHeightDp);
    }

    protected void notifyUpdate() {
        // Event id -1 goes through sendEvent, reaching every ancestor's listener as well as this
        // one's.
        sendEvent(-1);
    }


    @CallSuper
    public ViewGroup getContainerView() {
        return parent != null ? parent.getContainerView() : null;
    }

    @CallSuper
    public void onSurfaceChanged() {
        if (parent != null) {
            parent.onSurfaceChanged();
        }
    }

    public final PlayerHost.PlayerHostInfo getHost() {
        return hostInfo;
    }

    public void setEventListener(IntEventCallback eventListener) {
        // One listener per adapter; a later call replaces it.
        this.eventListener = eventListener;
    }

    protected void sendEvent(int event, Object... args) {
        // The parent is notified first, so listeners fire from the root down to this adapter, this
        // one last.
        if (this.parent != null) {
            this.parent.sendEvent(event, args);
        }
        if (eventListener != null) {
            eventListener.onEvent(event, args);
        }
    }


    /**
     * Single shared snapshot of playback time and video size; obtain creates it lazily and always
     * returns the same mutable object, so writes by one caller are seen by all.
     */
    public static final class PlaybackSnapshot {

        private static PlaybackSnapshot instance = null;

        public long timestamp;
        public int width;
        public int height;

        protected PlaybackSnapshot() {

        }

        public static PlaybackSnapshot obtain() {
            if (instance == null) {
                instance = new PlaybackSnapshot();
            }
            return instance;
        }

    }
}
