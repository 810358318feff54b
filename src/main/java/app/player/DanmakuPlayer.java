/*
 * Pairs a PlayerCore that plays the video with a DanmakuContext2 overlay that draws comments over
 * it, and keeps the two in step behind the PlayerContext interface. initCore must run before
 * initDanmaku, because the overlay is only built once a core exists. The core's interceptor is
 * defaultInterceptor, so each start or pause the core allows also starts or pauses the overlay and
 * sends event 233 or 234 to the registered listeners. The overlay takes its clock from the video
 * position through DanmakuCallback. Most other methods forward to the core or the overlay and do
 * nothing, or return 0, false or null, when that object is absent.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.playercore.videoview.AspectRatio;
import com.bilibili.norraria.playercore.videoview.IVideoView;
import com.bilibili.norraria.playercore.videoview.PlayerFactory;
import com.bilibili.norraria.playercore.videoview.VideoViewHolder;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo;
import tv.danmaku.videoplayer.core.danmaku.DanmakuTimer;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.CommentFilter;
import tv.danmaku.videoplayer.core.danmaku.comment.CommentParseException;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.danmaku.comment.DanmakuFactory;
import tv.danmaku.videoplayer.core.danmaku.comment.StyledText;

public class DanmakuPlayer implements PlayerContext {

    /**
     * The comment overlay. It stays null until initDanmaku runs after a core exists, and every
     * overlay call below is skipped while it is null.
     */
    private DanmakuContext2 danmaku;
    /**
     * The video engine from initCore. Its interceptor and view listener are wired back to this
     * object.
     */
    private PlayerCore core;

    /**
     * Set by start and setPlayWhenReady, and cleared by reset, which setState(0) also calls.
     */
    private boolean started;
    /**
     * Set by startBuffering and cleared only by reset. Nothing here reads the core to update it.
     */
    private boolean buffering;
    private boolean locked;
    /**
     * True only after setState(4). startBuffering or any other setState value clears it, which
     * lets startBackgroundPlay skip a finished video.
     */
    private boolean completed;
    /**
     * Raw value from setState, returned by getState. A value of 0 also resets started and
     * buffering.
     */
    private int state;
    private int playerType;
    /**
     * Set by setInBackground and cleared by resumeFromBackground. Together with
     * backgroundPlayEnabled it decides isServiceKeptAlive.
     */
    private boolean inBackground;
    private boolean backgroundPlayEnabled;
    /**
     * Only stored and returned by setBusy and isBusy.
     */
    private boolean busy;

    /**
     * Created on the first addPlayerControllerListener call, so dispatchEvent must handle null.
     */
    private ArrayList<PlayerControllerListener> listeners;

    /**
     * Optional outer gate that defaultInterceptor asks first. While it is null, every start and
     * pause the core asks about is allowed.
     */
    private PlaybackGuard interceptor;

    /**
     * Installed on the core in initCore. Its answers decide whether the core goes ahead, and an
     * approved change is mirrored onto the overlay and announced to listeners.
     */
    private PlaybackGuard defaultInterceptor = new PlaybackGuard() {
        @Override
        public boolean canStart() {
            boolean ret = true;
            if (null != interceptor) {
                ret = interceptor.canStart();
            }

            // A refusal from the outer gate skips both the overlay and the event, so listeners
            // hear only of changes that are allowed.
            if (ret) {
                // 开始播放时,取消弹幕层暂停
                if (null != danmaku) {
                    danmaku.start();
                }

                dispatchEvent(233);
            }

            return ret;
        }

        @Override
        public boolean canPause() {
            boolean ret = true;
            if (null != interceptor) {
                ret = interceptor.canPause();
            }

            if (ret) {
                // 暂停播放时，弹幕层也暂停
                if (null != danmaku) {
                    danmaku.pause();
                }
                dispatchEvent(234);
            }

            return ret;
        }
    };

    /**
     * Leaves core and overlay null. Call initCore and then initDanmaku before use: most methods
     * quietly do nothing without them, and the media-item methods need a core.
     */
    public DanmakuPlayer() {
    }

    public DanmakuPlayer(@NonNull Context context, @NonNull VideoViewHolder holder, @NonNull IDanmakuParams params,
                                     @Nullable IjkMediaPlayerItem item, int coreType) {

        // Order matters here, because initDanmaku builds the overlay only when core is already
        // set.
        initCore(context, holder, item, coreType);
        initDanmaku(params);
    }

    /**
     * Returns this, so initCore(...).initDanmaku(...) can be chained.
     */
    public DanmakuPlayer initCore(@NonNull Context context, @NonNull VideoViewHolder holder,
                                     @Nullable IjkMediaPlayerItem item, int coreType) {

        this.playerType = coreType;
        this.core = new PlayerCore(context, holder, coreType);
        this.core.setMediaItem(item);
        this.core.setInterceptor(defaultInterceptor);
        // The listener reads danmaku when the view attaches, not now, so an overlay created later
        // by initDanmaku still receives the view.
        this.core.setCoreListener(new PlayerCore.CoreListener() {
            @Override
            public void onViewReady(IVideoView iVideoView) {

            }

            @Override
            public void onViewAttached(IVideoView iVideoView, ViewGroup viewGroup) {
                if (null != danmaku && null != iVideoView) {
                    View view = iVideoView.getView();
                    danmaku.setVideoView(view);
                }
            }
        });

        return this;
    }

    public DanmakuPlayer initDanmaku(@NonNull IDanmakuParams params) {

        if (null != core) {
            // The overlay's clock is a DanmakuCallback reading this player's position. Without a
            // core there is nothing to time it, so no overlay is built.
            danmaku = new DanmakuContext2(params, new DanmakuCallback());
        }
        return this;
    }

    @Override
    public DanmakuContext2 getDanmakuEngine() {
        return danmaku;
    }

    @Override
    public void release() {

        if (null != core) {
            // The core is released first, then the overlay, and event 235 is sent last, even when
            // neither object exists.
            core.release();
        }

        if (null != danmaku) {
            danmaku.release();
        }

        dispatchEvent(235);
    }

    @Override
    public void pauseDanmakuLayer() {

        if (null != danmaku) {
            danmaku.release();
        }
    }

    @Override
    public void attachToView(ViewGroup parent) {
        if (null != core) {
            core.attachToView(parent);
        }
    }

    @Override
    public void setLocked(boolean locked) {
        // Read by isFallbackEnabled and isSharedPlayer.
        this.locked = locked;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void start() {
        // started is set even when there is no core, so isStarted can be true while nothing plays.
        started = true;

        if (null != core) {
            core.start();
        }
    }

    @Override
    public void hide(boolean clearScreen) {
        if (null != core) {
            core.hide();
        }
    }

    @Override
    public void reset() {
        // completed is left unchanged; only setState and startBuffering change it.
        started = false;
        buffering = false;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void startBuffering() {
        // A new buffering phase means playback is no longer complete.
        buffering = true;
        completed = false;
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public PlayerState2 getRenderState() {
        PlayerState2 params;
        if (null != core) {
            params = core.getPlayerParams();
        } else {
            // A new object on each call without a core, with player type 0 (none), so changes
            // to it are not kept.
            params = new PlayerState2();
            params.state = 0;
        }
        return params;
    }

    @Override
    public void setRenderState(PlayerState2 params) {
        if (null != core) {
            core.setPlayerParams(params);
        }
    }

    @Override
    @Deprecated
    public void setPlayerProvider(PlayerFactory provider) {
    }

    @Override
    public View getView() {
        // Returns null when there is no core or its video view is gone. isViewReleased,
        // isResizeBlocked and the overlay clock all rest on this same condition.
        return null != core && null != core.getVideoView() ? core.getVideoView().getView() : null;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        if (null != core) {
            core.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        if (null != core) {
            core.setOnInfoListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        if (null != core) {
            core.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        if (null != core) {
            core.setOnErrorListener(listener);
        }
    }

    @Override
    public void setRenderListener(IVideoView.ProxyMarker listener) {
        if (null != core) {
            core.setRenderListener(listener);
        }
    }

    @Override
    public void setViewListener(IVideoView.EventListener listener) {
        if (null != core) {
            core.setViewListener(listener);
        }
    }

    @Override
    public void setSurfaceListener(IVideoView.AttachListener listener) {
        if (null != core) {
            core.setSurfaceListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        if (null != core) {
            core.setOnSeekCompleteListener(listener);
        }
    }

    /**
     * Pauses both the video and the overlay, and sends event 234 even when neither exists.
     */
    @Override
    public void pause() {
        if (null != core) {
            core.pause();
        }

        if (null != danmaku) {
            danmaku.pause();
        }

        dispatchEvent(234);
    }

    /**
     * Unlike pause, this leaves the overlay running, yet it still sends event 234.
     */
    @Override
    public void pauseVideo() {
        if (null != core) {
            core.pause();
        }

        dispatchEvent(234);
    }

    /**
     * Restarts the overlay as well and sends event 233. resumeVideo below leaves the overlay
     * alone.
     */
    @Override
    public void resume() {
        if (null != core) {
            core.resume();
        }

        if (null != danmaku) {
            danmaku.start();
        }

        dispatchEvent(233);
    }

    @Override
    public void resumeVideo() {
        if (null != core) {
            core.resume();
        }

        dispatchEvent(233);
    }

    @Override
    public boolean isPlaying() {
        return null != core && core.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return null != core && core.isPrepared();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void setMute(boolean mute) {
        if (null != core) {
            core.setMute(mute);
        }
    }

    @Override
    public boolean isAttachedTo(ViewGroup parent) {
        return null != core && core.isAttachedTo(parent);
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (null != core) {
            core.setVideoSize(width, height);
        }
    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
        if (null != core) {
            core.setAspectRatio(ratio);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (null != core) {
            core.setVolume(left, right);
        }
    }

    @Override
    public void setDisplayOptions(IVideoView.VideoSizeListener options) {
        if (null != core) {
            core.setDisplayOptions(options);
        }
    }

    @Override
    public boolean isSeekable() {
        return null != core && core.isSeekable();
    }

    @Override
    public VideoInfo getVideoInfo() {
        return null != core ? core.getVideoInfo() : null;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 without a core. DanmakuCallback uses this value as the overlay time and maps a
        // negative one to -1.
        return null != core ? core.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return null != core ? core.getDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return null != core ? core.getBufferPercentage() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (null != core) {
            core.seekTo(position);
        }
    }

    @Override
    public int getPlayerState() {
        // Returns 0 when there is no core, the same value setState treats as idle.
        return null == core ? 0 : core.getPlayerState();
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        if (null != core) {
            core.setSurfaceSize(width, height);
        }
    }

    @Override
    public void setVideoLayout(int width, int height, boolean animate) {
        if (null != core) {
            core.setVideoLayout(width, height, animate);
        }
    }

    @Override
    public boolean isViewReleased() {
        return null == core || null == core.getVideoView();
    }

    @Override
    public void invalidate() {
        if (null != core) {
            core.invalidate();
        }
    }

    @Override
    public void addPlayerControllerListener(PlayerControllerListener listener) {
        // The list is created lazily. A listener already present is not added again, so each one
        // gets one call per event.
        if (null == listeners) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removePlayerControllerListener(PlayerControllerListener listener) {
        if (null != listeners && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean isSurfaceReady() {
        return null != core && core.isSurfaceReady();
    }

    @Override
    public Object invoke(String name, Object... args) {
        // Returns null without a core, so callers cannot tell a missing core from a null result.
        return null != core ? core.invoke(name, args) : null;
    }

    @Override
    public <T> T getValue(String key, T defaultValue) {
        // Falls back to defaultValue when there is no core.
        return null != core ? core.getValue(key, defaultValue) : defaultValue;
    }

    @Override
    public void attachDanmaku(ViewGroup parent, boolean show, int index) {
        if (null != danmaku) {
            // With a live video view, the overlay is attached together with that view. Otherwise
            // it attaches to the parent alone, and onViewAttached hands it the view once the core
            // attaches one.
            if (null != core && null != core.getVideoView()) {
                danmaku.attach(parent, core.getVideoView().getView(), show, index);
            } else {
                danmaku.attach(parent, show, index);
            }
        }
    }

    @Override
    public void seekDanmaku(long position) {
        if (null != danmaku) {
            danmaku.seekTo(position);
        }
    }

    @Override
    public void showDanmaku() {
        if (null != danmaku) {
            danmaku.show();
        }
    }

    @Override
    public void hideDanmaku() {
        if (null != danmaku) {
            danmaku.hide();
        }
    }

    @Override
    public void resumeDanmaku() {
        if (null != danmaku) {
            danmaku.start();
        }
    }

    @Override
    public void pauseDanmaku() {
        if (null != danmaku) {
            danmaku.pause();
        }
    }

    @Override
    public void syncDanmaku(long position, long time) {
        if (null != danmaku) {
            danmaku.sync(position, time);
        }
    }

    @Override
    public boolean isDanmakuShown() {
        return null != danmaku && danmaku.isShown();
    }

    @Override
    public void clearDanmaku() {
        if (null != danmaku) {
            danmaku.clear();
        }
    }

    @Override
    public void refreshDanmaku() {
        if (null != danmaku) {
            danmaku.refresh();
        }
    }

    @Override
    public boolean isDanmakuPaused() {
        return null != danmaku && danmaku.isPaused();
    }

    @Override
    public DanmakuInfo getDanmakuDocument() {
        return null != danmaku ? danmaku.getDanmakuInfo() : null;
    }

    @Override
    public void setDanmakuVisibility(boolean visible, int index) {
        if (null != danmaku) {
            danmaku.setEnabled(visible, index);
        }
    }

    @Override
    public void addDanmakuComment(Danmaku comment) {
        if (null != danmaku) {
            danmaku.addDanmaku(comment);
        }
    }

    @Override
    public void setDanmakuCommentFilter(CommentFilter filter) {
        if (null != danmaku) {
            danmaku.setCommentFilter(filter);
        }
    }

    @Override
    public void setDanmakuEnabled(boolean enabled) {
        if (null != danmaku) {
            // Same as setDanmakuVisibility(enabled, 0).
            danmaku.setEnabled(enabled, 0);
        }
    }

    @Override
    public void setDanmakuMargins(int left, int top, int right, int bottom) {
        if (null != danmaku) {
            danmaku.setMargins(left, top, right, bottom);
        }
    }

    @Override
    public <T> void setDanmakuOption(IDanmakuPlayer.DanmakuOptionName name, T... values) {
        if (null != danmaku) {
            danmaku.setOption(name, values);
        }
    }

    @Override
    public boolean isMediaItemReady() {
        // No null check here: this method needs initCore to have run first, as do setMediaItem and
        // getMediaItem.
        return core.isMediaItemReady();
    }

    @Override
    public void setMediaItem(IjkMediaPlayerItem item) {
        core.setMediaItem(item);
    }

    @Override
    public IjkMediaPlayerItem getMediaItem() {
        return core.getMediaItem();
    }

    /** Starts the video; with playWhenReady it starts as soon as it is prepared. */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Marks the player started whether playWhenReady is true or false.
        started = true;
        if (null != core) {
            core.setPlayWhenReady(playWhenReady);
        }
    }

    /** The adapters' state: idle (0) clears the start and buffering flags, 4 is completion. */
    @Override
    public void setState(int state) {
        this.state = state;
        // Idle clears started and buffering through reset. completed is then recomputed on every
        // call, so setState(4) sets it and setState(3) clears it.
        if (state == 0) {
            reset();
        }
        completed = state == 4;
    }

    @Override
    public int getState() {
        return state;
    }

    /** The host came back: the video view draws again. */
    @Override
    public void onHostStart() {
        invalidate();
    }

    /** Set by setBackgroundPlayEnabled: the core outlives its host's view. */
    @Override
    public boolean isBackgroundPlaying() {
        return backgroundPlayEnabled;
    }

    @Override
    public void resumeFromBackground() {
        inBackground = false;
        // Clears the background flag before resume, which restarts both video and overlay and
        // sends event 233.
        resume();
    }

    @Override
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    @Override
    public boolean isInBackground() {
        return inBackground;
    }

    @Override
    public void setBackgroundPlayEnabled(boolean enabled) {
        this.backgroundPlayEnabled = enabled;
    }

    @Override
    public void startBackgroundPlay() {
        // Example: enabled, core present, not completed and video paused leads to core.resume().
        // The overlay is not restarted here; stopBackgroundPlay does that later.
        if (backgroundPlayEnabled && null != core && !isCompleted() && !isPlaying()) {
            core.resume();
        }
    }

    /** The danmaku layer, paused while the service held the player, runs again. */
    @Override
    public void stopBackgroundPlay() {
        // Runs only when the overlay is paused but the video plays, so an overlay paused together
        // with the video stays paused.
        if (isDanmakuPaused() && isPlaying()) {
            resumeDanmaku();
        }
    }

    @Override
    public boolean isServiceKeptAlive() {
        // True only while the player is in the background and background play is enabled.
        return inBackground && backgroundPlayEnabled;
    }

    /** Only the sound is heard while the service holds the player. */
    @Override
    public void onBackgroundServiceBound() {
        pauseDanmaku();
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public void resetSlots() {
        // Releases the core but keeps the overlay, the flags and the listeners.
        if (null != core) {
            core.release();
        }
    }

    @Override
    public void reload() {
        // Releases the core, then gives it back its own current media item so it can load again.
        if (null != core) {
            core.release();
            core.setMediaItem(core.getMediaItem());
        }
    }

    @Override
    public int getPlayerType() {
        return playerType;
    }

    /** A locked core is held by another page, which handles its errors. */
    @Override
    public boolean isFallbackEnabled() {
        return !locked;
    }

    @Override
    public boolean isLongPressEnabled() {
        // Long press follows the core's prepared state, and is false without a core.
        return isPrepared();
    }

    @Override
    public boolean isResizeBlocked() {
        return null == getView();
    }

    @Override
    public boolean isStopped() {
        // Stopped means either no overlay or one that does not report itself prepared. loadDanmaku
        // is the method here that prepares it.
        return null == danmaku || !danmaku.isPrepared();
    }

    @Override
    public void onScreenModeChanged(boolean portrait, int screenWidth) {
        // Only the overlay reacts to a screen mode change, and portrait and screenWidth are not
        // passed to it.
        if (null != danmaku) {
            danmaku.refresh();
        }
    }

    @Override
    public void loadDanmaku(long cid) {
        if (null != danmaku) {
            // Prepares the overlay and then starts it, so it runs straight after loading.
            danmaku.prepare();
            danmaku.start();
        }
    }

    @Override
    public void appendDanmaku(StyledText text) {
        // A null text or null styledText adds nothing.
        if (null == text || null == text.styledText) {
            return;
        }
        // Builds a type 1 comment from the factory. Text that fails to parse is dropped silently
        // instead of raising an error.
        Danmaku item = DanmakuFactory.createByType(1);
        try {
            item.setText(text.styledText.toString());
        } catch (CommentParseException e) {
            return;
        }
        addDanmakuComment(item);
    }

    /** A locked player is kept by whoever locked it, past the view that shows it. */
    @Override
    public boolean isSharedPlayer() {
        return locked;
    }

    /**
     * Calls listeners in the order they were added. A listener must not add or remove listeners
     * inside onPlayerEvent, since the for-each over an ArrayList would then throw
     * ConcurrentModificationException.
     */
    private void dispatchEvent(int event, Object... args) {
        if (null != listeners && !listeners.isEmpty()) {
            for (PlayerControllerListener listener : listeners) {
                listener.onPlayerEvent(event, args);
            }
        }
    }

    //***************************
    private class DanmakuCallback implements DanmakuTimer {

        @Override
        public void reset() {
        }

        @Override
        public long getCurrentTime() {
            // -1 means no usable time: either the view is released or the core reports a negative
            // position. Example: a position of 1500 returns 1500, while no video view returns -1.
            long position = -1L;
            if (!DanmakuPlayer.this.isViewReleased()) {
                int current = DanmakuPlayer.this.getCurrentPosition();
                if (current >= 0) {
                    position = current;
                }
            }
            return position;
        }

        @Override
        public boolean isRunning() {
            // Running only while a video view exists and the core plays, so the overlay sees a
            // paused or detached video as stopped.
            return null != DanmakuPlayer.this.getView() && DanmakuPlayer.this.isPlaying();
        }
    }

}
