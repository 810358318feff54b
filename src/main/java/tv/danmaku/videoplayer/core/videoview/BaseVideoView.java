/*
 * Manages one media player for a VideoViewController caller: it builds a render view through the
 * supplied PlayerFactory, opens the current IjkMediaPlayerItem on a new player wrapped as an
 * ExtendedMediaPlayer, and tracks a state code in playState beside the caller-requested state in
 * preparedTarget. Player callbacks (prepared, size change, completion, error, buffering) update
 * the cached video size, position and state, then forward to the listeners the caller registered.
 * Aspect-ratio and size changes flow through getAspectRatioValue, measureAspectSize and
 * applyAspectRatio into the render view, and a layout listener on the host container re-runs that
 * path whenever the container resizes. When MediaCenter's callback releases the player, the view
 * is torn down and releasedByOthers is set, so a later prepare or setPlayerItem rebuilds the view
 * and reopens. Callbacks that arrive off the main looper are reposted through HandlerFactory
 * before they touch state.
 */
package tv.danmaku.videoplayer.core.videoview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.player.ExtendedMediaPlayer;
import app.player.PlayerFactory3;
import app.player.HandlerFactory;
import app.player.MediaCenter;
import app.player.MediaPlayerCallback;
import app.player.PlayerState2;
import tv.danmaku.videoplayer.core.videoview.PlayerFactory;
import app.player.PlayerReleaseNotifier;
import app.player.ProxyUnwrapper;
import app.player.SurfaceTextureMediaPlayer;
import app.player.VideoInfo2;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;
import tv.danmaku.videoplayer.core.android.utils.PhoneBrand;

/**
 * Most state is plain fields shared between public calls and the anonymous listener objects below,
 * so the order in which callbacks fire decides what each getter returns.
 */
public class BaseVideoView implements VideoViewController {
    private static final String TAG = "BaseVideoView";

    /**
     * Created lazily by createView and set back to null by reload; while null, no surface is
     * attached and every layout push is skipped.
     */
    private RenderView renderView = null;

    /**
     * Application context captured by the first createView; openVideo and attachRenderView reuse
     * it, so createView has to run before either of them builds anything.
     */
    private Context appContext = null;
    // -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed
    private int playState = 0;
    // the state requested by the caller, same values as playState
    private int preparedTarget = 0;
    /**
     * Receives numeric event codes (65568 to 65573) at fixed points of the player lifecycle; every
     * call site checks for null first, so it is optional.
     */
    private VideoViewController.EventListener playerStatusCallback;
    /**
     * releaseMediaPlayer puts this same default back each time a player is released.
     */
    private AspectRatio aspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;
    /**
     * Replaced by setDataSource; its retries, isStarted, isPrepared and state values choose
     * branches in openVideo, attachRenderView, updateRenderOffset and isFullScreen.
     */
    private PlayerState2 playerConfig = new PlayerState2();
    /**
     * Render mode remembered from createView; modes 2 and 3 make openVideo wrap the player in a
     * SurfaceTextureMediaPlayer, and getBufferPercent returns this value.
     */
    private int renderType = 2;
    /**
     * Stays -1 until setSize or a container layout change; getViewSize uses the pair only when
     * both values are positive.
     */
    private int windowWidth = -1;
    private int windowHeight = -1;
    /**
     * Set by the MediaCenter release callback; prepare and setPlayerItem read it to rebuild the
     * view and reopen instead of driving a player that is gone.
     */
    private boolean releasedByOthers = false;
    /**
     * True only from onPrepared until the next openVideo, setPlayerItem or setMediaProvider;
     * getHeight reads the live position only while it is true.
     */
    private boolean prepared = false;
    /**
     * Reused output point for measureAspectSize, shared by applyAspectRatio and onLayoutChanged
     * instead of allocating on every pass.
     */
    private Point measuredSize = new Point();

    /**
     * Cached duration: 0 after a reset, -1 right after opening or outside a playback state,
     * otherwise fetched once by getWidth.
     */
    private long duration;
    /**
     * Last value from the buffering callback; getCurrentPosition returns it.
     */
    private int bufferPercent;
    /**
     * Parent given to addView; reload keeps this reference, so attachRenderView can later add a
     * fresh view back into it.
     */
    private ViewGroup container;
    private ExtendedMediaPlayer mediaPlayer;
    private MediaInfoProvider dataSource;
    /**
     * True for 300 ms after prepare starts from the paused state; during that window getHeight
     * returns the cached position instead of querying the player.
     */
    private boolean seeking;
    /**
     * Pending seek target. setMode leaves it set when the seek cannot run yet, releasePlayer and
     * the release callback store the last position here, and onPrepared and onRenderSizeChanged
     * apply it.
     */
    private int seekPosition;
    private long currentPosition;
    /**
     * Created once and reused for every delayed reset of the seeking flag.
     */
    private Runnable seekResetTask;
    /**
     * Set once applyAspectRatio has pushed a size; after that onPrepared only refreshes the sample
     * aspect ratio. Cleared by setPlayerItem.
     */
    private boolean layoutApplied = false;
    /**
     * Key under which this instance registers with PlayerReleaseNotifier; releasePlayer and the
     * release callback remove it again.
     */
    private int playerId;

    /**
     * Only stores its arguments; no view or player exists until createView and queueItem or
     * setPlayerItem are called.
     */
    public BaseVideoView(MediaInfoProvider provider, PlayerFactory playerFactory, int width,
                         int height, AspectRatio ratio, int id) {
        this.dataSource = provider;
        this.windowWidth = width;
        this.windowHeight = height;
        this.aspectRatio = ratio;
        this.playerFactory = playerFactory;
        this.playerId = id;
    }

    /**
     * Runs on the view's message queue after the delay in prepare, ending the window in which
     * getHeight ignores the player.
     */
    private Runnable createSeekResetTask() {
        return () -> seeking = false;
    }

    /**
     * Without a player the caller's default comes back unchanged, so callers cannot tell a missing
     * player from an unset option.
     */
    @Override
    public <T> T getConfig(String key, T defValue) {
        return mediaPlayer != null ? mediaPlayer.getOption(key, defValue) : defValue;
    }

    /**
     * Named calls go straight to the wrapped player; null comes back when no player exists.
     */
    @Override
    public Object callOption(String name, Object... args) {
        return mediaPlayer != null ? mediaPlayer.invoke(name, args) : null;
    }

