/*
 * Plays a live stream through a swappable media player and sizes its render view to a chosen
 * aspect ratio. createView builds the render view. setDataSource or setMediaPlayerItem then runs
 * openVideo, which releases any current player, gets a new one from the PlayerFactory, registers
 * it with MediaCenter and PlayerListenerRegistry, wraps it in a PlayerCommander, hooks up the
 * internal listeners, binds it to the render view and starts preparing. The prepared callback
 * moves playState to 2 and replays the pending seek and the start or pause stored in targetState.
 * If MediaCenter reports that another owner released the player, the releasedByOthers flag lets
 * the next start() rebuild the view and reopen.
 */
package com.bilibili.norraria.playercore.videoview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.player.MediaCenter;
import app.player.MediaPlayerCallback;
import app.player.PlayerCommander;
import app.player.PlayerFactory6;
import app.player.PlayerListenerRegistry;
import app.player.PlayerState2;
import app.player.ProxyUnwrapper;
import app.player.SurfaceTextureMediaPlayer;
import app.player.VideoInfo;

import com.bilibili.norraria.playercore.android.utils.MeizuDeviceUtils;

import java.io.IOException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

/**
 * Holds one player and one render view at a time. The layout listener, the render callback and the
 * player listeners all read and write the same size and state fields declared below.
 */
public class BaseLiveVideoView implements IVideoView {
    /**
     * The field is static, and createView rewrites it with the render view's name, so the value
     * set by the most recent createView is the tag used by every instance.
     */
    public static String TAG = "LiveBaseVideoView";
    private Uri videoUri;
    private IjkMediaPlayerItem mediaPlayerItem;
    private RenderView renderView = null;
    private PlayerFactory rendererFactory;
    private Context appContext = null;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private VideoViewHolder dataSource;
    private long duration;
    private long currentPosition;

    /**
     * Actual player state. openVideo sets 1 once prepare is issued, onPrepared sets 2, start()
     * sets 3, pause() sets 4, completion sets 5, errors set -1, and releasing sets 0.
     * isInPlaybackState accepts only 2 to 5.
     */
    private int playState = 0;
    /**
     * The state the caller last asked for: start() sets 3 and pause() sets 4 even while no player
     * is ready. onPrepared and onSurfaceChanged read it to carry out the request later.
     */
    private int targetState = 0;
    private boolean hasStarted;
    /**
     * Set at the end of each openVideo call that does not return early, and passed as the boolean
     * argument to later opens.
     */
    private boolean openRequested;

    /**
     * Written by the buffering listener and reset to 0 each time a player is opened.
     */
    private int bufferPercent;
    private IVideoView.ProxyMarker definitionChangedListener;
    private IVideoView.VideoSizeListener videoSizeListener;
    /**
     * releasePlayer resets this back to RATIO_ADJUST_CONTENT whenever it releases a player.
     */
    private AspectRatio aspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;
    /**
     * Becomes true once any ratio has been applied. After that, setLayoutSize re-runs the aspect
     * layout on every size change; before that, only a forced call does.
     */
    private boolean aspectRatioChanged;
    /**
     * Null when no player exists. Playback calls check it directly or go through
     * isInPlaybackState, which includes the null check.
     */
    private PlayerCommander mediaPlayer;
    private PlayerState2 playerConfig = new PlayerState2();
    private IVideoView.EventListener extraInfoListener;
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    /**
     * True for 300 ms after start() resumes from pause. During that window getCurrentPosition
     * returns the cached position instead of asking the player. The runnable that clears it is
     * created lazily and reused.
     */
    private boolean seekingFlag;
    private Runnable clearSeekingTask;
    /**
     * Set from onSurfaceChanged, then overwritten with the video size whenever updateVideoLayout
     * runs.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Type 2 means createView binds an existing player right away and openVideo wraps non-started
     * players in SurfaceTextureMediaPlayer.
     */
    private int renderType = 2;
    /**
     * A non-positive value, such as the MATCH_PARENT default of -1, makes getLayoutSize fall back
     * to the parent's layout params or its current size.
     */
    private int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * The group the view was last attached to. It carries layoutChangeListener, and attachView
     * recreates the render view into it after detachView.
     */
    private ViewGroup parentView;
    private IVideoView.AttachListener preparedCallback;
    /**
     * Set when MediaCenter's onCompletion2 releases the player. The next start() outside a
     * playback state consumes it to rebuild the view and reopen.
     */
    private boolean releasedByOthers = false;

    /**
     * False from the moment a player is opened until onPrepared. getCurrentPosition only queries
     * the player while it is true.
     */
    private boolean prepared = false;
    /**
     * Also receives the position saved by release() and by an external release, so a later prepare
     * or surface change resumes there. Zero means there is no pending seek.
     */
    private int seekPosition; // recording the seek position while preparing
    /**
     * A reused output buffer that computeAspectSize fills for both updateVideoLayout and onLayout.
     */
    private Point aspectSize = new Point();

