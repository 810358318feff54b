/*
 * Drives one video playback session. It owns the core player, a play-source manager that resolves
 * streams and reports each stage as a message to this instance's handler, an adapter manager that
 * passes lifecycle, input and player callbacks on to plug-in adapters, and a named-event bus.
 * handleMessage turns those stages into bus events and numbered sink events, and records them in
 * four 8-bit status lanes packed into statusBits. Player callbacks reach this class only while
 * registerPlayerListeners is in effect; standby removes them again. Pages are stepped through with
 * switchResource, unless a VideoPlayDirector is present, in which case it drives page choice and
 * completion.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.WeakCallbackHandler;
import tv.danmaku.biliplayer.basic.adapter.AdapterManager;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.basic.context.BaseDanmakuPageParams;
import tv.danmaku.biliplayer.basic.context.CodecConfigResolver;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.BufferingIndicator;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkAssetUpdateReason;
import tv.danmaku.ijk.media.player.IjkMediaAsset;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.ijk.media.player.IjkNetworkUtils;
import tv.danmaku.videoplayer.core.android.utils.PhoneBrand;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;
import tv.danmaku.videoplayer.core.videoview.VideoViewController;

/**
 * Implements the player, view, lifecycle, asset-update, tick and guard interfaces itself. One
 * instance therefore receives every callback once registerPlayerListeners has set it on the
 * player, and receives none after unregisterPlayerListeners.
 */