    /**
     * Returns the existing view when one is already built; otherwise asks the factory for a render
     * view in the given mode, wires renderCallback and starts it. A null view from the factory is
     * reported as error 20233 through onErrorListener, which sets the error state.
     */
    @Override
    public View createView(Context context, int renderMode) {
        // Stored before the early return, so a later openVideo or attachRenderView uses the new
        // mode even when the view itself is reused.
        renderType = renderMode;
        if (renderView != null) {
            return renderView.getView();
        }

        appContext = context.getApplicationContext();
        if (renderView == null) {
            renderView = playerFactory.createRenderView(context, renderType);
            // Only modes 2 and 3 attach an existing player here; for other modes the player is
            // attached later by onRenderAttached and onLayoutChanged.
            if ((renderMode == 2 || renderMode == 3)
                && mediaPlayer != null) {
                renderView.attachMediaPlayer(mediaPlayer.getMediaPlayer());
            }
        }
        if (renderView == null) {
            onErrorListener.onError(null, 20233, 0);
            return null;
        }
        // The listener is registered before start() so surface and size events from the new view
        // reach renderCallback.
        renderView.setRenderEventListener(renderCallback);
        renderView.start();
        return renderView.getView();
    }

    @Override
    public View getView() {
        return renderView != null ? renderView.getView() : null;
    }


    /**
     * Swaps in a new item: a null item is ignored, the old item is stopped and released (event
     * 65573 with false), counters are reset, and the new item is either given to the live player
     * through "ReplaceIjkMediaItem" or, after an external release, opened on a rebuilt view and
     * player.
     */
    @Override
    public void setPlayerItem(IjkMediaPlayerItem item) {
        if (item == null) {
            BLog.i(TAG, "replace IjkMediaPlayerItem suspend，item is null");
            return;
        }
        // Must run before mediaItem is reassigned so the outgoing item, not the new one, is
        // stopped and released.
        stopPlayer(false);

        duration = 0;
        currentPosition = 0;
        bufferPercent = 0;
        prepared = false;
        this.layoutApplied = false;
        mediaItem = item;

        BLog.i(TAG, "replace IjkMediaPlayerItem");
        // After an external release there is no player and no view: attachRenderView needs a known
        // container, and openVideo creates a new player for the new item.
        if (releasedByOthers) {
            attachRenderView();
            openVideo();
            releasedByOthers = false;
        } else {
            // With no player the new item is kept in mediaItem but nothing is opened and playState
            // is left unchanged.
            if (mediaPlayer == null) {
                BLog.i(TAG, "replace IjkMediaPlayerItem suspend，player is null");
                return;
            }
            mediaPlayer.invoke("ReplaceIjkMediaItem", mediaItem);
        }
        // Preparing state, so isInPlaybackState stays false until onPrepared moves it to 2.
        playState = 1;
        if (renderView != null && renderView.getView() != null) {
            renderView.getView().requestLayout();
            renderView.getView().invalidate();
        }
    }

    /**
     * Unlike setPlayerItem this does not stop the previous item; openVideo releases any existing
     * player (without removing the view) and builds a new one for this item.
     */
    @Override
    public void queueItem(IjkMediaPlayerItem item) {
        mediaItem = item;
        BLog.i(TAG, "set IjkMediaPlayerItem to play media");
        currentPosition = 0;
        openVideo();
        if (renderView != null && renderView.getView() != null) {
            renderView.getView().requestLayout();
            renderView.getView().invalidate();
        }
    }

    /**
     * Current item; stopPlayer sets it to null, and openVideo returns at once while it is null.
     */
    private IjkMediaPlayerItem mediaItem;

