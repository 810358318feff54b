package com.bilibili.norraria.blps.core.business;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerLifecycleCallbacks;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.player.EventDispatcher;
import app.player.ForwardingFragmentLifecycle;
import app.player.ForwardingPlayerListener;
import app.player.FragmentLifecycle;
import app.player.IntEventCallback;
import app.player.MainHandler;
import app.player.MediaControllerProvider;
import app.player.PlayerContext;
import com.bilibili.norraria.playercore.videoview.IVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;

/**
 * One live play session as its workers see it: the params and their page, the codec and feature
 * settings, the player core, the host, the view and the controllers; the event bus the workers talk over, the host's event listener, and one
 * main-thread handler. The host's lifecycle and view lifecycle reach every registered worker.
 * While disabled (the core is not this session's to drive) the host's events still arrive.
 */
public abstract class BasePlayerBusiness implements PlayerLifecycleCallbacks, FragmentLifecycle, Handler.Callback {
    private final EventDispatcher eventCenter;
    @Nullable
    private final IntEventCallback eventListener;
    private final PlayerHost.PlayerHostInfo playerDelegate;
    @Nullable
    private final MediaControllerProvider playerInfo;
    private final PlayerParams playerParams;
    @Nullable
    private final PageSelector contextConfig;
    private final CodecConfigResolver codecConfigStrategy;
    private final PlayerFeatureConfig prefAccessor;
    @Nullable
    private final ViewProvider playerAdapter;
    private final PlayerContext playerContext;
    private final MainHandler handler;
    @Nullable
    private IjkMediaPlayerItem mediaItem;
    private PlayerScreenMode screenMode = PlayerScreenMode.VERTICAL_THUMB;
    private boolean enabled;
    private final List<PlayerLifecycleCallbacks> lifecycleCallbacks = new CopyOnWriteArrayList<>();
    private final List<FragmentLifecycle> viewListeners = new CopyOnWriteArrayList<>();
    private final List<Handler.Callback> handlerCallbacks = new CopyOnWriteArrayList<>();
    private final List<IMediaPlayer.OnPreparedListener> preparedListeners = new CopyOnWriteArrayList<>();
    private final List<IMediaPlayer.OnCompletionListener> completionListeners = new CopyOnWriteArrayList<>();
    private final List<IMediaPlayer.OnErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<IMediaPlayer.OnInfoListener> infoListeners = new CopyOnWriteArrayList<>();
    private final List<IVideoView.EventListener> videoEventListeners = new CopyOnWriteArrayList<>();

    protected BasePlayerBusiness(EventDispatcher eventCenter, @Nullable IntEventCallback eventListener,
                                 PlayerHost.PlayerHostInfo playerDelegate, @Nullable MediaControllerProvider playerInfo,
                                 PlayerParams playerParams, @Nullable PageSelector contextConfig,
                                 CodecConfigResolver codecConfigStrategy, PlayerFeatureConfig prefAccessor,
                                 @Nullable ViewProvider playerAdapter, PlayerContext playerContext,
                                 ForwardingPlayerListener lifecycleHub, ForwardingFragmentLifecycle viewHub,
                                 MainHandler handler, @Nullable IjkMediaPlayerItem mediaItem) {
        this.eventCenter = eventCenter;
        this.eventListener = eventListener;
        this.playerDelegate = playerDelegate;
        this.playerInfo = playerInfo;
        this.playerParams = playerParams;
        this.contextConfig = contextConfig;
        this.codecConfigStrategy = codecConfigStrategy;
        this.prefAccessor = prefAccessor;
        this.playerAdapter = playerAdapter;
        this.playerContext = playerContext;
        this.handler = handler;
        this.mediaItem = mediaItem;
        lifecycleHub.setDelegate(this);
        viewHub.setDelegate(this);
        handler.setCallback(this);
        playerContext.setOnPreparedListener(mp -> {
            for (IMediaPlayer.OnPreparedListener listener : preparedListeners) listener.onPrepared(mp);
        });
        playerContext.setOnCompletionListener(mp -> {
            for (IMediaPlayer.OnCompletionListener listener : completionListeners) listener.onCompletion(mp);
        });
        playerContext.setOnErrorListener((mp, what, extra) -> {
            boolean handled = false;
            for (IMediaPlayer.OnErrorListener listener : errorListeners) handled |= listener.onError(mp, what, extra);
            return handled;
        });
        playerContext.setViewListener(new IVideoView.EventListener() {
            @Override
            public void onPlayerEvent(int what, Object... extras) {
                for (IVideoView.EventListener listener : videoEventListeners) listener.onPlayerEvent(what, extras);
            }

            @Override
            public boolean onCommand(int command, Bundle args) {
                boolean handled = false;
                for (IVideoView.EventListener listener : videoEventListeners) handled |= listener.onCommand(command, args);
                return handled;
            }
        });
        playerContext.setOnInfoListener((mp, what, extra, bundle) -> {
            boolean handled = false;
            for (IMediaPlayer.OnInfoListener listener : infoListeners) handled |= listener.onInfo(mp, what, extra, bundle);
            return handled;
        });
    }