    /**
     * Set once updateVideoLayout has sized the render view. After that, onPrepared only passes the
     * video size along instead of recomputing the layout.
     */
    private boolean surfaceAdjusted = false;
    /**
     * Registered with MediaCenter for each player that createMediaPlayer builds. Only the
     * completion and seek-complete callbacks do anything.
     */
    private MediaPlayerCallback playerReleaseListener = new MediaPlayerCallback() {
        @Override
        public void onPrepared2(@NotNull IMediaPlayer mp) {

        }

        @Override
        public void onCompletion2(@NotNull IMediaPlayer mp) {
            // Saves the position unless playback had already finished, so the rebuild in start()
            // seeks back to where playback stopped.
            if (mediaPlayer != null && !isPlaybackComplete()) {
                BaseLiveVideoView.this.seekPosition = (int) mediaPlayer.getCurrentPosition();
            }
            if (extraInfoListener != null) {
                extraInfoListener.onPlayerEvent(65575);
            }
            // 播放器被其他地方释放掉
            releasePlayer(true);
            // releasePlayer(true) has already detached the view and reset both states, so this
            // view stops forwarding registry events until a new player is created.
            PlayerListenerRegistry.getInstance().unregisterListener(playerId);
            releasedByOthers = true;
            BLog.i(TAG, "MediaPlayer is released by others.");
            BLog.i("PlayerEvent", String.format(Locale.getDefault(), "unregister when player released : %d", playerId));
        }

        @Override
        public void onSeekComplete2(@NotNull IMediaPlayer mp) {
            // A seek completion reported through MediaCenter leaves playback paused, which also
            // sets targetState to 4.
            if (isPlaying()) {
                pause();
            }
        }

        @Override
        public void onStopped(@NotNull IMediaPlayer mp) {

        }
    };

    /**
     * Relays player creation and release for this playerId to the event listener. It is registered
     * in createMediaPlayer and unregistered on release.
     */
    private PlayerListenerRegistry.PlayerListener2 mediaPlayerEventListener = new PlayerListenerRegistry.PlayerListener2() {
        @Override
        public void onPlayerCreated(IMediaPlayer player) {
            if (extraInfoListener != null) {
                extraInfoListener.onPlayerEvent(65570, player);
            }
        }

        @Override
        public void onPlayerReleased(IMediaPlayer player) {
            if (extraInfoListener != null) {
                extraInfoListener.onPlayerEvent(65571, player);
            }
        }
    };

