package app.player;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;
import tv.danmaku.videoplayer.core.videoview.MediaInfoProvider;
import tv.danmaku.videoplayer.core.videoview.VideoViewController;

/**
 * A video player with a danmaku layer: the video view host (PageInfo) and the danmaku controller
 * (DanmakuContext2) driven together. PlayerController2 is the implementation PlayerContext2 uses.
 */
public interface DanmakuVideoPlayer {

    IjkMediaPlayerItem getPlayerItem();
    void setPlayerItem(@NonNull IjkMediaPlayerItem item);
    void releaseItem();
    void setAssetUpdateListener(IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener listener);
    void setTrackerListener(IMediaPlayer.OnTrackerListener listener);
    void stopPlayback();
    void releaseDanmaku();
    void addToContainer(ViewGroup target);
    void removeFromContainer(ViewGroup target);
    void setSuspended(boolean suspended);
    boolean isSuspended();
    void startDanmaku();
    void stopDanmaku();
    boolean isRunning();
    void markFinished();
    boolean isFinished();
    void resumeView();
    PlayerState2 getViewState();
    void setScreenState(PlayerState2 state);
    View getRenderView();
    void setPreparedCallback(IMediaPlayer.OnPreparedListener listener);
    void setInfoCallback(IMediaPlayer.OnInfoListener listener);
    void setCompletionCallback(IMediaPlayer.OnCompletionListener listener);
    void setErrorCallback(IMediaPlayer.OnErrorListener listener);
    void setVideoStateMarker(VideoViewController.VideoStateMarker marker);
    void setViewEventListener(VideoViewController.EventListener listener);
    void setViewLifecycleListener(VideoViewController.LifecycleListener listener);
    void setSeekCallback(IMediaPlayer.OnSeekCompleteListener listener);
    void setPlaybackGuard(PlaybackGuard guard);
    void pausePlayback();
    void resumePlayback();
    boolean isVideoPlaying();
    boolean isEnded();
    void setMuted(boolean mute);
    boolean containsView(ViewGroup target);
    void setVideoSize(int width, int height);
    AspectRatio getAspectRatio();
    void setAspectRatio(AspectRatio ratio);
    void setVolumeLevels(float leftLevel, float rightLevel);
    void setRenderListener(VideoViewController.SizeChangedListener listener);
    boolean isControlsVisible();
    VideoInfo2 getVideoOptions();
    int getCurrentPositionMs();
    int getVideoDuration();
    int getBufferedPosition();
    void setSeekBias(int bias);
    int getSeekPosition();
    void setRenderOffset(int offsetX, int offsetY);
    void setPlaybackWindow(int left, int top, boolean linkToEdge);
    boolean isDetached();
    void refreshLayout();
    void layoutVideo(Rect inputRect, AspectRatio ratio, Rect outputRect);
    int getOrientation();
    void addListener(PlayerEventListener listener);
    void removeListener(PlayerEventListener listener);
    Object invokeCommand(String command, Object... args);
    <T> T invokeTyped(String command, T defaultValue);
    void attachDanmakuView(ViewGroup target, boolean shouldAttachToBackground, int backgroundGravity);
    void setDanmakuPosition(long position);
    void clearDanmaku();
    void prepareDanmaku();
    void startDanmakuTimer();
    void stopDanmakuTimer();
    void syncDanmaku(long position, long timestamp);
    boolean isDanmakuPrepared();
    void showDanmakuLayer();
    void hideDanmakuLayer();
    boolean isDanmakuShown();
    DanmakuInfo getDanmakuConfig();
    void resetDanmaku();
    void setDanmakuEnabled(boolean enabled, int releaseStrategy);
    void addDanmaku(Danmaku danmaku);
    <T> void setDanmakuOption(IDanmakuPlayer.DanmakuOptionName name, T... values);
    List<Danmaku> getDanmakuList();
    void setDanmakuList(List<Danmaku> danmakuList);
    DanmakuContext2 getDanmakuController();
    PageInfo getVideoViewHost();
    void reconfigure(@NonNull MediaInfoProvider provider, @NonNull IDanmakuParams paramsProvider);

    /** Player events: 233 started, 234 paused, 235 stopped. */
    interface PlayerEventListener {
        void onPlayerEvent(int event, Object... data);
    }
}