    public EventDispatcher getEventCenter() {
        return eventCenter;
    }

    public PlayerHost.PlayerHostInfo getPlayerDelegate() {
        return playerDelegate;
    }

    @Nullable
    public MediaControllerProvider getPlayerInfo() {
        return playerInfo;
    }

    public PlayerParams getPlayerParams() {
        return playerParams;
    }

    @Nullable
    public PageSelector getContextConfig() {
        return contextConfig;
    }

    public CodecConfigResolver getCodecConfigStrategy() {
        return codecConfigStrategy;
    }

    public PlayerFeatureConfig getPrefAccessor() {
        return prefAccessor;
    }

    @Nullable
    public ViewProvider getPlayerAdapter() {
        return playerAdapter;
    }

    public PlayerContext getPlayerContext() {
        return playerContext;
    }

    public PlayerScreenMode getScreenMode() {
        return screenMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Nullable
    public IjkMediaPlayerItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaPlayerItem(@Nullable IjkMediaPlayerItem item) {
        mediaItem = item;
    }

    /**
     * An event for the host (its listener), by number.
     */
    public void dispatchEvent(int what, Object... args) {
        if (eventListener != null) {
            eventListener.onEvent(what, args);
        }
    }

    public void setScreenMode(PlayerScreenMode screenMode) {
        this.screenMode = screenMode;
    }

    /** The video view's events (its number and extras) and commands. */
    public void addEventListener(IVideoView.EventListener listener) {
        videoEventListeners.add(listener);
    }

    /** The render's marks (a quality's stream taking over...): one listener, the last set. */
    public void setProxyMarker(@Nullable IVideoView.ProxyMarker marker) {
        playerContext.setRenderListener(marker);
    }

    /** The current player item's asset updates (its URLs); the item changes with each new item. */
    public void setAssetUpdateListener(@Nullable IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener listener) {
        if (mediaItem != null) {
            mediaItem.setAssetUpdateListener(listener);
        }
    }

    public void addLifecycleCallbacks(PlayerLifecycleCallbacks callbacks) {
        lifecycleCallbacks.add(callbacks);
    }

    /**
     * The player core's events reach every listener added (the core takes one listener of each).
     */
    public void addOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListeners.add(listener);
    }

    public void addOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    public void addOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListeners.add(listener);
    }

    public void registerViewListener(FragmentLifecycle listener) {
        viewListeners.add(listener);
    }

    public void addHandlerCallback(Handler.Callback callback) {
        handlerCallbacks.add(callback);
    }

    public Handler getHandler() {
        return handler.getHandler();
    }

    public Message obtainEmptyMessage() {
        return handler.obtainMessage();
    }

    public Message obtainMessage(int what, Object obj) {
        return handler.obtainMessageWithObj(what, obj);
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmpty(what);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendMessageDelayed(Message msg, long delayMillis) {
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void removeCallbacksAndMessages(@Nullable Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * Ends the session: queued work is dropped and the workers hear nothing more.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler.setCallback(null);
        lifecycleCallbacks.clear();
        viewListeners.clear();
        handlerCallbacks.clear();
        preparedListeners.clear();
        completionListeners.clear();
        errorListeners.clear();
        infoListeners.clear();
        videoEventListeners.clear();
        eventCenter.clear();
    }

    @Override
    public boolean handleMessage(Message msg) {
        for (Handler.Callback callback : handlerCallbacks) {
            if (callback.handleMessage(msg)) return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) callbacks.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) callbacks.onStart();
    }

    @Override
    public void onResume() {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) callbacks.onResume();
    }

    @Override
    public void onPause() {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) callbacks.onPause();
    }

    @Override
    public void onStop() {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) callbacks.onStop();
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle outState) {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) callbacks.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) callbacks.onDestroy();
    }

    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event) {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) {
            if (callbacks.onTouchEvent(event)) return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@Nullable Configuration newConfig) {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) callbacks.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onBackPressed() {
        for (PlayerLifecycleCallbacks callbacks : lifecycleCallbacks) {
            if (callbacks.onBackPressed()) return true;
        }
        return false;
    }

    @Override
    public void onCreate2(@Nullable Bundle savedInstanceState) {
        for (FragmentLifecycle listener : viewListeners) listener.onCreate2(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        for (FragmentLifecycle listener : viewListeners) listener.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart2() {
        for (FragmentLifecycle listener : viewListeners) listener.onStart2();
    }

    @Override
    public void onStop2() {
        for (FragmentLifecycle listener : viewListeners) listener.onStop2();
    }
}