    /**
     * Re-runs the aspect layout when the parent's size changes, for example a 1920x1080 parent
     * rotating to 1080x1920. Unchanged sizes are skipped, and so are zero sizes, which would give
     * a zero or infinite window ratio.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            final int width = right - left;
            final int height = bottom - top;
            final int oldWidth = oldRight - oldLeft;
            final int oldHeight = oldBottom - oldTop;

            if (width == oldWidth && height == oldHeight) {
                return;
            }

            if (width == 0 || height == 0) {
                return;
            }

            layoutWidth = width;
            layoutHeight = height;
            updateVideoLayout();
        }
    };

    /**
     * Receives render view lifecycle and measure callbacks. This is where the player gets bound to
     * or unbound from the display target.
     */
    private RenderCallback renderCallback = new RenderCallback() {
        @Override
        public void onAttached() {
            // With no usable playback, including while still preparing in state 1, both states
            // return to 0, so an earlier start or pause request is dropped.
            if (!isInPlaybackState()) {
                playState = 0;
                targetState = 0;
            }
        }

        @Override
        public void onLayout(int widthMeasureSpec, int heightMeasureSpec, Rect targetViewSize) {
            // View.getDefaultSize returns the spec size for EXACTLY and AT_MOST and the video size
            // only for UNSPECIFIED. These values are kept as they are when the video size is still
            // unknown.
            int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
            int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

                // The aspect value comes from computeAspectValue. For fixed ratios it is 16:9 or
                // 4:3. For content ratios it is the video width over height, adjusted by SAR. For
                // anything else it is the window ratio itself.
                float windowRatio = (float) widthSpecSize / (float) heightSpecSize;
                float videoRatio = computeAspectValue(aspectRatio, windowRatio);

                if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // the size is fixed
                    width = widthSpecSize;
                    height = heightSpecSize;

                    // An exact float comparison, so any mismatch recomputes. Example: 1080x1920
                    // exact specs, a 1920x1080 video and ADJUST_CONTENT give a layout ratio of
                    // 0.5625 against 1.78, so the result is 1080x607.
                    float layoutRatio = (float) width / (float) height;
                    // adjust size based on aspect ratio
                    if (videoRatio != layoutRatio) {
                        BLog.ifmt(TAG, "onMeasure(): image size incorrect %dx%d", width, height);
                        computeAspectSize(aspectRatio, aspectSize, windowRatio, videoRatio, width, height);
                        width = aspectSize.x;
                        height = aspectSize.y;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    width = widthSpecSize;
                    // Example: an exact width of 1000 and a 16:9 ratio give a height of 562, which
                    // is then capped by an AT_MOST height limit.
                    height = (int) (width / videoRatio);
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    height = heightSpecSize;
                    width = (int) (height * videoRatio);
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        width = widthSpecSize;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    width = videoWidth;
                    // Height is shrunk first and width is recomputed from it. If the result is
                    // still too wide, width is capped and height recomputed, so the final size
                    // fits both limits.
                    height = videoHeight;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // too tall, decrease both width and height
                        height = heightSpecSize;
                        width = (int) (height * videoRatio);
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // too wide, decrease both width and height
                        width = widthSpecSize;
                        height = (int) (width / videoRatio);
                    }
                }

                BLog.ifmt(TAG, "onMeasure(): Video: %dx%dx%2f, Window: %dx%dx%2f, Measured: %dx%d",
                        videoWidth, videoHeight, videoRatio, widthSpecSize, heightSpecSize, windowRatio, width, height);
            }
            // Only right and bottom carry the measured size back to the render view. left and top
            // are left as received.
            targetViewSize.right = width;
            targetViewSize.bottom = height;
            try {
                // The player is rebound on every measure pass for texture views. An
                // IllegalStateException from the bind or the size notification is swallowed so
                // measuring still finishes.
                if (mediaPlayer != null && renderView instanceof TextureRenderView) {
                    renderView.bindPlayer(mediaPlayer.getPlayer());
                }
                if (renderView instanceof SizedRenderView) {
                    renderView.onVideoSizeChanged(targetViewSize.right, targetViewSize.bottom);
                }
            } catch (IllegalStateException ex) {
            }
        }

        @Override
        public void onSurfaceCreated(int textureId, Object globalObj) {
            BLog.i(TAG, "onDisplayTargetAvailable, type=" + textureId);
            // If no player exists yet, openVideo binds one to the render view once it is created.
            if (mediaPlayer != null && renderView != null) {
                renderView.bindPlayer(mediaPlayer.getPlayer());
            }
        }

        @Override
        public void onSurfaceChanged(int textureId, Object globalObj, int w, int h) {
            BLog.i(TAG, "onDisplayTargetSizeChanged, type=" + textureId + ", w=" + w + ", h=" + h);
            // Callbacks without a surface object change nothing, not even the stored surface size.
            if (globalObj != null) {
                surfaceWidth = w;
                surfaceHeight = h;
                if (mediaPlayer != null) {
                    try {
                        updateDisplayType();
                        if (w > 0 && h > 0 && renderView != null) {
                            renderView.onVideoSizeChanged(w, h);
                        }
                    } catch (IllegalArgumentException ex) {
                        BLog.e(TAG, "onBindDisplayTarget", ex);
                    } catch (IllegalStateException ex) {
                        BLog.e(TAG, "onBindDisplayTarget", ex);
                    }
                }

                // Playback starts here only if start() was requested and the new surface exactly
                // matches the video size. Example: a 1920x1080 video on a 1920x1080 surface first
                // seeks to any pending position, then starts.
                boolean isValidState = (targetState == 3);
                boolean hasValidSize = !(videoWidth != w || videoHeight != h);
                if (mediaPlayer != null && isValidState && hasValidSize) {
                    if (seekPosition != 0) {
                        seekTo(seekPosition);
                    }
                    start();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(int textureId, Object globalObj) {
            BLog.i(TAG, "onDisplayTargetDestroyed, type=" + textureId);
            // mediaPlayer may already be null here, for example after an error or a release.
            if (renderView != null) {
                renderView.unbindPlayer(mediaPlayer);
            }
        }
    };
    /**
     * Reads the size from the player instead of the arguments, and keeps the last known value for
     * any field the player reports as zero or negative.
     */
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            int width1 = mp.getVideoWidth();
            int height1 = mp.getVideoHeight();
            int sarNum1 = mp.getVideoSarNum();
            int sarDen1 = mp.getVideoSarDen();

            if (width1 > 0) {
                videoWidth = width1;
            }
            if (height1 > 0) {
                videoHeight = height1;
            }
            if (sarNum1 > 0) {
                videoSarNum = sarNum1;
            }
            if (sarDen1 > 0) {
                videoSarDen = sarDen1;
            }
            // notify the changes.
            BLog.ifmt(TAG, "onVideoSizeChanged(%dx%d, [SAR %d:%d]", videoWidth, videoHeight, videoSarNum, videoSarDen);
            // onSarChanged receives the video width and height. Requesting layout makes the render
            // view re-measure through onLayout with the new size.
            if (renderView != null && videoWidth != 0 && videoHeight != 0) {
                renderView.onSarChanged(videoWidth, videoHeight);
                if (renderView.getView() != null) {
                    renderView.getView().requestLayout();
                }
            }

            // The external listener gets the callback's own arguments, which can differ from the
            // player values stored above.
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height, sarNum, sarDen);
            }
        }
    };
    /**
     * State and the prepared flag are updated before any client callback, so start() or seekTo()
     * called from preparedListener already finds a playback state.
     */
    private IMediaPlayer.OnPreparedListener preparedInternalListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            playState = 2;
            prepared = true;
            if (preparedCallback != null) {
                preparedCallback.onDetached();
            }

            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            int sarNum = mp.getVideoSarNum();
            int sarDen = mp.getVideoSarDen();

            // The same rule as in the size callback: only positive values overwrite the stored
            // dimensions.
            if (videoWidth > 0) {
                BaseLiveVideoView.this.videoWidth = videoWidth;
            }
            if (videoHeight > 0) {
                BaseLiveVideoView.this.videoHeight = videoHeight;
            }
            if (sarNum > 0) {
                BaseLiveVideoView.this.videoSarNum = sarNum;
            }
            if (sarDen > 0) {
                BaseLiveVideoView.this.videoSarDen = sarDen;
            }

            // These checks use the local values just read from the player, so a zero report skips
            // the render view work even when older dimensions are stored.
            if (renderView != null && videoWidth != 0 && videoHeight != 0) {
                if (!surfaceAdjusted) {
                    updateVideoLayout();
                } else {
                    // sufaceAdjusted == true means Surface is created and adjusted, just notify videoSize changed here
                    renderView.onVideoSizeChanged(videoWidth, videoHeight);
                }
                if (renderView.getView() != null) {
                    renderView.getView().requestLayout();
                }
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }

            // The pending seek is applied once and then cleared. seekTo keeps it only if playback
            // had completed.
            int seekToPosition = seekPosition;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
                seekPosition = 0;
            }
            // A start or pause requested while preparing takes effect here, because start() and
            // pause() do not touch the player before state 2.
            if (targetState == 3) {
                start();
            } else if (targetState == 4) {
                pause();
            }
        }
    };
    /**
     * Caches the final position so getCurrentPosition still returns it after state 5. Both states
     * become 5, which also turns pause() into a no-op.
     */
    private IMediaPlayer.OnCompletionListener completionInternalListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Anything the client's completion listener throws is logged here and not passed on.
            try {
                currentPosition = mp.getCurrentPosition();
                playState = 5;
                targetState = 5;

                if (renderView != null) {
                    renderView.setScreenOn(false);
                }

                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            } catch (Exception ex) {
                BLog.e(TAG, ex);
            }
        }
    };
    /**
     * mp can be null when createView or openVideo reports a failure. The view is detached, so
     * renderView is null afterwards and attachView or createView must rebuild it.
     */
    private IMediaPlayer.OnErrorListener errorInternalListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
            if (mp != null) {
                currentPosition = mp.getCurrentPosition();
            }
            BLog.i(TAG, "Error: " + frameworkErr + "," + implErr);

            playState = -1;
            targetState = -1;

            IMediaPlayer internalPlayer = mp;
            // The factory receives the unwrapped inner player, while the client listener receives
            // mp as given.
            if (mp instanceof MediaPlayerProxy) {
                internalPlayer = ((MediaPlayerProxy) mp).getInternalMediaPlayer();
            }
            detachView();
            if (preparedCallback != null) {
                preparedCallback.onProgress(playerConfig, frameworkErr, implErr);
            }

            // Returns the client listener's answer, or false when none is set. The factory is told
            // about every error whatever that answer is.
            boolean handled = (errorListener != null && errorListener.onError(mp, frameworkErr, implErr));
            rendererFactory.onPlayerError(internalPlayer, frameworkErr, implErr);
            return handled;
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };
    private int playerId;

    /**
     * Only stores its arguments. Nothing is created until createView and setDataSource or
     * setMediaPlayerItem are called.
     */
    public BaseLiveVideoView(VideoViewHolder item, PlayerFactory rendererFactory, int layoutWidth, int layoutHeight, AspectRatio aspectRatio, int playerId) {
        this.dataSource = item;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.aspectRatio = aspectRatio;
        this.rendererFactory = rendererFactory;
        this.playerId = playerId;
    }

    private Runnable createClearSeekingTask() {

        return new Runnable() {
            @Override
            public void run() {
                seekingFlag = false;
            }
        };
    }

    /**
     * Returns defaultValue when no player exists. Otherwise it casts the commander's answer to T
     * without a check.
     */
    @Override
    public <T> T getOption(String name, T defaultValue) {
        T ret = defaultValue;
        if (mediaPlayer != null) {
            ret = (T) mediaPlayer.getOption(name, defaultValue);
        }
        return ret;
    }

    /**
     * Forwards funcName and the argument array to the commander's getOption. Returns null when
     * there is no player.
     */
    @Override
    public Object invoke(String funcName, Object... objects) {
        Object ret = null;
        if (mediaPlayer != null) {
            ret = mediaPlayer.getOption(funcName, objects);
        }
        return ret;
    }

    /**
     * Calling it again returns the existing view, and only the render type is updated. The
     * application context stored here is the one openVideo later passes to the factory.
     */
    @Override
    public View createView(Context context, int surfaceType) {
        View rawView = null;
        renderType = surfaceType;
        if (renderView != null) {
            rawView = renderView.getView();
        } else {
            appContext = context.getApplicationContext();

            if (renderView == null) {
                // 创建RenderView
                renderView = rendererFactory.createRenderView(context, renderType);
                // With type 2 an already opened player is bound right away. For other types,
                // binding waits for onSurfaceCreated or openVideo.
                if (surfaceType == 2) {
                    if (mediaPlayer != null) {
                        renderView.bindPlayer(mediaPlayer.getPlayer());
                    }
                }
            }
            // A factory that returns no view is reported through the internal error path with a
            // null player and code 20233, which sets both states to -1.
            if (renderView == null) {
                errorInternalListener.onError(null, 20233, 0);
            } else {
                // now we can set the callbacks of the render view
                renderView.setRenderCallback(renderCallback);
                // The render callback is installed before attach(), so any callback raised during
                // attach already reaches it.
                renderView.attach();

                View version = renderView.getView();
                TAG = BaseLiveVideoView.class.getSimpleName() + "::" + renderView.getName();
                rawView = version;
            }
        }
        return rawView;
    }

    @Override
    public View getView() {
        return this.renderView != null ? renderView.getView() : null;
    }

    /**
     * Nothing is opened unless a VideoViewHolder has been set and its createMediaSource returns
     * non-null. In that case the call stores the URI and returns silently.
     */
    @Override
    public void setDataSource(String url) {
        openUri(url, openRequested);
    }

    /**
     * The item must be non-null, because it is logged through toString(). openVideo prefers an
     * item over a URI once one is set.
     */
    @Override
    public void setMediaPlayerItem(IjkMediaPlayerItem ijkMediaPlayerItem) {
        mediaPlayerItem = ijkMediaPlayerItem;

        BLog.i(TAG, "set IjkMediaPlayerItem " + mediaPlayerItem.toString());
        // Clears the cached position, so getCurrentPosition reports 0 until the new player is
        // prepared.
        currentPosition = 0;
        openVideo(openRequested);
        // target view may catrue this action, call layout if this does happen.
        if (getView() != null) {
            if (renderView != null && renderView.getView() != null) {
                renderView.getView().requestLayout();
                renderView.getView().invalidate();
            }
        }
    }


    private void openUri(String uri, boolean formatLive) {
        setVideoUri(Uri.parse(uri), formatLive);
    }

    /**
     * Follows the same path as setMediaPlayerItem, but prepares from the URI when no item is set.
     */
    private void setVideoUri(Uri uri, boolean formatLive) {
        videoUri = uri;
        BLog.i(TAG, "set video uri " + videoUri);
        currentPosition = 0;
        openVideo(formatLive);
        // target view may catrue this action, call layout if this does happen.
        if (getView() != null) {
            if (renderView != null && renderView.getView() != null) {
                renderView.getView().requestLayout();
                renderView.getView().invalidate();
            }
        }
    }

    /**
     * openVideo reads this config to decide between onDataSourceAttached and onDataSourceDetached
     * and whether to carry over the surface texture. isPlaying, attachView and updateDisplayType
     * read it as well.
     */
    @Override
    public void setPlayerConfig(PlayerState2 app) {
        playerConfig = app;
    }

    @Override
    public PlayerState2 getPlayerConfig() {
        return playerConfig;
    }

    /**
     * The holder is handed to the factory when the next player is created.
     */
    @Override
    public void setDataSourceProvider(VideoViewHolder provider) {
        dataSource = provider;
    }

    @Override
    public void setLayoutSize(int width, int height) {
        setLayoutSizeAndRatio(width, height, false);
    }

    /**
     * Example: after setAspectRatio2 has been called once, every setLayoutSize re-lays out the
     * view. Before that, the size is only stored unless force is true.
     */
    @Override
    public void setLayoutSizeAndRatio(int width, int height, boolean force) {
        layoutWidth = width;
        layoutHeight = height;

        if (aspectRatio != null && (aspectRatioChanged || force)) {
            applyAspectRatio(aspectRatio, false);
        }
    }

    /**
     * skipIfSame is true only for the public setter. Every call that gets past the check marks the
     * ratio as changed.
     */
    private void applyAspectRatio(AspectRatio aspectRatio, boolean skipIfSame) {
        if (skipIfSame && this.aspectRatio == aspectRatio) {
            return;
        }
        this.aspectRatioChanged = true;
        this.aspectRatio = aspectRatio;
        updateVideoLayout();
    }

    /**
     * Needs a known video size. It returns only when both layout sides are zero. Example: layout
     * 1080x1920, video 1280x720 and ADJUST_CONTENT give a 1080x607 render view told about a
     * 1280x720 video.
     */
    private void updateVideoLayout() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Point playerView = getLayoutSize();
        int width = playerView.x;
        int height = playerView.y;

        if (width == 0 && height == 0) {
            return;
        }

        float windowRatio = (float) width / (float) height;
        // The surface size is overwritten with the video size, replacing the values stored by
        // onSurfaceChanged.
        surfaceWidth = videoWidth;
        surfaceHeight = videoHeight;

        float videoRatio = computeAspectValue(aspectRatio, windowRatio);
        computeAspectSize(aspectRatio, aspectSize, windowRatio, videoRatio, width, height);
        width = aspectSize.x;
        height = aspectSize.y;

        if (renderView != null) {
            renderView.setLayoutSize(width, height);
            renderView.onVideoSizeChanged(surfaceWidth, surfaceHeight);
        }
        // Set even when there is no render view, so onPrepared skips this method from then on.
        surfaceAdjusted = true;
        BLog.ifmt(TAG, "setAspectRatio() VIDEO: %dx%dx%f, Surface: %dx%d, LP: %dx%d, Window: %dx%dx%f",
                videoWidth, videoHeight, videoRatio, surfaceWidth, surfaceHeight, width, height, playerView.x, playerView.y, windowRatio);
    }

    @Override
    public void setAspectRatio2(AspectRatio aspectRatio) {
        applyAspectRatio(aspectRatio, true);
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /**
     * ADJUST_CONTENT and every ratio without a case fit inside the window. CENTER_CROP covers it:
     * a 1080x1920 window with a 1.78 video gives 3413x1920. Equal ratios give the window size, up
     * to int truncation.
     */
    private void computeAspectSize(AspectRatio ratio, Point aspectSize, float windowRatio, float videoRatio, int winWidth, int winHeight) {
        int w = winWidth, h = winHeight;
        switch (ratio) {
            case RATIO_CENTER_CROP:
                w = (windowRatio > videoRatio ? winWidth : (int) (winHeight * videoRatio));
                h = (windowRatio <= videoRatio ? winHeight : (int) (winWidth / videoRatio));
                break;
            case RATIO_ADJUST_CONTENT:
            default:
                w = (windowRatio <= videoRatio ? winWidth : (int) (winHeight * videoRatio));
                h = (windowRatio > videoRatio ? winHeight : (int) (winWidth / videoRatio));
                break;
        }
        aspectSize.set(w, h);
    }

    /**
     * Callers only reach the content branch with a positive video size. The SAR is applied only
     * when both parts exceed 1. Example: 720x576 with SAR 16:15 gives 1.25 × 16/15 ≈ 1.33.
     */
    private float computeAspectValue(AspectRatio ratio, float windowRatio) {
        // other ratios keep the window ratio
        float videoRatio = windowRatio;
        switch (ratio) {
            case RATIO_16_9_INSIDE:
                videoRatio = 16f / 9f;
                break;

            case RATIO_4_3_INSIDE:
                videoRatio = 4f / 3f;
                break;

            case RATIO_ADJUST_CONTENT:
            case RATIO_CENTER_CROP:
                videoRatio = (float) videoWidth / (float) videoHeight;
                if (videoSarNum > 1 && videoSarDen > 1) {
                    videoRatio = videoRatio * videoSarNum / videoSarDen;
                }
                break;

            default:
                break;
        }
        return videoRatio;
    }

    @NonNull
    private Point getLayoutSize() {
        Point size = new Point();
        // Order of preference: an explicit positive layout size, then the parent's positive layout
        // params, then the parent's current size. Without a view or parent the result is (0,0).
        if (layoutWidth > 0 && layoutHeight > 0) {
            size.x = layoutWidth;
            size.y = layoutHeight;
        } else {
            View rawView = getView();
            if (rawView != null) {
                ViewGroup targetView = (ViewGroup) rawView.getParent();
                if (targetView != null) {
                    ViewGroup.LayoutParams params = targetView.getLayoutParams();

                    if (params != null && params.width > 0 && params.height > 0) {
                        size.x = params.width;
                        size.y = params.height;
                    } else {
                        size.x = targetView.getWidth();
                        size.y = targetView.getHeight();
                    }
                }
            }
        }
        return size;
    }

    private void openVideo(boolean needInvoked) {
        SurfaceTextureMediaPlayer.SurfaceTextureBinding textureHandle = null;
        BLog.i(TAG, "Attempt to openVideo " + videoUri + ", " + dataSource);
        // Returns silently when there is no URI or item, no holder, or no media source from the
        // holder. Player, state and openRequested are all left untouched.
        if ((videoUri == null && mediaPlayerItem == null) || dataSource == null || dataSource.createMediaSource() == null)
            return;
        Context context = appContext;

        IMediaPlayer player = null;

        try {
            // before creating a new player, let preparedCallback know.
            if (preparedCallback != null) {
                // A config with one or more retries is announced as onDataSourceDetached,
                // otherwise as onDataSourceAttached, and onAttached always follows.
                if (playerConfig.retries >= 1) {
                    preparedCallback.onDataSourceDetached(playerConfig);
                } else {
                    preparedCallback.onDataSourceAttached(playerConfig);
                }
                preparedCallback.onAttached();
            }
            if (mediaPlayer != null) {
                player = mediaPlayer.getPlayer();
            } else {
                player = null;
            }
            PlayerState2 config = getPlayerConfig();
            if (player != null) {
                // Before releasing a player that has not started, its surface texture is detached
                // so it can be attached to the new player further down.
                if (!config.isStarted() && player instanceof SurfaceTextureMediaPlayer) {
                    textureHandle = ((SurfaceTextureMediaPlayer) player).detachSurfaceTexture();
                }
                // false keeps the render view and targetState, so a start requested earlier still
                // runs after the new player prepares.
                releasePlayer(false);
            }

            player = createMediaPlayer(context, dataSource);
            // A null player goes through the internal error path with code 20234. The early return
            // also skips setting openRequested.
            if (player == null) {
                errorInternalListener.onError(null, 20234, 0);
                return;
            }

            if (extraInfoListener != null) {
                extraInfoListener.onPlayerEvent(65572);
            }

            // Only players of render type 2 that have not started get wrapped. The wrapped
            // instance is also the one that receives the carried-over texture.
            if (renderType == 2 && !config.isStarted() && !(player instanceof SurfaceTextureMediaPlayer)) {
                player = new SurfaceTextureMediaPlayer(player);
            }

            // bind to environment
            mediaPlayer = PlayerFactory6.create(player);
            invoke("SetOnExtraInfoListener", extraInfoListener);
            invoke("SetOnVideoDefnChangedListener", definitionChangedListener);

            // keep-in-background is set only when the holder asks for hardware decoding.
            if (dataSource.isHardwareDecode()) {
                mediaPlayer.setKeepInBackground(dataSource.isHardwareDecode());
            }
            // The internal listeners are attached before prepare is issued, so the prepared and
            // error callbacks reach this view.
            attachListeners();

            // Resetting duration makes getDuration query the new player again.
            bufferPercent = 0;
            duration = -1;
            updateDisplayType();

            if (textureHandle != null && player instanceof SurfaceTextureMediaPlayer) {
                ((SurfaceTextureMediaPlayer) player).attachSurfaceTexture(textureHandle);
            }

            if (renderView != null) {
                renderView.bindPlayer(mediaPlayer.getPlayer());
                renderView.setScreenOn(true);
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Stays false until onPrepared, which keeps getCurrentPosition on the cached value
            // while the player prepares.
            prepared = false;
            if (extraInfoListener != null) {
                extraInfoListener.onPlayerEvent(65569, player);
            }

            // An item takes precedence. The URI is used only when no item is set.
            if (mediaPlayerItem != null) {
                BLog.i(TAG, "use IjkMediaPlayerItem to do IO");
                mediaPlayer.prepareItem(context, dataSource, mediaPlayerItem);
            } else {
                mediaPlayer.prepare(context, dataSource, videoUri);
            }

            // State 1 keeps start(), pause() and seekTo() away from the player until onPrepared
            // moves it to 2.
            playState = 1;
            if (!hasStarted) {
                hasStarted = true;
            }
        } catch (IOException ex) {
            // Failures go straight to the client's error listener. Code MEDIA_ERROR_IO is used for
            // IOException and code 1 for the other two types. The internal error path is not run,
            // so the view stays attached.
            BLog.w(TAG, "Unable to openVideo: " + videoUri, ex);
            playState = -1;
            playState = -1;
            if (errorListener != null) {
                errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_IO, 0);
            }
        } catch (IllegalArgumentException ex) {
            BLog.w(TAG, "Unable to openVideo: " + videoUri, ex);
            playState = -1;
            playState = -1;
            if (errorListener != null) {
                errorListener.onError(player, 1, 0);
            }
        } catch (IllegalStateException ex) {
            BLog.w(TAG, "Unable to openVideo: " + videoUri, ex);
            playState = -1;
            playState = -1;
            if (errorListener != null) {
                errorListener.onError(player, 1, 0);
            }
        } catch (Exception ex) {
            // Any other exception is only logged, and the state stays as it was.
            BLog.e(TAG, ex);
        }

        openRequested = true;
    }

    // Create media player with environment.
    private IMediaPlayer createMediaPlayer(Context context, VideoViewHolder holder) {
        // Each created player is registered with MediaCenter and the registry here, before
        // openVideo checks it for null.
        IMediaPlayer player = rendererFactory.createPlayer(context, playerConfig, holder, renderView);
        MediaCenter.getInstance().register(player, playerReleaseListener);
        // 创建MediaPlayer时注册监听
        PlayerListenerRegistry.getInstance().registerListener(playerId, mediaPlayerEventListener);
        BLog.i("PlayerEvent", String.format(Locale.getDefault(), "register when create media player : %d", playerId));
        return player;
    }

    @Override
    public void release() {
        // Does nothing when no player exists. Otherwise the current position is kept in
        // seekPosition for a later reopen.
        if (mediaPlayer != null) {
            seekPosition = getCurrentPosition();
            releasePlayer(true);
            PlayerListenerRegistry.getInstance().unregisterListener(playerId);
            // release sub items after main player is released.
            mediaPlayer = null;
            // The item is released only after the main player, and is set to null so the next open
            // falls back to the URI.
            if (mediaPlayerItem != null) {
                BLog.i(TAG, "release IjkMediaPlayerItem");
                mediaPlayerItem.release();
                mediaPlayerItem = null;
            }
            playState = 0;
            targetState = 0;
        }
    }

    /**
     * The client's info and seek-complete listeners are set on the player directly, while the
     * other events pass through the internal wrappers. Listeners set later apply only at the next
     * call here, from openVideo or attachToParent.
     */
    private void attachListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(preparedInternalListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionInternalListener);
            mediaPlayer.setOnErrorListener(errorInternalListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        }
    }

    /**
     * Without a player this only turns the screen flag off and sends the event. true also detaches
     * the view and clears targetState. openVideo passes false to keep both.
     */
    private void releasePlayer(boolean cleanupRenderView) {
        if (renderView != null) {
            renderView.setScreenOn(false);
        }
        if (extraInfoListener != null) {
            extraInfoListener.onPlayerEvent(65568);
        }

        PlayerCommander source = mediaPlayer;
        if (source != null) {
            IMediaPlayer player = source.getPlayer();
            IMediaPlayer original = player;
            // MediaCenter registered the unwrapped player, so the same object is unregistered
            // here.
            if (player instanceof MediaPlayerProxy) {
                original = ((MediaPlayerProxy) player).getInternalMediaPlayer();
            }
            MediaCenter.getInstance().unregister(original);
            rendererFactory.release();
            if (player instanceof SurfaceTextureMediaPlayer) {
                ((SurfaceTextureMediaPlayer) player).releaseSurface();
            }
            source.clearCallbacks();
            mediaPlayer = null;
            if (cleanupRenderView) {
                detachView();
            }
            playState = 0;
            // Each release drops any chosen aspect ratio, so it must be set again for the next
            // player.
            aspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;

            if (cleanupRenderView) {
                targetState = 0;
            }
        }
    }

    private void updateDisplayType() {
        // Runs only on devices the utility matches and only when the config reports prepared. In
        // that case the render view gets rotation 0.
        if (MeizuDeviceUtils.isMeizuDevice() && playerConfig.isPrepared()) {
            if (renderView != null) {
                renderView.applyRotation(playerConfig.isPrepared() ? 0 : 3);
            }
        }
    }

    @Override
    public void start() {
        // Starts only in states 2 to 5. The player is then activated in MediaCenter under its
        // unwrapped instance.
        if (isInPlaybackState()) {
            try {
                mediaPlayer.start();
                MediaCenter.getInstance().activate(ProxyUnwrapper.unwrap(mediaPlayer.getPlayer()));

                // Resuming from pause starts the 300 ms window in which getCurrentPosition keeps
                // its cached value. Without a view the flag is cleared at once.
                if (playState == 4) {
                    seekingFlag = true;
                    View rawView = getView();
                    if (rawView != null) {
                        if (clearSeekingTask == null) {
                            clearSeekingTask = createClearSeekingTask();
                        }
                        rawView.postDelayed(clearSeekingTask, 300);
                    } else {
                        seekingFlag = false;
                    }
                }
                playState = 3;

            } catch (IllegalStateException ex) {
                BLog.e(TAG, "start player error :" + ex.getMessage());
                // A failed start goes through the internal error path, which sets state -1 and
                // detaches the view.
                errorInternalListener.onError(mediaPlayer.getPlayer(), 1, 0);
            }
        } else {
            // Only an external release leads to a rebuild. The item is reset and restarted, the
            // view is recreated, and openVideo is posted so it runs after the new view is
            // attached.
            if (releasedByOthers) {
                releasedByOthers = false;
                if (mediaPlayerItem != null) {
                    mediaPlayerItem.reset();
                    mediaPlayerItem.start();
                }
                attachView();
                if (renderView != null && renderView.getView() != null) {
                    renderView.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            openVideo(false);
                        }
                    });
                }
            }
        }
        // Set in every case, so a start requested before prepare runs in onPrepared.
        targetState = 3;
        if (renderView != null) {
            renderView.setScreenOn(true);
        }
    }

    @Override
    public void pause() {
        // Ignored after completion or outside a playback state. Any exception from the player is
        // swallowed.
        if (isInPlaybackState() && playState != 5) {
            BLog.i(TAG, "pause");
            try {
                mediaPlayer.pause();
                playState = 4;

            } catch (Exception ex) {
            }
        }
        // Recorded even when the player was not paused, so onPrepared pauses later.
        targetState = 4;
    }

    @Override
    public int getDuration() {
        int duration;

        // The first positive duration is cached for the rest of this player's life. Outside a
        // playback state the result is -1, which makes seekTo only store its position.
        if (isInPlaybackState()) {
            if (this.duration <= 0) {
                this.duration = mediaPlayer.getDuration();
            }
            duration = (int) this.duration;
        } else {
            this.duration = -1;
            duration = (int) this.duration;
        }

        return duration;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public int getCurrentPosition() {
        // The player is queried only in a playback state, once prepared, and outside the 300 ms
        // resume window. Otherwise the last cached value is returned, which is 0 after a new
        // source is set.
        if (isInPlaybackState() && !seekingFlag && prepared && mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
            return (int) currentPosition;
        }
        return (int) currentPosition;
    }

    @Override
    public void seekTo(int position) {
        // Always stored first. Example: seekTo(5000) while preparing only records 5000, and
        // onPrepared applies it.
        this.seekPosition = position;
        if (getDuration() < 0 || !isInPlaybackState())
            return;

        try {
            mediaPlayer.seekTo(position);
            // After completion the position is kept, so a later start or reopen can still use it.
            if (!isPlaybackComplete()) {
                seekPosition = 0;
            }
            // The client's info listener is told buffering has started, with -1 as the extra
            // value.
            if (infoListener != null) {
                infoListener.onInfo(mediaPlayer.getPlayer(), IMediaPlayer.MEDIA_INFO_BUFFERING_START, -1, null);
            }
        } catch (IllegalStateException ex) {
            BLog.e(TAG, "exception happens when seeking");
        }
    }

    // once started, ask the player itself; otherwise rely on the tracked state
    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        // A null config falls back to the tracked state.
        if (playerConfig != null && playerConfig.isStarted()) {
            isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        } else {
            isPlaying = playState == 3;
        }
        return isPlaying;
    }

    /**
     * Requires a player and one of the states 2, 3, 4 or 5.
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null && playState != -1 && playState != 0 && playState != 1);
    }

    @Override
    public int getPlayState() {
        return this.playState;
    }

    @Override
    public boolean isPlaybackComplete() {
        return playState == 5;
    }

    @Override
    public boolean isPaused() {
        return playState == 4;
    }

    @Override
    public void detachView() {
        // parentView itself is kept, so attachView can later recreate the render view in the same
        // place.
        if (parentView != null) {
            parentView.removeOnLayoutChangeListener(layoutChangeListener);
        }

        if (renderView != null && parentView != null) {
            removeViewFromParent(parentView, renderView.getView());
        }

        // The view is also removed from any other parent it was moved to.
        if (renderView != null && renderView.getView() != null && renderView.getView().getParent() != null) {
            removeViewFromParent((ViewGroup) renderView.getView().getParent(), renderView.getView());
        }

        if (renderView != null) {
            renderView.detach();
        }
        // After this, getView returns null until createView builds a new render view.
        renderView = null;
    }

    /**
     * Works only when a parent is known and no render view exists, which is the situation after
     * detachView.
     */
    public void attachView() {
        if (parentView != null && renderView == null) {
            IMediaPlayer ijkPlayer = null;
            if (mediaPlayer != null) {
                ijkPlayer = mediaPlayer.getPlayer();
            }
            // The texture is detached only for a wrapped player whose config state is not 2.
            if (ijkPlayer instanceof SurfaceTextureMediaPlayer) {
                PlayerState2 config = getPlayerConfig();
                if (config != null && config.state != 2) {
                    ((SurfaceTextureMediaPlayer) ijkPlayer).detachSurfaceTexture();
                }
            }
            createView(appContext, renderType);
            // The new view is added at index 0, filling the parent and centered.
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            attachToParent(parentView, 0, params);
        }
    }

    @Override
    public VideoInfo getMediaInfo() {
        VideoInfo info = new VideoInfo();

        try {
            IMediaPlayer player = mediaPlayer;
            // Uses the live player values when a player exists, otherwise the stored ones. If the
            // player throws IllegalStateException, the info is returned only partly filled.
            if (player != null) {
                info.update(player.getVideoWidth(), player.getVideoHeight(), player.getVideoSarNum(), player.getVideoSarDen());
            } else {
                info.update(videoWidth, videoHeight, videoSarNum, videoSarDen);
            }

            if (renderView != null) {
                info.description = renderView.getName();
            }

            if (player != null) {
                info.mediaInfo = player.getMediaInfo();
            }

        } catch (IllegalStateException ex) {
            BLog.e(TAG, "getMediaInfo -> " + ex);
        }

        return info;
    }

    @Override
    public void setAttachListener(IVideoView.AttachListener callback) {
        preparedCallback = callback;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    /**
     * The client's info listener is set on the player directly, and seekTo also calls it.
     */
    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    /**
     * Applies only to the current view. A render view rebuilt later does not get the listener.
     */
    @Override
    public void setKeyListener(View.OnKeyListener l) {
        View rawView = getView();
        if (rawView != null) {
            rawView.setOnKeyListener(l);
        }
    }

    /**
     * Reaches the player only at the next openVideo, through invoke.
     */
    @Override
    public void setDefinitionChangedListener(IVideoView.ProxyMarker definitionChangedListener) { this.definitionChangedListener = definitionChangedListener; }

    @Override
    public void setVideoSizeListener(IVideoView.VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    /**
     * Receives numeric event codes from release, creation and error paths. It is also passed to
     * the player at the next open.
     */
    @Override
    public void setEventListener(IVideoView.EventListener extraListener) {
        extraInfoListener = extraListener;
    }

    @Override
    public int getRenderType() {
        return renderType;
    }

    /**
     * Ignored when there is no player, and the value is not kept for the next one.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void attachToParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
        View rawView = getView();
        // Only a view that is not already a child is moved. It is taken from its old parent, and
        // FrameLayout params are forced to center gravity.
        if (rawView != null && parent.indexOfChild(rawView) == -1) {
            ViewParent hiddenView = rawView.getParent();
            if (hiddenView instanceof ViewGroup) {
                removeViewFromParent((ViewGroup) hiddenView, rawView);
            }
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            }

            parent.addView(rawView, index, params);

            if (rawView instanceof TextureView) {
                rawView.setScaleX(1.00001f);
            }
            // Listeners set after the last open are applied to the current player here.
            attachListeners();
        }
        // The layout listener always moves to the new parent, even when the view was already its
        // child or does not exist.
        if (parentView != null) {
            parentView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        parentView = parent;
        if (parentView != null) {
            parentView.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * A NullPointerException thrown while removing is ignored, and the view keeps whatever parent
     * it had.
     */
    private void removeViewFromParent(ViewGroup parent, View child) {
        try {
            parent.removeView(child);
        } catch (NullPointerException ex) {
            // ignore
        }
    }

}