public class PlayerContext2 implements PlaybackGuard,
        VideoViewController.EventListener,
        IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnSeekCompleteListener,
        Handler.Callback,
        EventHub.TickListener,
        VideoViewController.LifecycleListener,
        VideoViewController.SizeChangedListener,
        VideoViewController.VideoStateMarker, DanmakuVideoPlayer.PlayerEventListener {

    /*===================================================================================*
     *                                   BASE VARIABLES                                  *
     *===================================================================================*/

    // use to adapter abilities
    private PlayerDelegateHolder.Delegate adapterFactory;

    // core player
    private DanmakuVideoPlayer              player;
    // play source management
    private PlaySourceManager resourceDirector;
    // player event sink
    private PlayerEventListener2 eventSink;
    // control states management
    private ControllerProvider stateManager;
    // create all view for this player context
    private ViewProvider viewFactory;
    // modules delegate
    private AdapterManager delegate;
    // event bus
    @NonNull
    private EventHub              eventBus         = new EventCenter();
    // ================================================================================= //

    // params
    private PlayerToast   toast             = null;
    /**
     * Position in ms that getCurrentPosition reports instead of the player's own while it is above
     * 0. It is set by setTargetSeekPosition and reset to 0 by postTask and by each page switch
     * made through the page-switch hook.
     */
    private int targetSeekPosition = 0;

    // ================================================================================= //

    // state
    // 每个区间的初始值均为 1
    private int statusBits     = 0x01010101;
    /**
     * Starts negative, meaning no speed has been chosen yet. While it stays negative,
     * startPlaybackIfReady looks up a last speed in the params bundle; once it is positive, that
     * speed is pushed to the player on every start.
     */
    private float playerSpeed      = -1L;

    /**
     * Set through setFirstStarted. While it is true, startPlaybackIfReady returns without doing
     * anything.
     */
    private boolean                                  quickPlay = false;

    /**
     * Gates saveProgress. setSaveProgressEnabled(false) stops progress from being written to the
     * params and to the host listener.
     */
    private boolean saveProgress = true;
    /**
     * Set by setInStandby. When true, handleCompletion follows the interactMode branch and always
     * reports completion as handled.
     */
    private boolean inStandby = false;
    /** Whether a pay layout covers the player (the quality adapters' VIP offer). */
    private boolean payLayoutShowing;

    /**
     * Null until setScreenMode is called. With null, isNotLandscape returns true and
     * isVerticalThumb returns false.
     */
    private PlayerScreenMode screenMode;

    /**
     * Created in registerPlayerListeners and nulled in unregisterPlayerListeners. Page switches
     * made in standby therefore emit no switch event and keep any forced seek position.
     */
    private ResourceChangeListener pageSwitchListener;

    /**
     * Optional host callback for progress, play/pause changes, completion and finish. Every use
     * checks it for null first.
     */
    private PlaybackCallback playerListener;

    private Context context;

    /**
     * Taken from hashCode at construction and used for report session ids. onDestroy sets it to 0
     * after removing its release listener.
     */
    private int sessionId;

    private ViewGroup frame;
    /**
     * Built with this instance as its callback, so resolve stages, delayed tasks and posted
     * runnables all come back to handleMessage or run on this handler's thread.
     */
    private WeakCallbackHandler handler;
    @Nullable
    private CodecConfigResolver configStrategy;
    /**
     * Optional. When set, switchResource asks it for the expected quality of the next page.
     */
    private ResourceResolver2 qualitySelector;
    private PageSelector playerContext;
    /**
     * Comes from the builder, from a shared selection, or from setupDirector. When present it
     * picks the item in resolveAndPlay and startPlaybackAt and decides completion on its own.
     */
    @Nullable
    private VideoPlayDirector director;

    private PlayerContext2(@NonNull Context ctx,
                          @NonNull PageSelector sources,
                          @Nullable CodecConfigResolver configStrategy,
                          @NonNull PlayerDelegateHolder.Delegate delegate,
                          @Nullable PageInfo pageInfo,
                          @Nullable VideoPlayDirector director) {
        this.context = ctx;
        this.playerContext = sources;
        this.configStrategy = configStrategy;
        // The session id is also written into the video params as the page number, so the params
        // carry it wherever they go.
        this.sessionId = hashCode();
        this.playerContext.params.videoParams.pageNumber = sessionId;
        // The handler must exist before the source manager is created below, because the manager
        // is given it.
        this.handler = new WeakCallbackHandler(this);
        this.director = director;
        PageInfo item;
        // With a selection, its page item and its director are reused. The director taken from the
        // selection replaces the one passed as an argument, even when the selection's director is
        // null.
        if (sources.hasSelection()) {
            item = sources.getSelectedPage();
            this.director = sources.getSelection().director;
            if (this.director != null) {
                // Rebinds the reused director to this controller and to the delegate's params
                // source through onEvent2.
                VideoPlayDirector.Params params = new VideoPlayDirector.Params();
                params.setPlayerController(this);
                params.setVideoGenerator(delegate.getPlayerParamsSource());
                this.director.onEvent2(params);
            }
            if (item != null) {
                // The reused page item has its payload cleared, and its asset-update and tracker
                // listeners are pointed at this context and the shared stats reporter.
                item.setPayload(null);
                item.setAssetUpdateListener(this);
                item.setTrackerListener(PlaybackStatsReporter.getInstance());
            }
        } else {
            // Without a selection, the builder's pageInfo is used; it is null for a brand-new
            // session.
            item = pageInfo;
        }
        // The core player is built from the video and danmaku params, the chosen page item and the
        // session id.
        this.player = new PlayerController2(ctx, sources.params.videoParams, sources.params.danmakuParams, item, sessionId);
        this.adapterFactory = delegate;
        resourceDirector = new PlaySourceManager(this, playerContext, handler, delegate);
        stateManager = delegate.getMediaControllerSwitcher();
        viewFactory = delegate.getViewProviderHolder();
        // A director is built only when neither the argument nor the selection supplied one, and
        // setupDirector may still leave it null.
        if (this.director == null) {
            setupDirector(sources);
        }
        // Adapters are loaded last so that they see a fully built context. dispatchAttached
        // receives the selection, which can be null.
        this.delegate = new AdapterManager(this);
        this.delegate.loadAdapters(true,this.adapterFactory.getAdapterClasses());
        this.delegate.dispatchAttached(playerContext.getSelection());

    }

    public PlaybackSelection buildSnapshot() {
        // Packages the session for sharing. The view host is taken from the player, then reset and
        // released. A director, if present, has increment and onReset called. Adapters add their
        // own state through dispatchSharingParams before the selection is returned.
        PlaybackSelection selection = new PlaybackSelection();
        selection.position = player.getVideoViewHost();
        selection.params = playerContext.params;
        selection.position.reset();
        selection.position.release();
        selection.director = director;
        if (selection.director != null) {
            director.increment();
            director.onReset();
        }
        selection.playerState = getPlayerState();
        delegate.dispatchSharingParams(selection);
        return selection;
    }

    @Nullable
    public VideoPlayDirector getDirector() {
        return director;
    }

    /**
     * add pre play interceptor
     *
     * @param interceptor
     */
    public void addPrePlayInterceptor(@NonNull PrePlayInterceptor interceptor) {
        // Duplicates are found with contains (equals) and are rejected with a warning, so each
        // interceptor runs at most once per resolve end.
        if (interceptors.contains(interceptor)) {
            BLog.w("PlayerController",
                    "MediaResourcePrePlayInterceptor is already register!!!");
        } else {
            interceptors.add(interceptor);
        }
    }

    /**
     * remove pre player interceptor
     *
     * @param interceptor
     */
    public void removePrePlayInterceptor(@NonNull PrePlayInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    /**
     * Consulted by onResolveEnd in insertion order. The first interceptor that returns true stops
     * the play with no error and no will-play event.
     */
    private List<PrePlayInterceptor> interceptors = new LinkedList<>();

    /**
     * 设置指定区间的状态值，pos 为 -1 时设置全部区间
     */
    public void setStatusBits(short code, int pos) {
        // statusBits holds four 8-bit lanes at shifts 0, 8, 16 and 24, each starting at 1. A pos
        // of -1 writes the same code into all four lanes by calling itself once per shift.
        if (pos == -1) {
            setStatusBits(code, 24);
            setStatusBits(code, 16);
            setStatusBits(code, 8);
            setStatusBits(code, 0);
        } else if (pos == 0) {
            // Lane 0 is cleared with the inverted low-byte mask before code is ORed in. The code
            // must fit in 8 bits and be non-negative, or it overwrites the lanes above.
            statusBits = ~0xff & statusBits;
            statusBits = statusBits | code;
        } else {
            // Example: starting from 0x01010101, setStatusBits(4, 16) clears the lane to give
            // 0x01000101, then ORs in 0x00040000, giving 0x01040101.
            statusBits = ~(0xff << pos) & statusBits;
            statusBits = statusBits | (code << pos);
        }
    }

    /**
     * 获取指定tag区间值
     */
    public short getStatusBits(int tag) {
        // The lane is read by masking and shifting it down; getStatusBits(16) on 0x01040101 yields
        // 4. The shift is signed, so a top-lane value of 0x80 or more would read as negative. The
        // codes written in this class run from 2 to 14.
        int tmp = statusBits;
        if (tag == 0) {
            tmp = (tmp & 0xff);
        } else {
            tmp = (tmp & (0xff << tag))>> tag;

        }
        return (short) tmp;
    }

    public short getTopStatusBits() {
        // The top lane is written by resolve success (4), resolve failure (5), prepared (14), and
        // by the all-lane writes of 2, 9 and 10.
        return getStatusBits(24);
    }


    /**
     * 控制层显示/隐藏的监听
     */
    private OverlayController.VisibilityListener screenChangeListener = new OverlayController.VisibilityListener() {

        @Override
        public void onShow() {
            // The controller becoming visible is handled like an activity resume: tick listening
            // starts and adapters are told the controls are shown. Hiding reverses both.
            onActivityResumed();
        }

        @Override
        public void onHide() {
            onActivityPaused();
        }
    };

    /**
     * 获取事件中心
     * <p>
     *
     * @return
     */
    @NonNull
    public EventHub getEventBus() {
        return eventBus;
    }

    public Future<?> postTask(Runnable task) {
        // The forced seek position is cleared before the task is queued, so positions reported
        // afterwards come from the player. Returns null when there is no source manager.
        targetSeekPosition = 0;
        return resourceDirector != null ? resourceDirector.post(task) : null;

    }

    public void cancelTasks() {
        if (resourceDirector != null) {
            // Calls startDanmaku on the source manager; does nothing without one.
            resourceDirector.startDanmaku();
        }
    }

    public boolean requestPlay(boolean useNextResource) {
        // False when there is no source manager; otherwise the result of resumeDanmaku for the
        // given flag.
        return (resourceDirector != null) && resourceDirector.resumeDanmaku(useNextResource);
    }

    public MediaResolver4 getMediaStatus() {
        return resourceDirector != null ? resourceDirector.getResolvedSource() : null;
    }


    private void resetPlayback() {
        // Marks all four lanes as 2 (0x02020202) before the source manager prepares the current
        // page again. switchResource, handleCompletion and resolveAndPlay all end up here.
        setStatusBits((short) 2, -1);
        getReportSessionId();
        if (resourceDirector != null) {
            resourceDirector.prepare();
        }
    }

    /**
     * 获取视频流url
     *
     * @param sources 播放源
     * @return 解析后的流地址信息
     */
    public MediaResource resolveResource(@NonNull PlayerParams sources) {
        // Runs synchronously. onAssetUpdate calls it from a worker thread. Returns null without a
        // source manager.
        return resourceDirector != null ? resourceDirector.resolveMediaResource(sources) : null;
    }

    public void startResolve() {
        if (resourceDirector != null) {
            resourceDirector.reloadDanmaku();
        }
    }


    public void setResolveSuspended(boolean suspended) {
        if (resourceDirector != null) {
            resourceDirector.updateDanmakuState(suspended);
        }
    }

    public void restoreResolve() {
        if (resourceDirector != null) {
            resourceDirector.resetDanmaku();
        }
    }

    private void setupDirector(PageSelector sources) {
        // Leaves director unchanged when sources is null or the director is disabled. Otherwise it
        // builds a director over the delegate's media-list handlers and the videos generated from
        // the params.
        if (sources != null) {
            if (!isDirectorEnabled(sources.params)) {
                BLog.i("PlayerController", "VideosPlayDirector disable!!!");
            } else {
                BLog.i("PlayerController", "VideosPlayDirector enable!!!");
                VideoGenerator videoGenerator = adapterFactory.getPlayerParamsSource();

                this.director = new VideoPlayDirector.Builder()
                        .setPlayerController(this)
                        .setVideoGenerator(videoGenerator)
                        .addHandlers(adapterFactory.getMediaList())
                        .addVideos(videoGenerator.generate(sources.params))
                        .build();
            }
        }
    }

    private boolean isDirectorEnabled(PlayerParams params) {
        // Enabled when the params have a video, or when the bundle flag
        // videos_play_director_enable is true. The flag defaults to false.
        boolean enabled = ParamsBundle.fromParams(params)
                .getValue("videos_play_director_enable", false);
        return (params != null && params.hasVideo()) || enabled;
    }

    private void registerPlayerListeners() {
        // Points every player callback back at this context. unregisterPlayerListeners clears the
        // same set, so the two lists must change together.
        player.setPreparedCallback(this);
        player.setInfoCallback(this);
        player.setCompletionCallback(this);
        player.setErrorCallback(this);
        player.setVideoStateMarker(this);
        player.setViewEventListener(this);
        player.setSeekCallback(this);
        player.setViewLifecycleListener(this);
        player.setRenderListener(this);
        player.setAssetUpdateListener(this);
        player.setTrackerListener(PlaybackStatsReporter.getInstance());
        player.setPlaybackGuard(this);
        player.addListener(this);
        // The page-switch hook exists only while listeners are registered. It emits the switch
        // event with the old and new resolve params, then drops any forced seek position.
        pageSwitchListener = (oldResource, newResource) -> {
            sendEvent("DemandPlayerEventOnSwitchPage", oldResource, newResource);
            targetSeekPosition = 0;
        };
    }

    private void unregisterPlayerListeners() {
        // Mirrors registerPlayerListeners. Afterwards, prepared, info, error, completion and seek
        // callbacks stop reaching this context until resetBackgroundState, onViewCreated or
        // startPlaybackAt registers them again.
        player.setPreparedCallback(null);
        player.setInfoCallback(null);
        player.setCompletionCallback(null);
        player.setErrorCallback(null);
        player.setVideoStateMarker(null);
        player.setViewEventListener(null);
        player.setSeekCallback(null);
        player.setViewLifecycleListener(null);
        player.setRenderListener(null);
        player.setAssetUpdateListener(null);
        player.setTrackerListener(null);
        player.setPlaybackGuard(null);
        player.removeListener(this);

        pageSwitchListener = null;
    }

    public void stopPlayback() {
        // Releases the source manager, then stops the player, then emits the stop event. The first
        // two steps are skipped when their object is null; the event is always sent.
        if (resourceDirector != null) {
            resourceDirector.release();
        }
        if (player != null) {
            player.stopPlayback();
        }
        sendEvent("BasePlayerEventPlaybackStoped");
    }

    public void onPlaybackStopped() {
        // Same steps as stopPlayback. finishPlayback, onDestroy and resolve failure (10202) call
        // this one.
        if (resourceDirector != null) {
            resourceDirector.release();
        }
        if (player != null) {
            player.stopPlayback();
        }
        sendEvent("BasePlayerEventPlaybackStoped");
    }

    public void dismissPopups() {
        // Adapters get dispatchRelease before the dismiss-all-popups event goes out on the bus.
        if (delegate != null) {
            delegate.dispatchRelease();
        }
        sendEvent("DemandPlayerEventDismissAllPopupWindow");
    }

    /**
     * 保存进度
     */
    public void saveProgress() {
        // The play position is kept in the video params. Nothing is written while saving is
        // disabled.
        PlayerParams p = getPlayerContext().params;
        if (p != null && saveProgress) {
            // The saved value comes from getCurrentPosition. A pending forced seek position is
            // therefore saved in place of the player's own position.
            int progress = getCurrentPosition();
            p.videoParams.seekTo(progress);
            if (playerListener != null) {
                playerListener.onProgress(progress);
            }
        }
    }

    /**
     * 保存进度
     *
     * @param save 是否保存进度
     */
    public void setSaveProgressEnabled(boolean save) {
        this.saveProgress = save;
    }

    public PageSelector getPlayerContext() {
        return playerContext;
    }

    public int switchToNextResource(boolean auto) {
        PageSelector p = getPlayerContext();
        // Returns -1 when there is no page list. Otherwise it returns the index it tried, even
        // when switchResource rejected that index.
        int newIndex = -1;
        if (p != null) {
            ResolveResourceParams[] list = p.params == null ? null : p.params.videoParams.getResolveParamsArray();
            if (list != null && list.length > 0) {
                // No selection (-1) counts as the first page before stepping forward.
                newIndex = p.getSelectedIndex();
                if (newIndex < 0) {
                    newIndex = 0;
                }
                int count = list.length;
                newIndex += 1;
                // Only auto wraps. With 3 pages and page 2 selected, auto gives 0; without auto, 3
                // is passed on, switchResource returns -1, and the page stays unchanged.
                if (auto && newIndex >= count) {
                    newIndex = 0;
                }
                if (newIndex < 0) {
                    newIndex = count - 1;
                }
                switchResource(newIndex, getPlayerContext());
            }
        }
        return newIndex;
    }

    public void switchToPreviousResource() {
        PageSelector p = getPlayerContext();
        int newIndex = -1;
        if (p != null) {
            ResolveResourceParams[] list = p.params == null ? null : p.params.videoParams.getResolveParamsArray();
            if (list != null && list.length > 0) {
                // Always wraps. With 3 pages, stepping back from page 0, or from no selection,
                // selects page 2.
                newIndex = p.getSelectedIndex();
                if (newIndex < 0) {
                    newIndex = 0;
                }
                int count = list.length;
                newIndex -= 1;
                if (newIndex < 0) {
                    newIndex = count - 1;
                }
                switchResource(newIndex, getPlayerContext());
            }
        }
    }

    public int switchResource(int index, PageSelector p) {
        // p.params is used without a null check, so the caller must supply params. An empty list
        // or an out-of-range index returns -1 and changes nothing.
        ResolveResourceParams[] list = p.params.videoParams.getResolveParamsArray();
        if (list != null && list.length > 0) {
            if (index < 0 || index >= list.length) {
                return -1;
            }
            ResolveResourceParams res = p.params.videoParams.getResolveParams();
            ResolveResourceParams nextRes = list[index];

            // A selector result of 0 or less, or having no selector, keeps the current page's
            // expected quality. Example: current 80 with a selector returning -1 gives the next
            // page an expected quality of 80.
            int expect = qualitySelector != null ? qualitySelector.resolve(nextRes, index) : -1;
            nextRes.mExpectedQuality = expect <= 0 ? res.mExpectedQuality : expect;
            // The page-switch hook sees the old and new params before anything is swapped.
            if (pageSwitchListener != null) {
                pageSwitchListener.onResourceChanged(p.params.videoParams.resolveParams, nextRes);
            }
            int originIndex = p.getSelectedIndex();
            p.setSelectedIndex(index);
            // avid is set to -1 and the danmaku params are reset so nothing from the old page
            // carries over. mInterParam is the one value copied from the old page.
            p.avid = -1;
            p.params.videoParams.resolveParams = nextRes;
            p.params.danmakuParams.reset();
            p.params.videoParams.resolveParams.mInterParam = res.mInterParam;
            if (delegate != null) {
                // The page-changed message is handled in place through handleMessage, not posted,
                // so its event fires before resetPlayback. The array holds the old and new index,
                // page and cid. handleMessage ignores it while the player is running.
                Message message = Message.obtain();
                message.what = 10400;
                if (originIndex < list.length) {
                    message.obj = new Object[]{originIndex, index, res.mPage, nextRes.mPage, res.mCid, nextRes.mCid};
                    handleMessage(message);
                }
            }
            // Every accepted switch ends by marking all lanes 2 and preparing the new page.
            resetPlayback();
        } else {
            return -1;
        }
        return index;
    }

    /**
     * With a director, it alone decides. Without one and outside standby, only interactMode 3
     * finishes playback, and the result stays false so adapters still see completion. In standby,
     * completion is always reported as handled. 0 moves on without wrapping. 2 replays if the
     * context is valid or the play index has not expired, and re-prepares otherwise. 3 finishes. 4
     * moves on with wrap-around. Any other value does nothing.
     */
    private boolean handleCompletion() {
        boolean handled = false;
        if (director != null) {
            handled = director.isPlayableNow();
        } else {
            PlayerParams mPlayerParams = getPlayerContext().params;
            if (!inStandby) {
                if (mPlayerParams.videoParams.interactMode == 3) {
                    finishPlayback();
                }
            } else {
                handled = true;
                switch (mPlayerParams != null ? mPlayerParams.videoParams.interactMode : -1) {
                    case 0: // 自动连播
                        switchToNextResource(false);
                        break;
                    case 2: // 循环播放
                        PlayIndex playIndex = getCurrentPlayIndex();
                        if (getPlayerContext().valid || (playIndex != null && !playIndex.isExpired())) {
                            player.resumeView();
                        } else {
                            resetPlayback();
                        }
                        break;
                    case 3: // 退出
                        finishPlayback();
                        break;
                    case 4: // 自动循环连播
                        switchToNextResource(true);
                        break;
                }
            }
        }
        return handled;
    }

    private void finishPlayback() {
        // Clears the suspended flag before stopping playback, then tells the host listener through
        // onPause.
        player.setSuspended(false);
        onPlaybackStopped();
        if (playerListener != null) {
            playerListener.onPause();
        }
    }


    public void pausePlayer() {
        if (player != null) {
            // Releases the current player item. startPlaybackAt calls this before registering
            // callbacks again.
            player.releaseItem();
        }
    }


    /**
     * 添加特定的streamIndex
     *
     * @param streamIndex streamIndex
     */
    public void addMediaAssetStream(@NonNull IjkMediaAsset.MediaAssetStream streamIndex) {
        if (player != null) {
            // Logs a warning and does nothing when no player item is set yet.
            IjkMediaPlayerItem item = player.getPlayerItem();
            if (item != null) {
                item.addMediaAssetStream(streamIndex);
            } else {
                BLog.w("PlayerController", "try add stream when playerItem is null");
            }
        }
    }

    private PlayIndex getCurrentPlayIndex() {
        PlayerParams p = getPlayerContext().params;
        MediaResource res;
        // Null when there are no params or no resolved media resource yet.
        return (p != null && (res = p.videoParams.getMediaResource()) != null) ? res
                .getPlayIndex() : null;
    }

    public void setInStandby(boolean standby) {
        // Entering standby unregisters callbacks and mutes the player. Leaving standby only
        // unmutes; callbacks come back through resetBackgroundState.
        this.inStandby = standby;

        if (standby) {
            unregisterPlayerListeners();
        }
        player.setMuted(standby);
    }

    public void setMuted(boolean muted) {
        player.setMuted(muted);
    }

    /**
     * Back from the background (standby), the player's callbacks come back to this context.
     */
    public void resetBackgroundState() {
        registerPlayerListeners();
    }

    /**
     * 设置 player listener
     *
     * @param listener
     */
    public void setPlayerListener(PlaybackCallback listener) {
        this.playerListener = listener;
    }


    /**
     * 获取 report session id
     */
    public String getReportSessionId() {
        // Derived from the session id, which is 0 after onDestroy.
        return NeuronsEvents.getSessionId(sessionId);
    }

    public CodecConfigResolver getConfigStrategy() {
        return configStrategy;
    }

    public void setQualitySelector(ResourceResolver2 selector) {
        this.qualitySelector = selector;
    }

    private void notifySubtitleResolved() {
        if (player != null) {
            // Tells the danmaku layer that subtitles are ready. Messages 10207 and 10209 use it.
            player.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DANMAKU_SUBTITLE_RESOLVED);
        }
    }

    /*===================================================================================*
     *                                  LIFE CYCLE LISTENER                              *
     *===================================================================================*/

    public void onViewCreated(View v, @Nullable Bundle s) {
        // Callbacks are registered before the player's state is read. That state tells a session
        // still holding media apart from a fresh one.
        registerPlayerListeners();
        if (getAppContext() != null) {
            int state = getPlayerState();
            // Any state other than -1 or 0 counts as a live player, which is re-attached instead
            // of resolved again.
            boolean playing = state != -1
                    && state != 0;
            if (viewFactory != null) {
                // The provider's root view becomes frame and is handed to addToContainer. Without
                // a view provider, frame keeps its old value.
                frame = viewFactory.getRootView(null);
                setContainerView(frame);
            }
            if (playing) {
                if (!isViewAttached(frame)) {
                    attachView(frame);
                }
                boolean paused = isPausedState();
                // Prepared is replayed with a null player so adapters and controls catch up. The
                // toggle event then carries whether the player is not paused.
                onPrepared(null);
                sendEvent("BasePlayerEventPlayPauseToggle", !paused);
            } else {
                // A fresh session resolves and starts playing.
                resolveAndPlay();
            }
            if (delegate != null) {
                delegate.dispatchViewCreated(v, s);
            }
        }
    }

    public void setPlayerContext(PageSelector newSource) {
        // A null source or null params marks every lane 9 and keeps the current session untouched.
        if (newSource == null || newSource.params == null) {
            setStatusBits((short) 9, -1);
            BLog.e("PlayerController", "params could not null");
            return;
        }
        // Tear-down runs in this order: the item is released; adapters are paused and stopped;
        // popups are dismissed; adapters are destroyed; the bus gets clear3; the old director is
        // released and dropped.
        player.releaseItem();
        delegate.dispatchActivityPause();
        delegate.dispatchActivityStop();
        dismissPopups();
        delegate.dispatchActivityDestroy();
        eventBus.clear3();
        if (director != null) {
            director.release();
            director = null;
        }

        // 替换数据
        playerContext = newSource;
        // The new params reach the source manager and the player before the director is rebuilt
        // from them.
        resourceDirector.setPlayerParamsHolder(playerContext);
        player.reconfigure(playerContext.params.videoParams, playerContext.params.danmakuParams);
        setupDirector(newSource);

        // 初始化适配器
        delegate.loadAdapters(true, adapterFactory.getAdapterClasses());
        // Freshly loaded adapters are attached with no selection and get view creation and
        // activity create replayed. Start and resume are dispatched only when the activity has
        // window focus.
        delegate.dispatchAttached(null);
        delegate.dispatchViewCreated(frame, null);
        delegate.dispatchActivityCreate(null);
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            delegate.dispatchActivityStart();
            delegate.dispatchActivityResume();
        }
        // Ends by resolving and playing the new params.
        resolveAndPlay();
    }

    private void resolveAndPlay() {
        // Returns at once when there is no application context.
        if (getAppContext() == null) {
            return;
        }
        WeakCallbackHandler h = getHandler();
        if (getCurrentState() != null) {
            // Auto-hide ticks of the current controller restart from zero.
            getCurrentState().resetTicks();
        }
        // isPlayerPrepared reads player.isEnded(). When it is true, message 10211 attaches the
        // root view if the params are complete and frame is not yet attached, and then onPrepared
        // and hiding the controls are posted.
        if (isPlayerPrepared()) {
            if (playerContext.params.videoParams.getResolveParams()
                    .isNecessaryParamsCompletly() && !isViewAttached(frame)) {
                h.sendEmptyMessage(10211);
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onPrepared(null);
                    startState();
                }

            });
        } else {
            // Otherwise 20101 is queued after the tremble-load threshold. If nothing removes it
            // first (info 3 or 10002, or resolve failure 10202), handleMessage shows the buffering
            // view.
            handler.sendEmptyMessageDelayed(
                    20101,
                    PlayerRouting.PlayerConfig.getTrembleLoadThreshold());
            // A director picks the item through playIndex(-1); without one, the page list is
            // prepared again through resetPlayback.
            if (director != null) {
                director.playIndex(-1);
            } else {
                resetPlayback();
            }
        }
    }

    public void onRestoreState(Bundle savedInstanceState) {
        if (delegate != null) {
            // Adapters get activity create with the restored bundle.
            delegate.dispatchActivityCreate(savedInstanceState);
        }
    }

    public void onResume() {
        if (delegate != null) {
            // Dispatches activity start to adapters, then stops the bus ticks.
            delegate.dispatchActivityStart();
        }
        eventBus.stopTicks();
    }

    public void onStart() {
        if (delegate != null) {
            // Dispatches activity resume to adapters.
            delegate.dispatchActivityResume();
        }
    }

    public void onPause() {
        if (delegate != null) {
            delegate.dispatchActivityPause();
        }
    }

    public void onStop() {
        if (delegate != null) {
            // Dispatches before-activity-finish to adapters.
            delegate.dispatchBeforeActivityFinish();
        }
    }

    public boolean isPlayingState() {
        OverlayController controller = getCurrentState();
        // Reports the current controller's visibility; false when there is no controller.
        return controller != null ? controller.isVisible() : false;
    }

    public void onForeground() {
        // The controls are hidden through startState only when a controller is currently visible.
        // Adapters then get activity stop and the bus ticks start.
        if (isPlayingState()) {
            startState();
        }
        if (delegate != null) {
            delegate.dispatchActivityStop();
        }
        eventBus.startTicks();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (delegate != null) {
            delegate.dispatchActivitySaveInstanceState(outState);
        }
    }

    public void onDestroy() {
        // Order matters: the buffering view is hidden, popups and adapters are torn down, playback
        // stops, and only then is the director released, unless the player is seeking or busy.
        hideBufferingView();
        dismissPopups();
        if (delegate != null) {
            delegate.dispatchActivityDestroy();
        }
        onPlaybackStopped();
        if (director != null && !isVideoSeeking() && !isPlayerBusy()) {
            director.release();
        }
        // The bus is cleared through clear3 after all the stop and dismiss events above have been
        // emitted.
        eventBus.clear3();
        // Setting sessionId to 0 makes a second onDestroy skip removing the release-notifier
        // listener.
        if (sessionId != 0) {
            PlayerReleaseNotifier.getInstance().removeListener(sessionId);
            sessionId = 0;
        }

        OverlayController currentState = getCurrentState();
        if (currentState != null) {
            currentState.cancelAutoHide();
        }
        if (stateManager != null) {
            // Index -1 goes to getControllerAt, and onStateChanged passes the before and after
            // controllers to adapters.
            setStateIndex(-1);
        }
        // Ends in standby, with callbacks unregistered and the player muted.
        setInStandby(true);
    }



    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False without adapters; otherwise the adapter manager's result.
        return delegate != null ? delegate.dispatchKeyDown(keyCode, event) : false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return delegate != null ? delegate.dispatchKeyUp(keyCode, event) : false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return delegate != null ? delegate.dispatchTouchEvent(event) : false;
    }

    public boolean shouldHandleTouch() {
        // True when there are no adapters. Otherwise dispatchBackPressed is actually called, and a
        // true result blocks. After that, canAcceptCommands must also hold.
        boolean canTouch = delegate == null;
        if (!canTouch) {
            canTouch = !delegate.dispatchBackPressed();
        }
        if (canTouch) {
            canTouch = checkCanAccept();
        }
        return canTouch;
    }

    private boolean checkCanAccept() {
        return canAcceptCommands();
    }

    public boolean canAcceptCommands() {
        // True when there is no state manager, or when it has controllers.
        return stateManager == null || stateManager.hasControllers();
    }

    /**
     * 获取当前control manager
     *
     * @return
     */
    @Nullable
    public OverlayController getCurrentState() {
        return stateManager == null ? null : stateManager.getController();
    }

    public void onStateChanged(OverlayController from, OverlayController to) {
        // The new controller's show and hide are bound to onActivityResumed and onActivityPaused
        // through screenChangeListener. The old controller keeps whatever listener it had.
        if (to != null) {
            to.setListener(screenChangeListener);
        }
        if (delegate != null) {
            delegate.dispatchMediaControllerChanged(from, to);
        }
    }

    public void onActivityResumed() {
        // onTick reaches the current controller only between this call and onActivityPaused.
        eventBus.addTickListener(this);
        if (delegate != null) {
            delegate.dispatchMediaControllersShow();
        }
    }

    @CallSuper
    public void onActivityPaused() {
        eventBus.removeTickListener(this);
        if (delegate != null) {
            delegate.dispatchMediaControllersHide();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (delegate != null) {
            delegate.dispatchWindowFocusChanged(hasFocus);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (delegate != null) {
            delegate.dispatchConfigurationChanged(newConfig);
        }
    }

    public void onVisibilityChanged(boolean isVisible) {
        if (delegate != null) {
            delegate.dispatchMultiWindowModeChanged(isVisible);
        }
    }


    // ================================================================================= //

    /*===================================================================================*
     *                                    MEDIA CONTROLLER                                *
     *===================================================================================*/
    public int getPlayerState() {
        // Returns player.getBufferedPosition, or 0 without a player. startPlaybackIfReady treats 2
        // as just prepared, isStartedState tests for 3 and isPausedState tests for 4.
        return player == null ? 0
                : player.getBufferedPosition();
    }

    public boolean isPlayingVideo() {
        // False without a player; otherwise the player's isControlsVisible.
        return player != null && player.isControlsVisible();
    }

    /**
     * 获取屏幕模式
     *
     * @return
     */
    public PlayerScreenMode getScreenMode() {
        return screenMode;
    }


    public boolean isNotLandscape() {
        // A null screen mode counts as not landscape.
        return !PlayerScreenMode.LANDSCAPE.equals(screenMode);
    }

    public boolean isVerticalThumb() {
        return screenMode == PlayerScreenMode.VERTICAL_THUMB;
    }

    /**
     * 注册player state 等的监听
     *
     */
    public void setEventSink(PlayerEventListener2 eventSink) {
        this.eventSink = eventSink;
    }

    public PlayerDelegateHolder.Delegate getAdapterFactory() {
        return adapterFactory;
    }

    /**
     * 获取activity
     *
     * @return
     */
    public Activity getActivity() {
        // Null when built with a non-activity context. canStart then always returns false and no
        // volume stream is set in onPrepared.
        return context instanceof Activity ? (Activity) context : null;
    }
    /**
     * 获取app context
     *
     * @return
     */
    public Context getAppContext() {
        // context itself is never null-checked. Callers treat a null application context as not
        // ready.
        return (context.getApplicationContext());
    }

    public WeakCallbackHandler getHandler() {
        return handler;
    }

    public boolean handleMessageDelegate(Message msg) {
        // Adapters see every message that handleMessage processes outside running state. Returns
        // false so the message counts as unhandled.
        if (delegate != null) {
            delegate.dispatchHandleMessage(msg);
        }
        return false;
    }

    public VideoInfo2 getPlayerInfo() {
        return player != null ? player.getVideoOptions() : null;
    }

    public int getDuration() {
        PlayerParams params = playerContext != null ? playerContext.params : null;
        // A positive playerDuration in the params wins. For example, 30000 is reported even for a
        // longer stream, while 0 falls back to the player's own duration.
        if (params != null && params.playerDuration > 0) {
            return (int) params.playerDuration;
        }
        return player != null ? player.getVideoDuration() : 0;
    }

    /**
     * A preview plays under a stand-in length (ms): the player reports it as the duration until it
     * is set to 0 again.
     */
    public void setFakeDuration(int duration) {
        if (playerContext != null && playerContext.params != null) {
            // Ignored when there are no params.
            playerContext.params.playerDuration = duration;
        }
    }

    /**
     * The four status lanes as one code.
     */
    public int getPlayerStatusCode() {
        return statusBits;
    }

    /**
     * Shows the text as a player toast (the host's tip).
     */
    public void onTitleChanged(CharSequence title) {
        sendEvent("BasePlayerEventToastShow", PlayerToastFactory.createLeftToast(title));
    }

    public int getCurrentPosition() {
        // A positive forced seek position wins over the player's. After
        // setTargetSeekPosition(5000) this returns 5000 until postTask or a page switch resets it.
        // Returns 0 without a player.
        return player != null ? targetSeekPosition > 0 ? targetSeekPosition : player.getCurrentPositionMs() : 0;
    }

    public void setPlaybackRange(long startPos, long endPos) {
        if (player != null) {
            // Passes the range to the player's syncDanmaku. startPlaybackIfReady calls it with 0
            // and 0.
            player.syncDanmaku(startPos, endPos);
        }
    }

    public void resumePlayback() {
        if (player != null) {
            player.resumePlayback();
        }
    }

    public void setVolume(float left, float right) {
        // Unlike the other player calls, this one does not null-check player, so a player must
        // exist.
        player.setVolumeLevels(left, right);
    }

    public boolean isPlayerPrepared() {
        return player != null && player.isEnded();
    }

    public void setPlayerSuspended(boolean suspended) {
        if (player != null) {
            player.setSuspended(suspended);
        }
    }

    public void addDanmaku(Danmaku danmaku) {
        if (player != null) {
            player.addDanmaku(danmaku);
        }
    }

    public void markRunning() {
        if (player != null) {
            player.stopDanmaku();
        }
    }

    public boolean isPlayerBusy() {
        // True while player.isRunning(). handleMessage then drops almost every message, and
        // onPrepared only resumes.
        return player != null && player.isRunning();
    }

    public void showMessage(CharSequence message) {
        if (delegate != null) {
            delegate.dispatchDanmaku(message);
        }
    }

    @WorkerThread
    private String resolveMeteredUrl(@NonNull IjkNetworkUtils.NetWorkType netWorkType, @Nullable String url) {
        // Adapters may return a replacement URL for the network type. Without adapters, the URL
        // passes through unchanged.
        return delegate != null
                ? delegate.dispatchNetworkStateChangedWhilePlaying(netWorkType, url) : url;
    }

    public void applyScreenMode(PlayerScreenMode mode) {
        // Maps thumb, landscape and vertical fullscreen to controller indices 0, 1 and 2; other
        // modes leave the controller alone. Unlike setScreenMode, it neither stores the mode nor
        // tells adapters.
        if (mode == PlayerScreenMode.VERTICAL_THUMB) {
            setStateIndex(0);
        } else if (mode == PlayerScreenMode.LANDSCAPE) {
            setStateIndex(1);
        } else if (mode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            setStateIndex(2);
        }
    }

    public void setStateIndex(int index) {
        // stateManager must be non-null. The controller is read before and after
        // getControllerAt(index), and both go to onStateChanged so adapters can compare them.
        OverlayController old = stateManager.getController();
        stateManager.getControllerAt(index);
        onStateChanged(old, stateManager.getController());
    }

    public void setScreenMode(PlayerScreenMode mode) {
        PlayerScreenMode old = this.screenMode;
        this.screenMode = mode;
        // Adapters hear of the mode change before the controller is switched by index.
        if (delegate != null) {
            delegate.dispatchPlayerScreenModeChanged(old, this.screenMode);
        }
        if (mode == PlayerScreenMode.VERTICAL_THUMB) {
            setStateIndex(0);
        } else if (mode == PlayerScreenMode.LANDSCAPE) {
            setStateIndex(1);
        } else if (mode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            setStateIndex(2);
        }
    }

    public void suspendPlayer() {
        if (player != null) {
            // Calls resumeView on the player. onResolveEnd calls this just before the will-play
            // event.
            player.resumeView();
        }
    }

    public void startPlaybackIfReady() {
        // Nothing happens while quickPlay is set or while the params are not resolvable.
        boolean resolvable = PlayerParamsHelper2.isResolvable(playerContext.params);
        if (!quickPlay && resolvable) {
            // State 2 marks the first start after prepare, which adapters can react to through the
            // bus event.
            if (getPlayerState() == 2) {
                BLog.i("PlayerController", "first start after prepared");
                sendEvent("DemandPlayerEventFirstStartAfterPrepared");
            }
            // If the player is already playing, the range is reset with 0 and 0, playback resumes
            // and the controls hide. Otherwise an already started player (state 3) is left alone
            // and any other state resumes.
            if (isPlaybackInProgress()) {
                setPlaybackRange(0L, 0L);
                resumePlayback();
                startState();
            } else {
                if (isStartedState()) {
                    return;
                }
                resumePlayback();
            }
            // The last speed is read only while playerSpeed is negative and the player reports
            // speed support. For example, a stored 1.5 becomes playerSpeed, and later starts skip
            // the lookup.
            if (playerSpeed < 0.0F && player != null
                    && player.invokeTyped("PlaybackSpeedAvailable", Boolean.valueOf(false)).booleanValue()) {
                float lastSpeed = ParamsBundle.fromParams(playerContext.params)
                        .getValue("bundle_key_player_params_last_speed", Float.valueOf(0.0F));
                if (lastSpeed > 0.0F) {
                    playerSpeed = lastSpeed;
                }
            }
            // Any positive speed, whether stored or set through setPlaybackSpeed, is pushed to the
            // player on each start that reaches this line.
            if (player != null && player.invokeTyped("PlaybackSpeedAvailable", Boolean.valueOf(false)).booleanValue()
                    && playerSpeed > 0.0F) {
                player.invokeCommand("SetPlaybackSpeed", new Object[]{Float.valueOf(playerSpeed)});
            }
        }
    }


    /**
     * calc playback state map:
     * 0000 0000 [ 0000 0000 | 0000 0000 | 0000 0000 ]
     * top  child$1           child$2      child$3
     */
    @Override
    public boolean handleMessage(Message msg) {
        // While player.isRunning(), only 10101 is acted on: lane 0 is set to 4 and the view
        // resumes. Every other message, including the adapter hand-off, is dropped.
        if (player.isRunning()) {
            if (msg.what == 10101) {
                setStatusBits((short) 4, 0);
                player.resumeView();
            }
        } else {
            switch (msg.what) {
                case 10011:
                    // 10011: a loading toast replaces any toast already shown, which is dismissed
                    // first so only one stays on screen.
                    if(toast != null){
                        sendEvent("BasePlayerEventToastDismiss", toast);
                    }

                    toast = PlayerToastFactory.createLeftToast((CharSequence) context
                            .getString(R.string.PlayerReactTips_plugin_loading));
                    sendEvent("BasePlayerEventToastShow", toast);
                    break;
                case 10013:
                    // 10013: the loading toast is dismissed and forgotten.
                    if(toast != null){
                        sendEvent("BasePlayerEventToastDismiss", toast);
                        toast = null;
                    }
                    break;

                case 10014:
                    if(toast != null){
                        sendEvent("BasePlayerEventToastDismiss", toast);
                        toast = null;
                    }
                    // 10014: after the toast is dismissed, error tips follow 2000 ms later through
                    // the same handler.
                    handler.postDelayed(() ->
                                    sendEvent("BasePlayerEventShowErrorTips", context.getString(R.string.player_sdk_error_failed))
                            , 2000L);
                    break;
                case 10100: {
                    // 10100, resolve begins: lane 0 is set to 3, and the sink gets event 1035 with
                    // the elapsedRealtime timestamp.
                    setStatusBits((short) 3, 0);
                    long workerSpan = SystemClock.elapsedRealtime();
                    sendEvent("BasePlayerEventResolveBegin");
                    dispatchPlayerEvent(1035, Long.valueOf(workerSpan));
                    break;
                }
                case 10101: {
                    setStatusBits((short) 4, 0);
                    long sBlockingTime = SystemClock.elapsedRealtime();
                    // 10101, resolve succeeded: codec settings come from configStrategy only when
                    // the player's config state is 0. With no strategy set, it logs and leaves the
                    // switch, skipping onResolveEnd and the success event, although adapters still
                    // receive the message.
                    if (getMediaConfig().state == 0) {
                        if (configStrategy == null) {
                            BLog.w("PlayerController",
                                    "please set ConfigStrategy after create a PlayerController instance");
                            break;
                        }

                        PlayerState2 binding = CodecConfigConverter.toSettings(
                                configStrategy.resolveCodecConfig(context, playerContext.params.videoParams));
                        player.setScreenState(binding);
                    }
                    onResolveEnd();
                    sendEvent("BasePlayerEventResolveSuccess", playerContext.params);
                    // Event 1037 gives the sink the time at which resolving succeeded.
                    dispatchPlayerEvent(1037, Long.valueOf(sBlockingTime));
                    break;
                }
                case 10201:
                    // 10201: the top lane is set to 4, the sink gets 1036, and a director pauses
                    // its current item.
                    setStatusBits((short) 4, 24);
                    dispatchPlayerEvent(1036, Long.valueOf(SystemClock.elapsedRealtime()));
                    if(director != null){
                        director.pauseCurrent();
                    }
                    break;
                case 10202: {
                    // 10202, resolve failed: the pending buffering message is cancelled, a player
                    // in any state but 0 is stopped, and error 1028 with -1 is sent before the
                    // tips event.
                    setStatusBits((short) 5, 24);
                    handler.removeMessages(20101);
                    hideBufferingView();
                    sendEvent("BasePlayerEventResolveFailed");
                    int state = this.getPlayerState();
                    if (state != 0) {
                        BLog.w("PlayerController", "Player context resolve failed, release player: " + state);
                        onPlaybackStopped();
                    }
                    dispatchPlayerEvent(1028, -1);
                    sendEvent("BasePlayerEventShowErrorTips");
                    break;
                }
                case 10204:
                    // 10204: the danmaku lane (shift 8) is set to 4.
                    setStatusBits((short) 4, 8);
                    sendEvent("BasePlayerEventDanmakuDocumentResolved");
                    break;
                case 10207:
                    // Subtitle lane (shift 16): 10207 sets 4 and emits the subtitle payload; 10208
                    // sets 5 and emits the event without a payload; 10209 sets 13 and only
                    // notifies the danmaku layer.
                    setStatusBits((short) 4, 16);
                    notifySubtitleResolved();
                    sendEvent("BasePlayerEventDanmakuSubtitleDocumentResolved", msg.obj);
                    break;
                case 10208:
                    setStatusBits((short) 5, 16);
                    sendEvent("BasePlayerEventDanmakuSubtitleDocumentResolved");
                    break;
                case 10209:
                    setStatusBits((short) 13, 16);
                    notifySubtitleResolved();
                    break;
                case 10211:
                    // 10211: the player view goes into a fresh root view. resolveAndPlay sends
                    // this message.
                    if (this.viewFactory != null) {
                        setContainerView(this.viewFactory.getRootView(null));
                    }
                    break;
                case 10217: {
                    PlayerParams mediaP = playerContext.params;
                    // 10217 applies page params only when obj is a BaseDanmakuPageParams and
                    // params exist. The resolved event is sent either way.
                    if (mediaP != null && msg.obj instanceof BaseDanmakuPageParams) {
                        // 设置弹幕相关参数
                        mediaP.applyPageParams((BaseDanmakuPageParams) msg.obj);

                        // Subtitles are picked for episodes, or when the subtitle switch (default
                        // on) is set. The language tag is matched against the page's subtitle
                        // params, then startResolve runs.
                        if (mediaP.isEpisode()
                                || PlayerSettings.DanmakuSettings.isSubtitleSwitch(getAppContext(),
                                true)) {
                            String lang = PlayerParamsHelper3.getLanguageTag(context, mediaP);
                            // 尝试打开字幕
                            BaseDanmakuSubtitleParams newSubtitle = ((BaseDanmakuPageParams) msg.obj)
                                    .getSubtitleParams();
                            mediaP.danmakuParams.setSubtitleLanguage(
                                    PlayerParamsHelper3.findSubtitleLanguage(lang, newSubtitle));
                            startResolve();
                        }
                        // The danmaku mask restarts whenever page params were applied.
                        setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DANMAKU_MASK_RESTART);
                    }

                    sendEvent("BasePlayerEventDanmakuParamsResolved");
                    break;
                }
                case 10300:
                    sendEvent("BasePlayerEventMediaPlayerLoadBegin");
                    break;
                case 10301:
                    sendEvent("BasePlayerEventMediaPlayerLoadSucceed");
                    break;
                case 10302:
                    sendEvent("BasePlayerEventMediaPlayerLoadFailed");
                    break;
                case 10400:
                    // 10400 comes from switchResource. The array is spread out as the event's
                    // arguments.
                    sendEvent("BasePlayerEventPlayingPageChanged", (Object[]) msg.obj);
                    break;
                case 20101:
                    // 20101 was queued by resolveAndPlay; reaching here means neither info 3/10002
                    // nor a resolve failure removed it in time.
                    showBufferingView();
                    BLog.i("PlayerController", "player did not prepared when buffering view shown.");
                    break;
                default:
                    break;
            }
            // Adapters get every message handled outside running state, whether or not the switch
            // knew it.
            handleMessageDelegate(msg);
        }

        return false;
    }
    /*===================================================================================*
     *                                  PLAYER LISTENER                                  *
     *===================================================================================*/

    @Override
    public void onCompletion(IMediaPlayer mp) {
        BLog.i("PlayerController", "play completion...");
        // Every lane becomes 10, giving 0x0A0A0A0A.
        setStatusBits((short) 10, -1);
        hideBufferingView();
        if(playerListener != null){
            // The host listener's onResume runs before completion is handled.
            playerListener.onResume();
        }
        // Only an unhandled completion resets the controller ticks and reaches adapters, through
        // dispatchCompletion and then dispatchCompletionCompleted. In standby, handleCompletion
        // always returns true.
        boolean handled = handleCompletion();
        if (!handled) {
            if (getCurrentState() != null) {
                getCurrentState().resetTicks();
            }

            if (delegate != null) {
                delegate.dispatchCompletion(mp);
                delegate.dispatchCompletionCompleted();
            }
        }
    }


    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Lane 0 is set to 6 and the top lane to 14, even when mp is null, as in the replays from
        // onViewCreated and resolveAndPlay.
        setStatusBits((short) 6, 0);
        setStatusBits((short) 14, 24);
        // A running player only resumes; the controls, volume stream and adapter dispatch below
        // are skipped.
        if (player.isRunning()) {
            player.resumePlayback();
        } else {
            if (getSurfaceView() != null) {
                // The render view gets the same fixed view id that onResolveEnd assigns.
                getSurfaceView().setId(R.id.video_view_biliplayer);
            }
            startState();
            Activity a = getActivity();
            if (a != null) {
                // Hardware volume keys act on the music stream while this activity is in front.
                a.setVolumeControlStream(
                        AudioManager.STREAM_MUSIC);
            }
            // Starts automatically only when the player is neither paused (4) nor already playing.
            if (!isPausedState() && !isPlaybackInProgress()) {
                startPlaybackIfReady();
            }
            if (delegate != null) {
                delegate.dispatchPrepared(mp);
            }
        }
    }

    @Override
    public void onEvent(int event, Object... extra) {
        if (delegate != null) {
            delegate.dispatchExtraInfo(event, extra);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Lane 0 is set to 9. Error 1028 and the tips go out only once retries have reached
        // targetState and the config state is 0. Adapters get every error, and false is always
        // returned.
        setStatusBits((short) 9, 0);
        PlayerState2 state = getMediaConfig();
        if (state.retries >= state.targetState
                && state.state == 0) {
            dispatchPlayerEvent(1028, -1);
            sendEvent("BasePlayerEventShowErrorTips");
        }

        if (delegate != null) {
            delegate.dispatchError(mp, what, extra);
        }

        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Bundle info) {
        if (handler != null) {
            // Codes follow the media player info values: 3 is render start, 701 and 702 are
            // buffering start and end, and 801 is not seekable. 10002 is handled like 3, and 10105
            // sends 1028 with the player state.
            switch (what) {
                case 3:
                case 10002:
                    handler.removeMessages(20101);
                    hideBufferingView();
                    break;
                case 701:
                    showBufferingView();
                    sendEvent("BasePlayerEventVideoBuffering");
                    break;
                case 702:
                    hideBufferingView();
                    sendEvent("BasePlayerEventVideoBufferingEnd");
                    break;
                case 801:
                    BLog.v("PlayerController", "media not seekable");
                    break;
                case 10105:
                    dispatchPlayerEvent(1028, getPlayerState());
                    break;
                default:
                    break;
            }
        }


        // The director and adapters see every info code, whether or not a handler exists.
        if (director != null) {
            director.dispatchPlayerEvent(mp, what, extra, info);
        }
        if (delegate != null) {
            // delegate dispatch to adapter
            delegate.dispatchInfo(mp, what, extra, info);
        }
        // Always returns true.
        return true;
    }

    public void setPlayerItem(@NonNull IjkMediaPlayerItem item) {
        if (player != null) {
            player.setPlayerItem(item);
        }
    }

    /**
     * 视频跳转完成后的回调
     */
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // The position is read from mp and boxed as a Long.
        sendEvent("BasePlayerEventOnVideoSeekComplete", Long.valueOf(mp.getCurrentPosition()));
    }


    @Override
    public void onStart(PlayerState2 info) {
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onMediaLoaded(PlayerState2 info, int width, int height) {
        // Lane 0 is set to 9, the same code onError writes.
        setStatusBits((short) 9, 0);
    }

    @Override
    public void onStop(PlayerState2 info) {
    }

    @Override
    public void onSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (delegate != null) {
            delegate.dispatchVideoSizeChanged(width, height, sarNum, sarDen);
        }
    }

    /**
     * asset 更新触发
     *
     * @param reason 更新地址触发原因
     * @return 更新后的地址
     */
    @Nullable
    @Override
    @WorkerThread
    public IjkMediaAsset onAssetUpdate(@NonNull IjkAssetUpdateReason reason) {
        IjkMediaAsset asset = null;
        // Reason 0 returns null and leaves the params alone.
        int why = reason.getReason();

        BLog.i("PlayerController", "onAssetUpdate called, reason: " + why);

        if (why != 0) {
            PlayerParams params = playerContext.params;
            // 清除私有数据
            params.videoParams.resolveParams.mExtraParams.set("is_flash_media_resource", false);
            params.videoParams.resolveParams.mExtraParams.set("flash_media_resource", "");

            ResolveManager.clearCache();
            // 重新解析资源
            MediaResource resource = resolveResource(params);
            // Reason 2 on WIFI lets adapters react to the network change, with a null URL.
            if (why == 2 && reason.getCurrentNetWork() == IjkNetworkUtils.NetWorkType.WIFI) {
                resolveMeteredUrl(IjkNetworkUtils.NetWorkType.WIFI, null);
            }
            // A null resource keeps the old media resource and returns null.
            if (resource != null) {
                params.videoParams.mediaResource = resource;
                asset = params.videoParams.getMediaAsset();
            }
        }
        return asset;
    }

    @Override
    @NonNull
    @WorkerThread
    public String onMeteredNetworkUrlHook(@NonNull final String url, IjkNetworkUtils.NetWorkType currentNetWork) {
        Application application = BiliContext.getApplication();
        String newUrl = url;
        // A non-empty free-data URL replaces the original before adapters see it, and adapters may
        // rewrite it again.
        if (FreeDataPlayerUtils.isFreeDataPlayable(application)) {
            String freeUrl = FreeDataPlayerUtils.getFreeDataUrl(application, url);
            if (!TextUtils.isEmpty(freeUrl)) {
                newUrl = freeUrl;
            }
        }
        return resolveMeteredUrl(currentNetWork, newUrl);
    }

    @Override
    public void onTick(int tick) {
        OverlayController mc = getCurrentState();
        if (mc != null) {
            mc.tick();
        }
    }

    @Override
    public boolean canStart() {
        // The params must be resolvable, a phone-brand check must be false, and the host activity
        // must have window focus. A non-activity context always yields false.
        boolean can = PlayerParamsHelper2.isResolvable(playerContext.params)
                && !PhoneBrand.isOppo();
        if (can) {
            Activity act = getActivity();
            can = act != null && act.hasWindowFocus();
        }
        return can;
    }

    @Override
    public boolean canPause() {
        // Every pause request emits a pause report event and is always allowed.
        sendEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.PauseEvent.INSTANCE);
        return true;
    }

    @Override
    public void onPlayerEvent(int event, Object... extra) {
        // Event 234 marks a pause (lane 0 set to 8) and 233 marks play (lane 0 set to 7). Both
        // emit the toggle event and notify the host listener; other events are ignored.
        if (event == 234) {
            setStatusBits((short) 8, 0);
            sendEvent("BasePlayerEventPlayPauseToggle", false);
            if(playerListener != null){
                playerListener.onPlayingChanged(false);
            }
        } else if (event == 233) {
            setStatusBits((short) 7, 0);
            sendEvent("BasePlayerEventPlayPauseToggle", true);
            if(playerListener != null){
                playerListener.onPlayingChanged(true);
            }
        }
    }

    public void onPlayerAttached() {
        if (player != null) {
            player.prepareDanmaku();
        }
    }

    public boolean isDanmakuEnabled() {
        // True when there is no player.
        return player != null ? player.isDanmakuPrepared() : true;
    }

    public void startDanmaku() {
        if (player != null) {
            // Start and show set the danmaku lane (shift 8) to 11, and stop and hide set it to 12.
            // Pause, resume and release leave the lane as it is.
            setStatusBits((short) 11, 8);
            player.startDanmakuTimer();
        }
    }

    public void pauseDanmaku() {
        if (player != null) {
            player.stopDanmakuTimer();
        }
    }

    public void releaseDanmaku() {
        if (player != null) {
            player.releaseDanmaku();
        }
    }

    public void resumeDanmaku() {
        if (player != null) {
            player.startDanmakuTimer();
        }
    }

    public boolean isDanmakuPaused() {
        DanmakuContext2 danmaku = getRenderConfig();
        return danmaku != null && danmaku.isPaused();
    }

    /** The danmaku layer is laid out again for the screen mode (portrait thumb or not) and width. */
    public void updateDanmakuLayout(boolean portrait, int rootWidth) {
        DanmakuContext2 danmaku = getRenderConfig();
        if (danmaku != null) {
            // The refresh is skipped when the player has no danmaku controller.
            danmaku.refresh();
        }
    }

    /** After a seek the danmaku follow the player: the position it had at timestamp. */
    public void onSeekComplete(long position, long timestamp) {
        if (player != null) {
            // Calls the same syncDanmaku that setPlaybackRange uses.
            player.syncDanmaku(position, timestamp);
        }
    }

    public void seekDanmakuTo(long positionMs) {
        if (player != null) {
            player.setDanmakuPosition(positionMs);
        }
    }

    public void stopDanmaku() {
        if (player != null) {
            setStatusBits((short) 12, 8);
            player.clearDanmaku();
        }
    }

    public void clearDanmakuQueue() {
        if (player != null) {
            player.resetDanmaku();
        }
    }

    public void showDanmaku() {
        if (player != null) {
            setStatusBits((short) 11, 8);
            player.showDanmakuLayer();
        }
    }

    public void hideDanmaku() {
        if (player != null) {
            setStatusBits((short) 12, 8);
            player.hideDanmakuLayer();
        }
    }

    public List<Danmaku> getDanmakuComments() {
        return player != null ? player.getDanmakuList() : null;
    }

    public int getDanmakuCount() {
        return player != null ? player.getSeekPosition() : 0;
    }

    public void addDanmakuComment(Danmaku danmaku) {
        if (player != null) {
            player.addDanmaku(danmaku);
        }
    }

    public <T> T getOrDefault(String tag, T defValue) {
        // Returns null rather than defValue when there is no player.
        return player != null ? player.invokeTyped(tag, defValue) : null;
    }

    /**
     * 调用playerOption接口
     *
     * @param tag
     * @param data
     * @return
     */
    public Object invokePlayerOption(String tag, Object... data) {
        // Null without a player; otherwise the player's invokeCommand result for tag.
        return player != null ? player.invokeCommand(tag, data) : null;
    }

    public float getDanmakuScale() {
        return player != null ? player.getOrientation() : 0f;
    }

    public void layoutDanmaku(Rect bounds, AspectRatio scale, Rect scaleBounds) {
        if (player != null) {
            player.layoutVideo(bounds, scale, scaleBounds);
        }
    }

    public AspectRatio getAspectRatio() {
        return player != null ? player.getAspectRatio() : null;
    }

    /**
     * 加载弹幕（弹幕内容）
     */
    public void setDanmakuComments(List<Danmaku> danmakuList) {
        if (player != null) {
            player.setDanmakuList(danmakuList);
        }
    }

    public void showControlsForDuration() {
        OverlayController mediaController = getCurrentState();
        if (mediaController != null) {
            // Shows the controls for 6000 ms.
            mediaController.show(6000L);
        }
    }

    public void setTargetSeekPosition(int position) {
        targetSeekPosition = position;
    }

    public void setFirstStarted(boolean started) {
        quickPlay = started;
    }

    public void setPlaybackSpeed(float speed) {
        playerSpeed = speed;
    }

    public void notifyContextSharingChanged(boolean sharing) {
        sendEvent("BasePlayerEventPlayerContextSharingStateChanged", sharing);
    }

    public boolean isPlaybackInProgress() {
        return player != null ? player.isVideoPlaying() : false;

    }

    public void startPlaybackAt(int page) {
        // Releases the current item, registers callbacks again (which also ends standby's callback
        // loss) and shows the buffering view. A director gets a type-2 item for the page;
        // otherwise switchResource selects the page.
        pausePlayer();
        registerPlayerListeners();
        showBufferingView();
        if (director != null) {
            VideoItem2 items = new VideoItem2();
            items.setType(2);
            items.setPage(page);
            director.dispatchItem(items);
        } else {
            this.switchResource(page, getPlayerContext());
        }
    }

    /**
     * 跳转到指定进度
     *
     * @param pos
     */
    public void seekTo(int pos) {
        seekToPosition(pos, false);
    }

    /**
     * seek
     *
     * @param position
     * @param cleanCache
     */
    public void seekToPosition(int position, boolean cleanCache) {
        if (player != null) {
            BLog.i("PlayerController",
                    "seek to position = " + position);
            // The seek event goes out before setSeekBias. cleanCache additionally calls
            // resumePlayback.
            sendEvent("BasePlayerEventOnVideoSeek", position);
            player.setSeekBias(position);
            if (cleanCache) {
                player.resumePlayback();
            }
        }
    }

    /**
     * 播放器发布事件
     *
     * @param id
     */
    public void dispatchPlayerEvent(int id, Object... extras) {
        // Dropped when no event sink is set.
        if (eventSink != null) {
            eventSink.onEvent(id, extras);
        }
    }

    public ViewProvider getViewAdapter() {
        return viewFactory;
    }

    public void setMediaConfig(PlayerState2 binding) {
        // player is used without a null check.
        player.setScreenState(binding);
    }

    /**
     * 获取配置信息
     *
     * @return
     */
    public PlayerState2 getMediaConfig() {
        // Null without a player. onError reads it without a check, so it relies on a player being
        // present.
        return player != null ? player.getViewState() : null;
    }

    public void resumeIfNotFinished() {
        if (player != null && !isPausedState()) {
            // Calls pausePlayback unless the player is already paused (state 4).
            // toggleStartPlayback uses it for started players.
            player.pausePlayback();
        }
    }

    @Nullable
    public ControllerProvider getStateManager() {
        return stateManager;
    }

    /**
     * 设置surface大小
     */
    public void setSurfaceSize(int w, int h) {
        if (this.player != null) {
            this.player.setRenderOffset(w, h);
        }
    }

    /**
     * 设置surface大小
     */
    public void setSurfaceSizeWithFlag(int w, int h, boolean scale) {
        if (this.player != null) {
            this.player.setPlaybackWindow(w, h, scale);
        }
    }

    public void setVideoSize(int width, int height) {
        if (this.player != null) {
            this.player.setVideoSize(width, height);
        }
    }

    public void setAspectRatio(AspectRatio ar) {
        if (player != null) {
            player.setAspectRatio(ar);
        }
    }

    public void detachSurface() {
        if (player != null) {
            player.markFinished();
        }
    }

    /** Undoes detachSurface when the player comes back from the background music service. */
    public void restoreForeground() {
        if (player != null) {
            player.stopDanmaku();
        }
    }

    public boolean isVideoSeeking() {
        return player != null && player.isFinished();
    }

    public boolean isPlaybackStarted() {
        return player != null && player.isDetached();
    }

    public boolean isVideoReady() {
        return player != null && player.isSuspended();
    }

    public void resetPlayer() {
        if (player != null) {
            player.startDanmaku();
        }
    }

    public void showBufferingView() {
        // getViewAdapter() must return non-null. The shown event goes out even when there is no
        // indicator.
        BufferingIndicator indicator = getViewAdapter().getBufferingView();
        if (indicator != null) {
            indicator.show();
        }
        sendEvent("DemandPlayerEventOnBufferingViewShown", true);
        BLog.i("PlayerController", "showBufferingView");
    }

    public void hideBufferingView() {
        // Like showBufferingView, requires a view provider and always emits its event.
        BufferingIndicator indicator = getViewAdapter().getBufferingView();
        if (indicator != null) {
            indicator.hide();
        }
        sendEvent("DemandPlayerEventOnBufferingViewHide");
        BLog.i("PlayerController", "hideBufferingView");
    }

    private void onResolveEnd() {
        BLog.i("PlayerController", "resolve resource end");
        PlayerParams params = playerContext.params;
        if (params != null) {
            MediaResource resource = params.videoParams.getMediaResource();
            // Interceptors run in order, and the first one returning true ends the flow with no
            // error and no will-play event.
            for (PrePlayInterceptor interceptor : interceptors) {
                if (interceptor.intercept(resource)) {
                    BLog.i("PlayerController", "intercept play!!!");
                    return;
                }
            }
            // Nothing is playable when there is no resource, or when it has neither a play index
            // nor a DASH resource; error 1028 and the tips go out.
            if (resource == null || (resource.getPlayIndex() == null && resource.getDashResource() == null)) {
                dispatchPlayerEvent(1028, -1);
                sendEvent("BasePlayerEventShowErrorTips");
            } else {
                BLog.i("PlayerController", "playing start " + resource);
                // Each resolve flag is set only when remote config allows it; the DASH H.265 flag
                // also needs the user's playback setting.
                enableDash(params);
                enableVariableBuffer(params);
                enableDecoderSwitch(params);
                // Then the view resumes, the render view id is set, controller ticks are reset,
                // and will-play carries the params to listeners.
                suspendPlayer();
                if (getSurfaceView() != null) {
                    getSurfaceView().setId(R.id.video_view_biliplayer);
                }
                if (getCurrentState() != null) {
                    getCurrentState().resetTicks();
                }
                sendEvent("BasePlayerEventOnWillPlay", params);
            }
        }
    }

    private void enableDash(PlayerParams media) {
        // Both the remote flag and the playback setting must be on.
        if (PlayerRouting.PlayerConfig.isDashH265Enabled() && PlayerSettings.PlaybackSettings
                .isEnabled(getAppContext())) {
            media.videoParams.getResolveParams().mExtraParams.set("dash-h265", true);
        }
    }

    private void enableVariableBuffer(PlayerParams media) {
        if (PlayerRouting.PlayerConfig.isVariableBufferV2Enabled()) {
            media.videoParams.getResolveParams().mExtraParams
                    .set("android-variable-buffer", true);
        }
    }

    private void enableDecoderSwitch(PlayerParams media) {
        if (PlayerRouting.PlayerConfig.isVariableCodecEnabled()) {
            media.videoParams.getResolveParams().mExtraParams
                    .set("enable-decoder-switch", true);
        }
    }

    public void toggleStartPlayback() {
        // A started player (state 3) goes to resumeIfNotFinished, which pauses it; any other state
        // goes to startPlaybackIfReady.
        if (isStartedState()) {
            resumeIfNotFinished();
        } else {
            startPlaybackIfReady();
        }
    }


    public void applyPlayerOffset(int x, int y) {
        // Only PlaybackControl controllers accept a position; others are left untouched.
        if (getCurrentState() instanceof PlaybackControl) {
            ((PlaybackControl) getCurrentState()).setPosition(x, y);
        }
    }

    public boolean isPausedState() {
        return getPlayerState() == 4;
    }


    public boolean isStartedState() {
        return getPlayerState() == 3;
    }


    public void resumeState() {
        OverlayController c = getCurrentState();
        if (c != null) {
            c.resetTicks();
        }
    }


    public void pauseState() {
        OverlayController c = getCurrentState();
        if (c != null) {
            c.showPersistent();
        }
    }


    public void startState() {
        OverlayController c = getCurrentState();
        if (c != null) {
            c.hide();
        }
    }


    public void stopState() {
        OverlayController c = getCurrentState();
        if (c != null) {
            c.fadeOut();
        }
    }

    public void startDelayed() {
        // Hides after 100 ms. The controller is read when the runnable runs, so a controller
        // switch in the meantime hides the new one.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                OverlayController controller = getCurrentState();
                if (controller != null) {
                    controller.hide();
                }
            }
        }, 100L);
    }


    /**
     * 发送事件
     */
    public void sendEvent(String event, Object... data) {
        // Emitted synchronously through the bus with the given arguments.
        eventBus.emit(event, data);
    }

    public EventHub.EventInvoker getEventHandler(String event) {
        return eventBus.getInvoker(event);
    }

    /**
     * 注册listener
     */
    public void registerEvent(EventHub.EventListener listener, String... events) {
        eventBus.subscribe(listener, events);
    }

    public void registerListener(EventHub.EventListener listener) {
        // Passes the listener to unsubscribe on the bus.
        eventBus.unsubscribe(listener);
    }

    public void bindEvent(EventHub.EventInvoker handler, String event) {
        eventBus.registerInvoker(handler, event);
    }

    public boolean isPlayingOrPaused() {
        int state = getPlayerState();
        // True for any state except 0 and 1.
        return state != 0
                && state != 1;
    }

    public boolean isViewAttached(ViewGroup frame) {
        // False without a player.
        return player != null && player.containsView(frame);
    }

    public void attachView(ViewGroup container) {
        if (player != null) {
            // Calls removeFromContainer with the container. onViewCreated uses it when frame does
            // not yet hold the player view.
            player.removeFromContainer(container);
        }
    }

    private void setContainerView(ViewGroup container) {
        if (player != null) {
            // Calls addToContainer. onViewCreated and message 10211 use it.
            player.addToContainer(container);
        }
    }

    @SafeVarargs
    public final <T> void setDanmakuOption(IDanmakuPlayer.DanmakuOptionName option, T... values) {
        if (player != null) {
            player.setDanmakuOption(option, values);
        }
    }

    public View getSurfaceView() {
        return player != null ? player.getRenderView() : null;
    }

    public DanmakuContext2 getRenderConfig() {
        return player != null ? player.getDanmakuController() : null;
    }

    public void resetDanmaku() {
        if (player != null) {
            player.refreshLayout();
        }
    }

    public void setPayLayoutShowing(boolean showing) {
        payLayoutShowing = showing;
    }

    public boolean isDanmakuShowing() {
        return player != null ? player.isDanmakuShown() : false;
    }

    public DanmakuInfo getDanmakuInfo() {
        return player != null ? player.getDanmakuConfig() : null;
    }

    /**
     * 设置Danmaku容器
     *
     * @param view   弹幕容器view
     * @param scaled 伸展适应
     * @param index
     */
    public void attachDanmakuView(ViewGroup view, boolean scaled, int index) {
        if (this.player != null) {
            this.player.attachDanmakuView(view, scaled, index);
        }
    }

    public void setOverlayVisible(boolean visible, int state) {
        if (this.player != null) {
            // visible and state go straight to the player's setDanmakuEnabled.
            this.player.setDanmakuEnabled(visible, state);
        }
    }

    public static class Builder {
        /**
         * context, playerContext and delegate are required; build() throws
         * IllegalArgumentException naming the first one missing.
         */
        private Context context;
        private PageSelector playerContext;
        private CodecConfigResolver configStrategy;
        private PlayerDelegateHolder.Delegate delegate;
        private PageInfo pageInfo;
        private VideoPlayDirector director;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPlayerContext(PageSelector playerContext) {
            this.playerContext = playerContext;
            return this;
        }

        public Builder setConfigStrategy(CodecConfigResolver configStrategy) {
            this.configStrategy = configStrategy;
            return this;
        }

        public Builder setDelegate(PlayerDelegateHolder.Delegate delegate) {
            this.delegate = delegate;
            return this;
        }

        public Builder setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
            return this;
        }

        public Builder setDirector(VideoPlayDirector director) {
            this.director = director;
            return this;
        }

        public PlayerContext2 build(@Nullable PlayerContext2 previous, boolean forceNew) {
            if (previous != null) {
                // The same context (by reference) without forceNew returns previous unchanged.
                // Otherwise the new context takes previous's view host as its page info and takes
                // previous's director.
                if (!forceNew && context == previous.context) {
                    return previous;
                }
                setPageInfo(previous.player != null ? previous.player.getVideoViewHost() : null);
                setDirector(previous.director);
            }
            // The builder keeps the copied page info and director for any later build call.
            previous = build();
            return previous;
        }

        public PlayerContext2 build() {
            if (context == null) {
                throw new IllegalArgumentException("context could not null!!!");
            }
            if (playerContext == null) {
                throw new IllegalArgumentException("params could not null!!!");
            }
            if (delegate == null) {
                throw new IllegalArgumentException("delegate could not null!!!");
            }
            return new PlayerContext2(context, playerContext, configStrategy, delegate, pageInfo, director);
        }
    }
}
