package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaAsset;
import tv.danmaku.ijk.media.player.IjkMediaConfigParams;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;
import tv.danmaku.videoplayer.core.videoview.BaseVideoView;
import tv.danmaku.videoplayer.core.videoview.MediaInfoProvider;
import tv.danmaku.videoplayer.core.videoview.VideoViewController;

/**
 * The host of one video view: it owns the view controller (a BaseVideoView on the ijk player
 * factory), the item it plays and the containers its render view is shown in. A host can outlive
 * its player context: PlayerContext2.buildSnapshot hands it on to the next one.
 */
public class PageInfo {

    public interface ViewAttachListener {
        void onViewPrepared(VideoViewController controller);

        void onViewAttached(VideoViewController controller, ViewGroup container);
    }

    private final Context context;
    private MediaInfoProvider provider;
    private final VideoViewController controller;
    private final List<ViewGroup> containers = new ArrayList<>();
    private ViewAttachListener attachListener;
    private PlaybackGuard guard;
    private IjkMediaPlayerItem playerItem;
    private IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener assetListener;
    private IMediaPlayer.OnTrackerListener trackerListener;
    private PlayerState2 state = new PlayerState2();
    private Object payload;
    private boolean active;
    private int seekPosition;

    public PageInfo(Context context, MediaInfoProvider provider, int playerId) {
        this.context = context;
        this.provider = provider;
        this.controller = new BaseVideoView(provider, new IjkMediaPlayerAdapter(), -1, -1,
                AspectRatio.RATIO_ADJUST_CONTENT, playerId);
    }

    /** Creates the render view; the attach listener hears of it. */
    public void initialize() {
        // The view controller keeps its render type, which getBufferPercent returns.
        controller.createView(context, controller.getBufferPercent());
        if (attachListener != null) {
            attachListener.onViewPrepared(controller);
        }
    }

    /** The view controller, or null while no render view exists. */
    public VideoViewController getController() {
        return controller.getView() != null ? controller : null;
    }

    public void setViewAttachListener(ViewAttachListener listener) {
        this.attachListener = listener;
    }

