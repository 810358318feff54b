package app.player;

import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.playercore.videoview.AspectRatio;
import com.bilibili.norraria.playercore.videoview.IVideoView;
import com.bilibili.norraria.playercore.videoview.PlayerFactory;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.CommentFilter;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.danmaku.comment.StyledText;

/**
 * A player core with a danmaku layer, as the player adapters hold it (DanmakuPlayer is the one the
 * player delegates build). Player events: 233 started, 234 paused, 235 released.
 */
public interface PlayerContext {

    DanmakuContext2 getDanmakuEngine();

    void release();

    void pauseDanmakuLayer();

    void attachToView(ViewGroup parent);

    void setLocked(boolean locked);

    boolean isLocked();

    void start();

    void hide(boolean clearScreen);

    void reset();

    boolean isStarted();

    void startBuffering();

    boolean isBuffering();

    PlayerState2 getRenderState();

    void setRenderState(PlayerState2 params);

    @Deprecated
    void setPlayerProvider(PlayerFactory provider);

    View getView();

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setRenderListener(IVideoView.ProxyMarker listener);

    void setViewListener(IVideoView.EventListener listener);

    void setSurfaceListener(IVideoView.AttachListener listener);

    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);

    void pause();

    void pauseVideo();

    void resume();

    void resumeVideo();

    boolean isPlaying();

    boolean isPrepared();

    boolean isCompleted();

    void setMute(boolean mute);

    boolean isAttachedTo(ViewGroup parent);

    void setVideoSize(int width, int height);

    void setAspectRatio(AspectRatio ratio);

    void setVolume(float left, float right);

    void setDisplayOptions(IVideoView.VideoSizeListener options);

    boolean isSeekable();

    VideoInfo getVideoInfo();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    void seekTo(int position);

    int getPlayerState();

    void setSurfaceSize(int width, int height);

    void setVideoLayout(int width, int height, boolean animate);

    boolean isViewReleased();

    void invalidate();

    void addPlayerControllerListener(PlayerControllerListener listener);

    void removePlayerControllerListener(PlayerControllerListener listener);

    boolean isSurfaceReady();

    Object invoke(String name, Object... args);

    <T> T getValue(String key, T defaultValue);

    void attachDanmaku(ViewGroup parent, boolean show, int index);

    void seekDanmaku(long position);

    void showDanmaku();

    void hideDanmaku();

    void resumeDanmaku();

    void pauseDanmaku();

    void syncDanmaku(long position, long time);

    boolean isDanmakuShown();

    void clearDanmaku();

    void refreshDanmaku();

    boolean isDanmakuPaused();

    DanmakuInfo getDanmakuDocument();

    void setDanmakuVisibility(boolean visible, int index);

    void addDanmakuComment(Danmaku comment);

    void setDanmakuCommentFilter(CommentFilter filter);

    void setDanmakuEnabled(boolean enabled);

    void setDanmakuMargins(int left, int top, int right, int bottom);

    <T> void setDanmakuOption(IDanmakuPlayer.DanmakuOptionName name, T... values);

    boolean isMediaItemReady();

    void setMediaItem(IjkMediaPlayerItem item);

    IjkMediaPlayerItem getMediaItem();

    /** Opens the resolved media: at once (false) or as soon as the core is ready (true). */
    void setPlayWhenReady(boolean playWhenReady);

    /** The adapters' playback state (0 idle ... 3 playing, 4 completed). */
    void setState(int state);

    int getState();

    /** The host screen started again. */
    void onHostStart();

    /** Keeps playing while the host is in the background; such a core outlives its view. */
    boolean isBackgroundPlaying();

    /** Held by another page too; such a core outlives its view. */
    boolean isSharedPlayer();

    /** Back from the background: playing goes on in the view again. */
    void resumeFromBackground();

    /** The host went to the background (its view is gone) or came back. */
    void setInBackground(boolean inBackground);

    boolean isInBackground();

    /** Lets the core play on while the host is in the background (isBackgroundPlaying reads it). */
    void setBackgroundPlayEnabled(boolean enabled);

    /** The host left: with background play on the video keeps playing without its view. */
    void startBackgroundPlay();

    /** The host is back or the background session ended. */
    void stopBackgroundPlay();

    /** The background music service is to outlive the host. */
    boolean isServiceKeptAlive();

    /** The background music service took the player. */
    void onBackgroundServiceBound();

    /** Playing outside the normal flow: the next resolve is skipped. */
    boolean isBusy();

    void setBusy(boolean busy);

    /** Drops the media player so that the next start builds one from the render state. */
    void resetSlots();

    /** Opens the current media again, with the render state as it is now. */
    void reload();

    /** The core type the player was built with. */
    int getPlayerType();

    /** An error may fall back to the next codec. */
    boolean isFallbackEnabled();

    boolean isLongPressEnabled();

    /** No video view to resize. */
    boolean isResizeBlocked();

    /** The danmaku layer is not running. */
    boolean isStopped();

    /** The screen turned: the danmaku layer lays its lines out again for the new width. */
    void onScreenModeChanged(boolean portrait, int screenWidth);

    /** Opens the danmaku layer for the video cid; live danmaku then arrive one by one. */
    void loadDanmaku(long cid);

    /** Adds a danmaku drawn from styled text (gift images inside). */
    void appendDanmaku(StyledText text);

    interface PlayerControllerListener {
        void onPlayerEvent(int event, Object... args);
    }
}