    /**
     * Removes the item from the player and stops and releases it, but the player object stays and
     * playState is not changed; with no player nothing happens even if an item is set.
     */
    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.invoke("RemoveIjkMediaItem", mediaItem);
            stopPlayer(false);
        }
    }

    /**
     * Does nothing when no item is held, so repeated calls send event 65573 only once; the flag is
     * passed through to the listener unchanged.
     */
    public void stopPlayer(boolean stop) {
        if (mediaItem != null) {
            mediaItem.stop();
            mediaItem.release();
            mediaItem = null;

            if (playerStatusCallback != null) {
                playerStatusCallback.onEvent(65573, stop);
            }
        }
    }

    /**
     * Reports only that a player object exists, not that its prepared callback has fired.
     */
    @Override
    public boolean isPrepared() {
        return mediaPlayer != null;
    }

    /**
     * Opening sequence: notify the lifecycle listener, release any old player while keeping its
     * surface texture when possible, create and wrap a new player, attach listeners, hand it the
     * item, reattach the texture, attach the render view and mark the state as preparing.
     */
    private void openVideo() {
        PlayerState2 playerConfig;
        SurfaceTextureMediaPlayer.SurfaceTextureBinding surfaceTexture = null;
        IMediaPlayer internalPlayer = null;
        BLog.i(TAG, "Attempt to play media ");
        if (mediaItem == null) {
            return;
        }

        Context context = appContext;

        try {
            // The lifecycle listener gets onStop when the config shows one or more retries,
            // otherwise onStart, and onAttach in both cases.
            if (playbackListener != null) {
                if (this.playerConfig.retries >= 1) {
                    playbackListener.onStop(this.playerConfig);
                } else {
                    playbackListener.onStart(this.playerConfig);
                }
                playbackListener.onAttach();
            }

            if (mediaPlayer != null) {
                internalPlayer = mediaPlayer.getMediaPlayer();
            }
            playerConfig = getPlayerConfig();

            // The texture is taken from the old player only when the config is not started and
            // that player is a SurfaceTextureMediaPlayer, so the new wrapper can show frames on
            // the same texture.
            if (internalPlayer != null) {
                // keep the surface texture of the old player so it can be reused by the new one
                if (!playerConfig.isStarted() && internalPlayer instanceof SurfaceTextureMediaPlayer) {
                    surfaceTexture = ((SurfaceTextureMediaPlayer) internalPlayer)
                            .detachSurfaceTexture();
                }
                // Released without reset: the render view and preparedTarget survive, while
                // playState drops to 0 and the aspect ratio returns to its default.
                releaseMediaPlayer(false);
            }

            //init
            internalPlayer = createMediaPlayer(context, dataSource);
            // mediaPlayer is already null after the release above, so a factory failure leaves no
            // player and reports error 20234.
            if (internalPlayer == null) {
                onErrorListener.onError(null, 20234, 0);
                return;
            }
            if (playerStatusCallback != null) {
                playerStatusCallback.onEvent(65572);
            }
            // In texture modes a not-started player is wrapped so its surface texture can be
            // detached and reattached across player swaps; an existing wrapper is not wrapped
            // twice.
            if (renderType == 2 || renderType == 3) {
                if (!playerConfig.isStarted()
                        && !(internalPlayer instanceof SurfaceTextureMediaPlayer)) {
                    internalPlayer = new SurfaceTextureMediaPlayer(internalPlayer);
                }
            }
            // callOption now reaches the new player, which is why the definition listener is
            // registered right after this assignment.
            mediaPlayer = PlayerFactory3.create(internalPlayer);
            callOption("SetOnVideoDefnChangedListener", videoDefnListener);

            // Listeners are attached before the item is handed over, so prepared and size
            // callbacks for it reach this class.
            attachPlayerListeners();
            bufferPercent = 0;
            // -1 makes getWidth fetch the duration again once the new player reaches a playback
            // state.
            duration = -1;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            prepared = false;

            //next bind surface
            BLog.e(TAG, "ijk prepare");
            if (playerStatusCallback != null) {
                playerStatusCallback.onEvent(65569, internalPlayer);
            }

            mediaPlayer.invoke("SetIjkMediaItem", mediaItem);
            updateRenderOffset();
            // surfaceTexture is non-null only when the old player was a wrapper and the config is
            // not started; it goes back only onto a new wrapper.
            if (surfaceTexture != null && internalPlayer instanceof SurfaceTextureMediaPlayer) {
                ((SurfaceTextureMediaPlayer) internalPlayer).attachSurfaceTexture(surfaceTexture);
            }

            if (renderView != null) {
                renderView.attachMediaPlayer(mediaPlayer.getMediaPlayer());
                renderView.setKeepScreen(true);
            }

            playState = 1;
            BLog.i(TAG, "surface created");
        } catch (IllegalArgumentException ex) {
            BLog.w(TAG, "Unable to openVideo", ex);
            playState = -1;
            preparedTarget = -1;
            if (errorListener != null) {
                errorListener.onError(internalPlayer, 1, 0);
            }
        } catch (IllegalStateException ex) {
            BLog.w(TAG, "Unable to openVideo", ex);
            playState = -1;
            preparedTarget = -1;
            if (errorListener != null) {
                errorListener.onError(internalPlayer, 1, 0);
            }
        } catch (Exception ex) {
            BLog.e(TAG, ex);
        }
    }

    /**
     * The new config is read on the next openVideo and by createMediaPlayer; a running player is
     * not affected.
     */
    @Override
    public void setDataSource(PlayerState2 _playerConfig) {
        this.playerConfig = _playerConfig;
    }

    public PlayerState2 getPlayerConfig() {
        return playerConfig;
    }

    /**
     * Only the provider for the next createMediaPlayer and the cached counters change; the current
     * player keeps running while playState reports idle.
     */
    @Override
    public void setMediaProvider(MediaInfoProvider provider) {
        this.dataSource = provider;
        duration = 0;
        currentPosition = 0;
        bufferPercent = 0;
        prepared = false;
        playState = 0;
    }

    @Override
    public void setSize(int width, int height) {
        setSizeAnimated(width, height, false);
    }

    /**
     * Stores the new window size and recomputes layout only when a ratio has been applied at least
     * once before or force is set.
     */
    @Override
    public void setSizeAnimated(int width, int height, boolean force) {
        windowWidth = width;
        windowHeight = height;
        if (this.aspectRatio != null && (this.needSetAspectRatio || force)) {
            setAspectRatioInternal(this.aspectRatio, false);
        }
    }


    /**
     * Computes where the video sits inside windowSize and writes it into videoRect; a null ratio
     * falls back to the current one, and a null rect returns without change.
     */
    @Override
    public void layoutVideo(Rect windowSize, @Nullable AspectRatio aspectRatio, Rect videoRect) {
        if (windowSize == null || videoRect == null) {
            return;
        }

        if (aspectRatio == null) {
            aspectRatio = this.aspectRatio;
        }
        int windowWidth = windowSize.width();
        int windowHeight = windowSize.height();
        float windowRatio = windowWidth / (float) windowHeight;
        float imageRatio = getAspectRatioValue(aspectRatio, windowRatio);

        // Center crop fills the window and lets the image overflow; full screen stretches to the
        // window exactly.
        if (aspectRatio == AspectRatio.RATIO_CENTER_CROP
                || aspectRatio == AspectRatio.RATIO_FULL_SCREEN) {
            if (aspectRatio == AspectRatio.RATIO_CENTER_CROP) {
                // Example: window 1080x1920 (ratio 0.5625) and a 16:9 video (1.778) give
                // imageWidth = 1920 * 1.778 = 3413 and left = (1080 - 3413) / 2 = -1166, so the
                // picture extends past both sides.
                if (windowRatio <= imageRatio) {  // 长条
                    int imageWidth = (int) (windowHeight * imageRatio);

                    videoRect.top = windowSize.top;
                    videoRect.left = windowSize.left + (windowWidth - imageWidth) / 2;
                    videoRect.right = videoRect.left + imageWidth;
                    videoRect.bottom = videoRect.top + windowHeight;
                } else {
                    int imageHeight = (int) (windowWidth / imageRatio);

                    videoRect.left = windowSize.left;
                    videoRect.top = windowSize.top + (windowHeight - imageHeight) / 2;
                    videoRect.right = videoRect.left + windowWidth;
                    videoRect.bottom = videoRect.top + imageHeight;
                }
            } else {
                videoRect.set(windowSize);
            }
        } else {
            // Fit case. Example: window 1920x1080 (1.778) with 4:3 inside (1.333) takes the else
            // branch: width = 1080 * 1.333 = 1440, left = (1920 - 1440) / 2 = 240, a pillarboxed
            // frame.
            if (windowRatio <= imageRatio) { // 长条
                int targetHeightCandidate = (int) (windowWidth / imageRatio);

                videoRect.left = windowSize.left;
                videoRect.top = windowSize.top
                        + (windowHeight - targetHeightCandidate) / 2;
                videoRect.right = videoRect.left + windowWidth;
                videoRect.bottom = videoRect.top + targetHeightCandidate;
            } else {
                // 候选目标宽度
                int targetWidthCandidate = (int) (windowHeight * imageRatio);
                videoRect.left = windowSize.left
                        + (windowWidth - targetWidthCandidate) / 2;
                videoRect.top = windowSize.top;
                videoRect.right = videoRect.left + targetWidthCandidate;
                videoRect.bottom = videoRect.top + windowHeight;
            }
        }
    }

    /**
     * Becomes true on the first setAspectRatioInternal call and is never cleared, so from then on
     * every setSize re-applies the ratio.
     */
    private boolean needSetAspectRatio;

    /**
     * setAspectRatio passes true and skips an unchanged ratio; setSizeAnimated passes false so the
     * same ratio is recomputed for the new window size.
     */
    private void setAspectRatioInternal(AspectRatio ratio, boolean needSet) {
        if (needSet && this.aspectRatio == ratio) {
            return;
        }
        needSetAspectRatio = true;
        this.aspectRatio = ratio;
        applyAspectRatio();
    }

    /**
     * Turns the cached video size and the current window size into a target size on the render
     * view; it waits silently until a video size is known.
     */
    private void applyAspectRatio() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        Point windowSize = getViewSize();
        int windowWidth = windowSize.x;
        int windowHeight = windowSize.y;
        // Only a 0x0 window stops here, which is what getViewSize returns when neither a window
        // size nor a parent is available.
        if (windowWidth == 0 && windowHeight == 0) {
            return;
        }

        final float sourceRatio = windowWidth / (float) windowHeight;
        final float imageRatio = getAspectRatioValue(aspectRatio, sourceRatio);

        // The surface size is reset to the video size and passed on as the sample aspect ratio.
        surfaceWidth = videoWidth;
        surfaceHeight = videoHeight;

        // Example: 1280x720 video in a 1080x1920 window with adjust content gives sourceRatio
        // 0.5625 and imageRatio 1.778, so the target is 1080 wide and 1080 / 1.778 = 607 tall.
        measureAspectSize(aspectRatio, measuredSize, sourceRatio, imageRatio, windowWidth, windowHeight);
        int targetWidth = measuredSize.x;
        int targetHeight = measuredSize.y;
        if (renderView != null) {
            renderView.setVideoSize(targetWidth, targetHeight);
            renderView.setSampleAspectRatio(surfaceWidth, surfaceHeight);
        }

        this.layoutApplied = true;

        BLog.ifmt(TAG, "setAspectRatio() VIDEO: %dx%dx%f, Surface: %dx%d, LP: %dx%d, Window: %dx%dx%f",
                videoWidth, videoHeight, imageRatio,
                surfaceWidth, surfaceHeight,
                targetWidth, targetHeight,
                windowWidth, windowHeight, sourceRatio);

    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
        setAspectRatioInternal(ratio, true);
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    // 计算真实的 measure 值
    private void measureAspectSize(AspectRatio ratio, Point size,
                                   float windowRatio, float imageRatio,
                                   int windowWidth, int windowHeight) {
        // In fit mode the side on which the image is relatively larger matches the window and the
        // other side is derived; center crop swaps that so the image covers the window. Example:
        // window 1000x1000 (1.0), image ratio 2.0: fit gives 1000x500, crop gives 2000x1000.
        int targetWidth;
        int targetHeight;
        if (ratio != AspectRatio.RATIO_CENTER_CROP) {
            targetWidth = (windowRatio <= imageRatio) ? windowWidth : (int) (windowHeight * imageRatio);
            targetHeight = (windowRatio > imageRatio) ? windowHeight : (int) (windowWidth / imageRatio);
        } else {
            targetWidth = (windowRatio > imageRatio) ? windowWidth : (int) (windowHeight * imageRatio);
            targetHeight = (windowRatio <= imageRatio) ? windowHeight : (int) (windowWidth / imageRatio);
        }
        // The result goes into the caller's Point, which is the shared measuredSize in both
        // callers.
        size.set(targetWidth, targetHeight);
    }


    // 计算真实的 imageRatio
    private float getAspectRatioValue(AspectRatio ratio, float viewRatio) {
        // Fixed ratios return 4:3 or 16:9; adjust content and center crop use the cached video
        // size scaled by the sample aspect ratio; any other ratio, such as full screen, returns
        // the window ratio so the image matches the window.
        float ratioValue = viewRatio;
        switch (ratio) {
            case RATIO_4_3_INSIDE:
                ratioValue = 4 / 3f;
                break;
            case RATIO_16_9_INSIDE:
                ratioValue = 16 / 9f;
                break;
            case RATIO_ADJUST_CONTENT:
            case RATIO_CENTER_CROP:
                ratioValue = videoWidth / (float) videoHeight;
                // The sample ratio is applied only when both parts exceed 1. Example: 720x576 with
                // SAR 16:15 gives 1.25 * 16 / 15 = 1.333, while SAR 1:1 is skipped as a no-op.
                if (videoSarNum > 1 && videoSarDen > 1) {
                    ratioValue = ratioValue * videoSarNum / videoSarDen;
                }
                break;
        }
        return ratioValue;
    }
    /**
     * Updated only with positive values from the size-change and prepared callbacks, so they keep
     * the last known size across player swaps.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    /**
     * Set by applyAspectRatio to the video size and by onRenderSizeChanged to the surface size.
     */
    private int surfaceWidth;
    private int surfaceHeight;


    /**
     * Size source in order: the stored window size when both values are positive, then the
     * parent's layout params when both are positive, then the parent's current size; with no view
     * or parent the result stays 0x0.
     */
    @NonNull
    private Point getViewSize() {
        Point size = new Point();
        if (windowWidth > 0 && windowHeight > 0) {
            size.x = windowWidth;
            size.y = windowHeight;
        } else {
            View view = getView();
            ViewGroup parent = view != null
                    ? (ViewGroup) view.getParent()
                    : null;
            if (parent != null) {
                ViewGroup.LayoutParams params = parent.getLayoutParams();
                if (params != null && params.width > 0 && params.height > 0) {
                    size.x = params.width;
                    size.y = params.height;
                } else {
                    size.x = parent.getWidth();
                    size.y = parent.getHeight();
                }
            }
        }
        return size;
    }

    //------------player related----------
    private PlayerFactory playerFactory;
    /**
     * Each new player is registered with MediaCenter so releaseListener hears about external
     * release, and releaseListener's counterpart playerEventListener is registered under playerId
     * for release notifications.
     */
    private IMediaPlayer createMediaPlayer(Context context, MediaInfoProvider dataSource) {
        IMediaPlayer mediaPlayer = playerFactory
                .createPlayer(context, playerConfig, dataSource, renderView);
        MediaCenter.getInstance().register(mediaPlayer, releaseListener);
        PlayerReleaseNotifier.getInstance().addListener(playerId, playerEventListener);
        BLog.i("PlayerEvent", String.format(Locale.getDefault(),
                "register when create media player : %d", playerId));
        return mediaPlayer;
    }

    /**
     * Only acts when a player exists. The current position is saved first, because getHeight must
     * still read the live player; onPrepared then seeks back to it after a later open.
     */
    @Override
    public void releasePlayer() {
        if (mediaPlayer != null) {
            seekPosition = getHeight();
            // Reset release: the render view is also removed and preparedTarget returns to 0.
            releaseMediaPlayer(true);
            PlayerReleaseNotifier.getInstance().removeListener(playerId);
            // Passes true so the event listener can tell this stop from the one made by
            // setPlayerItem and pause.
            stopPlayer(true);
            mediaPlayer = null;
            playState = 0;
            preparedTarget = 0;
        }
    }

    /**
     * Info and seek-complete callbacks go straight to the caller's listeners, which may be null;
     * the others pass through this class first. Also called from addView so a moved view keeps the
     * wiring.
     */
    private void attachPlayerListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(onBufferingListener);

            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        }
    }

    /**
     * Event 65568 is sent even when no player exists. MediaCenter is given the unwrapped inner
     * player, the factory releases its resources, and a surface wrapper frees its surface; a reset
     * also removes the render view.
     */
    private void releaseMediaPlayer(final boolean reset) {
        if (renderView != null) {
            renderView.setKeepScreen(false);
        }
        if (playerStatusCallback != null) {
            playerStatusCallback.onEvent(65568);
        }

        ExtendedMediaPlayer extendedMediaPlayer = mediaPlayer;
        if (extendedMediaPlayer != null) {
            IMediaPlayer internalPlayer = extendedMediaPlayer.getMediaPlayer();
            IMediaPlayer player = internalPlayer;
            if (internalPlayer instanceof MediaPlayerProxy) {
                internalPlayer = ((MediaPlayerProxy) internalPlayer)
                        .getInternalMediaPlayer();
            }
            MediaCenter.getInstance().unregister(internalPlayer);
            playerFactory.release();
            // The check uses the outer player, because the surface wrapper sits outside any proxy.
            if (player instanceof SurfaceTextureMediaPlayer) {
                ((SurfaceTextureMediaPlayer) player).releaseSurface();
            }

            mediaPlayer = null;

            if (reset) {
                reload();
            }

            playState = 0;
            aspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;
            if (reset) {
                preparedTarget = 0;
            }
        }
    }

    /**
     * Forwards both values to the player's setVolume; without a player nothing happens.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(scaleX, scaleY);
        }
    }

    /**
     * Applies only on Meizu devices and only when the config reports prepared.
     */
    private void updateRenderOffset() {
        if (PhoneBrand.isMeizu() && playerConfig.isPrepared() && renderView != null) {
            renderView.setVideoLayout(0);
        }
    }

    /**
     * MediaCenter calls onCompletion2 for a player registered in createMediaPlayer; the handler
     * saves the position unless playback had completed, releases with reset, unregisters and sets
     * releasedByOthers. Off the main looper the same work is posted through HandlerFactory.
     */
    private MediaPlayerCallback releaseListener = new MediaPlayerCallback() {
        @Override
        public void onCompletion2(@NotNull final IMediaPlayer mp) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // isLoading is true only in state 5, so after completion the stored seek target is
                // not overwritten with the end position.
                if (mediaPlayer != null && !isLoading()) {
                    seekPosition = (int) mediaPlayer.getCurrentPosition();
                }
                releaseMediaPlayer(true);
                PlayerReleaseNotifier.getInstance().removeListener(playerId);
                releasedByOthers = true;
                BLog.i(TAG, "MediaPlayer is released by others.");
                BLog.i("PlayerEvent", String.format(Locale.getDefault(),
                        "unregister when player released : %d", playerId));
            } else {
                HandlerFactory.post(0, new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && !isLoading()) {
                            seekPosition = (int) mediaPlayer.getCurrentPosition();
                        }
                        releaseMediaPlayer(true);
                        PlayerReleaseNotifier.getInstance().removeListener(playerId);
                        releasedByOthers = true;
                        BLog.i(TAG, "MediaPlayer is released by others.");
                        BLog.i("PlayerEvent", String.format(Locale.getDefault(),
                                "unregister when player released : %d", playerId));
                    }
                });
            }
        }

        @Override
        public void onPrepared2(@NotNull final IMediaPlayer mp) {
        }

        @Override
        public void onStopped(@NotNull final IMediaPlayer mp) {
        }

        // While isFullScreen reports playing, this calls resume(), which pauses the player and
        // sets preparedTarget to 4.
        @Override
        public void onSeekComplete2(@NotNull final IMediaPlayer mp) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (isFullScreen()) {
                    resume();
                }
            } else {
                HandlerFactory.post(0, new Runnable() {
                    @Override
                    public void run() {
                        if (isFullScreen()) {
                            resume();
                        }
                    }
                });
            }
        }
    };

    /**
     * Forwards the notifier's before- and after-release hooks as event codes 65570 and 65571
     * together with the player.
     */
    private PlayerReleaseNotifier.ReleaseListener playerEventListener = new PlayerReleaseNotifier.ReleaseListener() {
        @Override
        public void onBeforeRelease(IMediaPlayer player) {
            if (playerStatusCallback != null) {
                playerStatusCallback.onEvent(65570, player);
            }
        }

        @Override
        public void onAfterRelease(IMediaPlayer player) {
            if (playerStatusCallback != null) {
                playerStatusCallback.onEvent(65571, player);
            }
        }
    };

    /**
     * Optional; told about open attempts in openVideo, about the prepared point, and about errors
     * with their codes.
     */
    private LifecycleListener playbackListener;

    private RenderEventListener renderCallback = new RenderEventListener() {
        @Override
        public void onSurfaceReady() {
            // A new surface resets a preparing or failed player to idle for both state fields; a
            // player that is prepared, playing, paused or completed keeps its state.
            if (!isInPlaybackState()) {
                playState = 0;
                preparedTarget = 0;
            }
        }

        // Measures the render view from the measure specs and the cached video size, writing the
        // result into videoSize.right and bottom. Before any video size is known the default sizes
        // from the specs are used.
        @Override
        public void onLayoutChanged(int widthSpec, int heightSpec, Rect videoSize) {
            final int vw = videoWidth;
            final int vh = videoHeight;

            int w = View.getDefaultSize(vw, widthSpec);
            int h = View.getDefaultSize(vh, heightSpec);
            if (vw > 0 && vh > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightSpec);

                float sourceRatio = widthSpecSize / (float) heightSpecSize;
                float imageRatio = getAspectRatioValue(aspectRatio, sourceRatio);

                // Both sides fixed: the spec size is used unless the image ratio differs. Example:
                // exact 1920x1080 with 4:3 inside gives imageRatio 1.333, so measureAspectSize
                // yields 1440x1080.
                if (widthSpecMode == View.MeasureSpec.EXACTLY
                        && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // the size is fixed
                    w = widthSpecSize;
                    h = heightSpecSize;

                    // sourceRatio is this same expression, so ratios that return the window ratio,
                    // such as full screen, never enter the adjustment.
                    if (imageRatio != widthSpecSize / (float) heightSpecSize) {
                        BLog.ifmt(TAG, "onMeasure(): image size incorrect %dx%d", w, h);
                        measureAspectSize(aspectRatio, measuredSize,
                                sourceRatio, imageRatio, widthSpecSize, heightSpecSize);
                        w = measuredSize.x;
                        h = measuredSize.y;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    w = widthSpecSize;
                    // Example: exact width 1080 and a 16:9 image give a height of 607, cut to the
                    // spec height only when it is an AT_MOST limit.
                    h = (int) (w / imageRatio);
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && h > heightSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        h = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    h = heightSpecSize;
                    w = (int) (h * imageRatio);
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && w > widthSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        w = widthSpecSize;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    w = vw;
                    // Neither side fixed: the native video size is used and shrunk first by
                    // height, then by width, keeping the image ratio each time.
                    h = vh;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && h > heightSpecSize) {
                        // too tall, decrease both width and height
                        h = heightSpecSize;
                        w = (int) (h * imageRatio);
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && w > widthSpecSize) {
                        // too wide, decrease both width and height
                        w = widthSpecSize;
                        h = (int) (w / imageRatio);
                    }
                }

                BLog.ifmt(TAG, "onMeasure(): Video: %dx%dx%2f, Window: %dx%dx%2f, Measured: %dx%d",
                        vw, vh, imageRatio, widthSpecSize, heightSpecSize, sourceRatio, w, h);
            }

            // Only right and bottom are written; the caller's left and top are left as they were.
            videoSize.right = w;
            videoSize.bottom = h;

            try {
                // A TextureVideoView gets the player attached again on each layout pass; a
                // SurfaceVideoView gets the measured size as its sample aspect ratio.
                if (mediaPlayer != null && renderView instanceof TextureVideoView) {
                    renderView.attachMediaPlayer(mediaPlayer.getMediaPlayer());
                }
                if (renderView instanceof SurfaceVideoView) {
                    renderView.setSampleAspectRatio(videoSize.right, videoSize.bottom);
                }
            } catch (IllegalStateException e) {
                BLog.w(TAG, e);
            }
        }

        @Override
        public void onRenderAttached(int type, Object holder) {
            BLog.i(TAG, "onDisplayTargetAvailable, type=" + type);
            // Attaches only when a player and a view both exist; if the player arrives later,
            // openVideo attaches it instead.
            if (mediaPlayer != null && renderView != null) {
                renderView.attachMediaPlayer(mediaPlayer.getMediaPlayer());
            }
        }

        @Override
        public void onRenderSizeChanged(int type, Object holder, int w, int h) {
            BLog.i(TAG, "onDisplayTargetSizeChanged, type=" + type + ", w=" + w + ", h=" + h);
            // A null holder is ignored entirely, leaving the surface size and any pending seek
            // untouched.
            if (holder != null) {
                surfaceWidth = w;
                surfaceHeight = h;

                if (mediaPlayer != null) {
                    try {

                        updateRenderOffset();
                        if (w > 0 && h > 0 && renderView != null) {
                            renderView.setSampleAspectRatio(w, h);
                        }
                    } catch (IllegalArgumentException e) {
                        BLog.e(TAG, "onBindDisplayTarget", e);
                    } catch (IllegalStateException e) {
                        BLog.e(TAG, "onBindDisplayTarget", e);
                    }
                }
                // 判断是否应该跳转到上次播放的位置
                boolean isValidState = preparedTarget == 3;
                // Playback resumes here only when the caller wants playing (preparedTarget 3) and
                // the surface matches the video size exactly; a scaled surface does not trigger
                // it.
                boolean hasValidSize = videoWidth == w && videoHeight == h;
                if (mediaPlayer != null && isValidState && hasValidSize) {
                    if (seekPosition != 0) {
                        // A pending seek is applied before starting; setMode clears it when the
                        // seek succeeds.
                        setMode(seekPosition);
                    }
                    prepare();
                }
            }
        }

        @Override
        public void onRenderDetached(int type, Object holder) {
            BLog.i(TAG, "onDisplayTargetDestroyed, type=" + type);
            if (renderView != null) {
                // Passes the wrapper object rather than the inner player, and passes null when no
                // player exists.
                renderView.detachMediaPlayer(mediaPlayer);
            }
        }
    };

    /**
     * The cached size comes from the player's getters, taking positive values only, while the size
     * listener receives the raw callback arguments.
     */
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer player, int width, int height,
                                       int sarNum, int sarDen) {
            int newWidth = player.getVideoWidth();
            int newHeight = player.getVideoHeight();
            int newSarNum = player.getVideoSarNum();
            int newSarDen = player.getVideoSarDen();

            if (newWidth > 0) {
                videoWidth = newWidth;
            }
            if (newHeight > 0) {
                videoHeight = newHeight;
            }
            if (newSarNum > 0) {
                videoSarNum = newSarNum;
            }
            if (newSarDen > 0) {
                videoSarDen = newSarDen;
            }

            BLog.ifmt(TAG, "onVideoSizeChanged(%dx%d, [SAR %d:%d]",
                    videoWidth, videoHeight, videoSarNum, videoSarDen);
            // Rotation and relayout are requested only once both cached dimensions are non-zero.
            if (renderView != null && videoWidth != 0 && videoHeight != 0) {
                renderView.setVideoRotation(videoWidth, videoHeight);
                if (renderView.getView() != null) {
                    renderView.getView().requestLayout();
                }
            }
            if (videoSizeListener != null) {
                videoSizeListener.onSizeChanged(width, height, sarNum, sarDen);
            }
        }
    };

    /**
     * Marks the player prepared, caches its video size, applies the layout, then runs the caller's
     * listener, any pending seek and, if the caller asked for pause, a pause.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            playState = 2;
            prepared = true;

            if (playbackListener != null) {
                playbackListener.onDetach();
            }

            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            int videoSarNum = mp.getVideoSarNum();
            int videoSarDen = mp.getVideoSarDen();

            if (videoWidth > 0) {
                BaseVideoView.this.videoWidth = videoWidth;
            }
            if (videoHeight > 0) {
                BaseVideoView.this.videoHeight = videoHeight;
            }
            if (videoSarNum > 0) {
                BaseVideoView.this.videoSarNum = videoSarNum;
            }
            if (videoSarDen > 0) {
                BaseVideoView.this.videoSarDen = videoSarDen;
            }

            // Uses the freshly read dimensions, so a zero size from the player skips layout even
            // if older cached values exist.
            if (renderView != null && videoWidth != 0 && videoHeight != 0) {
                // The full layout runs only the first time after a new item; later prepares only
                // refresh the sample aspect ratio so a caller-set layout is kept.
                if (!BaseVideoView.this.layoutApplied) {
                    applyAspectRatio();
                } else {
                    renderView.setSampleAspectRatio(videoWidth, videoHeight);
                }
                if (renderView.getView() != null) {
                    renderView.getView().requestLayout();
                }
            }

            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            // The seek runs after the caller's listener; seekPosition is cleared even if the seek
            // threw and was only logged.
            int seekToPosition = seekPosition;
            if (seekToPosition != 0) {
                setMode(seekToPosition);
                seekPosition = 0;
            }
            // A pause requested while preparing is honoured here: state 2 counts as playback
            // state, so resume() pauses and moves to state 4.
            if (preparedTarget == 4) {
                resume();
            }

        }
    };


    /**
     * Records the end position, moves both state fields to completed (5), releases the screen lock
     * and forwards; any exception is logged instead of propagating.
     */
    private IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            try {
                currentPosition = mp.getCurrentPosition();
                playState = 5;
                preparedTarget = 5;
                if (renderView != null) {
                    renderView.setKeepScreen(false);
                }

                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            } catch (Exception e) {
                BLog.e(TAG, e);
            }
        }
    };

    /**
     * Also called directly with a null player from createView, openVideo and prepare. It records
     * the position if possible, sets the error state, removes the render view, notifies the
     * lifecycle listener, and returns the caller's verdict while always informing the factory.
     */
    private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            if (mp != null) {
                currentPosition = mp.getCurrentPosition();
            }
            BLog.i(TAG, "Error: " + framework_err + "," + impl_err);
            playState = -1;
            preparedTarget = -1;
            IMediaPlayer iMediaPlayer = mp;
            if (iMediaPlayer instanceof MediaPlayerProxy) {
                iMediaPlayer = ((MediaPlayerProxy) iMediaPlayer)
                        .getInternalMediaPlayer();
            }
            reload();

            if (playbackListener != null) {
                playbackListener.onMediaLoaded(playerConfig, framework_err, impl_err);
            }

            /* If an error handler has been supplied, use it. */
            boolean handled = (errorListener != null
                && errorListener.onError(mp, framework_err, impl_err));
            // The factory is told with the unwrapped player whether or not the caller handled the
            // error.
            playerFactory.notifyError(iMediaPlayer, framework_err, impl_err);
            return handled;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener onBufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };

    /**
     * Caller callbacks, all optional; each one is checked for null before use.
     */
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Registered on the player in openVideo through "SetOnVideoDefnChangedListener", so it must be
     * set before opening to take effect.
     */
    private VideoStateMarker videoDefnListener;
    private SizeChangedListener videoSizeListener;

    /**
     * In a playback state this starts the player and activates it with MediaCenter; after an
     * external release it rebuilds the view and reopens. In every case it records playing as the
     * requested state, which onRenderSizeChanged later acts on.
     */
    @Override
    public void prepare() {
        if (isInPlaybackState()) {
            try {
                this.mediaPlayer.start();
                MediaCenter.getInstance().activate(
                        ProxyUnwrapper.unwrap(this.mediaPlayer.getMediaPlayer()));

                // resuming from pause: ignore the player position for a short while
                if (this.playState == 4) {
                    // Set only when starting from paused (state 4), so the position read just
                    // after resuming comes from the cache.
                    seeking = true;
                    View view = getView();
                    if (view != null) {
                        if (seekResetTask == null) {
                            seekResetTask = createSeekResetTask();
                        }
                        view.postDelayed(seekResetTask, 300);
                    } else {
                        seeking = false;
                    }
                }

                playState = 3;
            } catch (IllegalStateException e) {
                BLog.e(TAG, "start player error :" + e.getMessage());
                // A failed start goes through the shared error path with code 1.
                onErrorListener.onError(mediaPlayer.getMediaPlayer(), 1, 0);
            }
        } else if (releasedByOthers) {
            releasedByOthers = false;

            attachRenderView();

            if (mediaItem != null) {
                // The item is reset before reopening because openVideo hands it to a new player.
                mediaItem.reset();
            }

            //when resuming from other bussiness,need to prepare
            if (renderView != null && renderView.getView() != null) {
                openVideo();
            }
        }
        preparedTarget = 3;
        if (renderView != null) {
            renderView.setKeepScreen(true);
        }
    }

    @Override
    public void resume() {
        // Pauses only a prepared or playing player; completed playback is left alone.
        // preparedTarget is set either way so onPrepared can apply the pause later.
        if (isInPlaybackState() && playState != 5) {
            BLog.i(TAG, "pause");
            try {
                this.mediaPlayer.pause();
                playState = 4;
            } catch (IllegalStateException e) {
                BLog.e(TAG, "exception happens when doing pause action");
            }
        }
        preparedTarget = 4;
    }

    /**
     * Returns the duration: fetched from the player once per open while in a playback state, -1
     * otherwise.
     */
    @Override
    public int getWidth() {
        if (isInPlaybackState()) {
            if (duration <= 0) {
                duration = this.mediaPlayer.getDuration();
            }
        } else {
            duration = -1;
        }
        return (int) duration;
    }

    /**
     * Returns the playback position: live only when in a playback state, prepared and outside the
     * 300 ms resume window, otherwise the cached value that completion and error handlers also
     * refresh.
     */
    @Override
    public int getHeight() {
        if (isInPlaybackState() && !seeking && prepared && this.mediaPlayer != null) {
            currentPosition = this.mediaPlayer.getCurrentPosition();
        }
        return (int) currentPosition;
    }

    /**
     * Seeks to the position. It is stored first so it stays pending when seeking cannot run.
     * Example: setMode(30000) while preparing sees getWidth() of -1, keeps 30000, and onPrepared
     * applies it.
     */
    @Override
    public void setMode(int position) {
        seekPosition = position;
        if (getWidth() >= 0 && isInPlaybackState()) {
            try {
                this.mediaPlayer.seekTo(position);
                seekPosition = 0;
                // A successful seek is reported as buffering start to the caller's info listener
                // with an extra value of -1.
                if (this.infoListener != null) {
                    this.infoListener.onInfo(mediaPlayer.getMediaPlayer(),
                            IMediaPlayer.MEDIA_INFO_BUFFERING_START, -1, null);

                }
            } catch (IllegalStateException e) {
                BLog.e(TAG, "exception happens when seeking");
            }
        }
    }

    /**
     * When the config reports started, asks the player whether it is playing; otherwise only state
     * 3 counts.
     */
    @Override
    public boolean isFullScreen() {
        if (this.playerConfig != null && this.playerConfig.isStarted()) {
            return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
        }
        return this.playState == 3;
    }

    /**
     * Returns the buffering percentage while a player exists, 0 otherwise.
     */
    @Override
    public int getCurrentPosition() {
        return this.mediaPlayer != null ? this.bufferPercent : 0;
    }

    /**
     * True for states 2 to 5 (prepared, playing, paused, completed) with a player present; idle,
     * preparing and error are excluded.
     */
    private boolean isInPlaybackState() {
        return (this.mediaPlayer != null && this.playState != -1 && this.playState != 0 && this.playState != 1);
    }

    /**
     * Returns the raw state code, -1 to 5.
     */
    @Override
    public int getDuration() {
        return this.playState;
    }

    /**
     * True only in the completed state 5.
     */
    @Override
    public boolean isLoading() {
        return this.playState == 5;
    }

    /**
     * True only in the paused state 4.
     */
    @Override
    public boolean isFinished() {
        return this.playState == 4;
    }

    /**
     * Detaches the layout listener, removes the view from the container and from any other parent,
     * stops the render view and drops it; the container reference is kept for attachRenderView.
     */
    @Override
    public void reload() {
        if (container != null) {
            container.removeOnLayoutChangeListener(layoutChangeListener);
        }
        if (renderView != null && container != null) {
            removeViewSafely(container, renderView.getView());
        }
        if (renderView != null && renderView.getView() != null
            && renderView.getView().getParent() != null) {
            removeViewSafely(((ViewGroup) renderView.getView().getParent()),
                renderView.getView());
        }
        if (renderView != null) {
            renderView.stop();
        }
        this.renderView = null;
    }

    /**
     * Rebuilds a view only when a container is known and no view exists. A texture wrapper loses
     * its texture unless the config state is 2, then the new view is added at index 0, filling and
     * centered.
     */
    public void attachRenderView() {
        if (container != null && renderView == null) {
            IMediaPlayer mediaPlayer =
                this.mediaPlayer != null ? this.mediaPlayer.getMediaPlayer() : null;
            if (mediaPlayer instanceof SurfaceTextureMediaPlayer) {
                PlayerState2 config = getPlayerConfig();
                if (config != null && config.state != 2) {
                    ((SurfaceTextureMediaPlayer) mediaPlayer).detachSurfaceTexture();
                }
            }
            createView(appContext, renderType);

            final ViewGroup.LayoutParams layoutParams = new FrameLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            ((FrameLayout.LayoutParams) layoutParams).gravity = android.view.Gravity.CENTER;

            addView(container, 0, layoutParams);
        }
    }

    /**
     * Prefers the live player's size and sample ratio, falling back to the cached values; a state
     * exception returns whatever was filled in before it.
     */
    @Override
    public VideoInfo2 getMediaItem() {
        VideoInfo2 videoInfo = new VideoInfo2();
        try {
            IMediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                videoInfo.setVideoSizeAndSar(mediaPlayer.getVideoWidth(),
                        mediaPlayer.getVideoHeight(),
                        mediaPlayer.getVideoSarNum(),
                        mediaPlayer.getVideoSarDen());
            } else {
                videoInfo.setVideoSizeAndSar(videoWidth, videoHeight,
                        videoSarNum, videoSarDen);
            }
            if (renderView != null) {
                videoInfo.extraInfo = renderView.getName();
            }
            if (mediaPlayer != null) {
                videoInfo.mediaInfo = mediaPlayer.getMediaInfo();
            }
        } catch (IllegalStateException e) {
            BLog.e(TAG, "getMediaInfo -> " + e);
        }
        return videoInfo;
    }

    /**
     * Read on each openVideo, each prepared callback and each error, so a replacement takes effect
     * on the next such event.
     */
    @Override
    public void setLifecycleListener(LifecycleListener listener) {
        this.playbackListener = listener;
    }

    @Override
    public void setOnPreparedListener(
        IMediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnCompletionListener(
        IMediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Its return value becomes the result of onErrorListener; it is also called with code 1 when
     * openVideo fails.
     */
    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Applies only to the current view; a view rebuilt by attachRenderView does not get this
     * listener.
     */
    @Override
    public void setKeyListener(View.OnKeyListener l) {
        View view = getView();
        if (view != null) {
            view.setOnKeyListener(l);
        }
    }

    @Override
    public void setVideoTag(VideoStateMarker videoDefnListener) {
        this.videoDefnListener = videoDefnListener;
    }

    @Override
    public void setOnSizeChangedListener(SizeChangedListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    @Override
    public void setOnSeekCompleteListener(
        IMediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnEventListener(EventListener callback) {
        playerStatusCallback = callback;
    }

    /**
     * Returns the render mode stored by createView.
     */
    @Override
    public int getBufferPercent() {
        return renderType;
    }

    /**
     * Moves the render view into the container unless it is already a child: it is first removed
     * from any other parent, centered when FrameLayout params are given and rewired to the player
     * listeners. The layout listener then moves from the old container to this one.
     */
    @Override
    public void addView(final ViewGroup container, int position, ViewGroup.LayoutParams params) {
        View view = getView();
        if (view != null && container.indexOfChild(view) == -1) {
            ViewParent viewRoot = view.getParent();
            if (viewRoot instanceof ViewGroup) { // 防止view 在别的父容器里，需要移除父容器
                ViewGroup viewGroup = (ViewGroup) viewRoot;
                removeViewSafely(viewGroup, view);
            }
            // add video view
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = android.view.Gravity.CENTER;
            }
            container.addView(view, position, params);
            if (view instanceof TextureView) {
                view.setScaleX(1.00001f);
            }
            attachPlayerListeners();
        }

        if (this.container != null) {
            this.container.removeOnLayoutChangeListener(layoutChangeListener);
        }
        this.container = container;
        if (this.container != null) {
            this.container.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * Ignores a layout pass when both dimensions are unchanged or either is zero; otherwise the
     * container size becomes the window size. Example: resizing from 1080x607 to 1920x1080 stores
     * 1920x1080 and re-applies the ratio.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int viewWidth = right - left;
            int viewHeight = bottom - top;

            if (viewWidth == oldRight - oldLeft
                    && viewHeight == oldBottom - oldTop || viewWidth == 0 || viewHeight == 0) {
                return;
            }

            windowWidth = viewWidth;
            windowHeight = viewHeight;
            applyAspectRatio();
        }
    };

    /**
     * Only a NullPointerException from removeView is swallowed; any other exception still
     * propagates.
     */
    private void removeViewSafely(final ViewGroup viewGroup, final View view) {
        try {
            viewGroup.removeView(view);
        } catch (NullPointerException e) {
        }
    }
}