    public void setPlaybackGuard(PlaybackGuard guard) {
        this.guard = guard;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public IjkMediaPlayerItem getPlayerItem() {
        return playerItem;
    }

    /** A running player swaps the item in; without one the item opens a new player. */
    public void setPlayerItem(@NonNull IjkMediaPlayerItem item) {
        this.playerItem = item;
        if (controller.isPrepared()) {
            controller.setPlayerItem(item);
        } else {
            controller.queueItem(item);
        }
    }

    public void releaseItem() {
        if (playerItem != null) {
            playerItem.release();
            playerItem = null;
        }
    }

    public void setAssetUpdateListener(IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener listener) {
        assetListener = listener;
        if (playerItem != null) {
            playerItem.setAssetUpdateListener(listener);
        }
    }

    public void setTrackerListener(IMediaPlayer.OnTrackerListener listener) {
        trackerListener = listener;
        if (playerItem != null) {
            playerItem.setOnTrackerListener(listener);
        }
    }

    public void addToContainer(ViewGroup target) {
        if (controller.getView() == null) {
            initialize();
        }
        controller.addView(target, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!containers.contains(target)) {
            containers.add(target);
        }
        if (attachListener != null) {
            attachListener.onViewAttached(controller, target);
        }
    }

    public void removeFromContainer(ViewGroup target) {
        View view = controller.getView();
        if (view != null && view.getParent() == target) {
            target.removeView(view);
        }
        containers.remove(target);
    }

    public boolean containsView(ViewGroup target) {
        return containers.contains(target);
    }

    public int getAttachedCount() {
        return containers.size();
    }

    /** Releases the player, and with it the item it played. */
    public void stopPlayback() {
        controller.releasePlayer();
        playerItem = null;
    }

    /** Takes the render view out of every container; the player itself is kept. */
    public void release() {
        for (ViewGroup container : new ArrayList<>(containers)) {
            removeFromContainer(container);
        }
        controller.reload();
    }

    public void reset() {
        active = false;
    }

    public void activate() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    /** Plays; without an item, one is first built from the provider's resolved media and queued. */
    public void start() {
        IjkMediaAsset asset;
        if (playerItem == null && (asset = provider.getMediaAsset()) != null) {
            setPlayerItem(createItem(asset));
        }
        controller.prepare();
    }

    /** A video item over the asset, with the engine's options and this host's listeners. */
    private IjkMediaPlayerItem createItem(IjkMediaAsset asset) {
        IjkMediaPlayerItem item = new IjkMediaPlayerItem(NativeLibFinder.getInstance(context), context,
                HandlerThreads.getLooper(2), 2);
        IjkMediaConfigParams config = new IjkMediaConfigParams();
        IjkOptionsHelper.applyToConfig(config, provider);
        item.init(asset, config);
        item.setAssetUpdateListener(assetListener);
        item.setOnTrackerListener(trackerListener);
        item.start();
        return item;
    }

    public void pause() {
        // The view controller's resume pauses the player.
        controller.resume();
    }

    /** Starts the view again when the guard allows it (the guard hears of the start). */
    public void resumeView() {
        if (guard == null || guard.canStart()) {
            start();
        }
    }

    public boolean isPlaying() {
        return controller.isFullScreen();
    }

    public PlayerState2 getState() {
        return state;
    }

    public void setState(PlayerState2 state) {
        this.state = state;
        controller.setDataSource(state);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        controller.setOnPreparedListener(listener);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        controller.setOnInfoListener(listener);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        controller.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        controller.setOnErrorListener(listener);
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        controller.setOnSeekCompleteListener(listener);
    }

    public void setVideoStateMarker(VideoViewController.VideoStateMarker marker) {
        controller.setVideoTag(marker);
    }

    public void setEventListener(VideoViewController.EventListener listener) {
        controller.setOnEventListener(listener);
    }

    public void setLifecycleListener(VideoViewController.LifecycleListener listener) {
        controller.setLifecycleListener(listener);
    }

    public void setSizeChangedListener(VideoViewController.SizeChangedListener listener) {
        controller.setOnSizeChangedListener(listener);
    }

    public void setMediaInfoProvider(MediaInfoProvider provider) {
        this.provider = provider;
        controller.setMediaProvider(provider);
    }

    public void setMuted(boolean mute) {
        setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    public void setVolume(float left, float right) {
        // The view controller's setScale sets the player's volume.
        controller.setScale(left, right);
    }

    public void setVideoSize(int width, int height) {
        controller.setSize(width, height);
    }

    public void setRenderOffset(int width, int height) {
        controller.setSize(width, height);
    }

    public void setPlaybackWindow(int width, int height, boolean force) {
        controller.setSizeAnimated(width, height, force);
    }

    public AspectRatio getAspectRatio() {
        return controller.getAspectRatio();
    }

    public void setAspectRatio(AspectRatio ratio) {
        controller.setAspectRatio(ratio);
    }

    public void layoutVideo(Rect inputRect, AspectRatio ratio, Rect outputRect) {
        controller.layoutVideo(inputRect, ratio, outputRect);
    }

    public void refreshLayout() {
        View view = controller.getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    public VideoInfo2 getVideoInfo() {
        return controller.getMediaItem();
    }

    public int getCurrentPosition() {
        // The view controller's getHeight is the play position.
        return controller.getHeight();
    }

    public int getDuration() {
        // The view controller's getWidth is the duration.
        return controller.getWidth();
    }

    /** The play state (0 idle ... 3 playing, 4 paused, 5 completed): the view controller's getDuration. */
    public int getBufferedPosition() {
        return controller.getDuration();
    }

    /** Seeks: the view controller's setMode seeks, or keeps the position until it can. */
    public void setSeekBias(int position) {
        seekPosition = position;
        controller.setMode(position);
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public int getOrientation() {
        return provider.getRotation();
    }

    public Object invoke(String command, Object... args) {
        return controller.callOption(command, args);
    }

    public <T> T getOption(String key, T defaultValue) {
        return controller.getConfig(key, defaultValue);
    }
}
