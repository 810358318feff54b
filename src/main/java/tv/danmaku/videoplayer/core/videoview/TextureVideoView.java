/*
 * Shows player output on a TextureView and tracks who owns the SurfaceTexture behind it. The inner
 * SurfaceTextureCallback is both the TextureView listener and the host that players return
 * textures to. Its releasable flag says whether the view releases the texture on destroy (true) or
 * a player holds it (false). attachMediaPlayer wraps the view's texture in a Surface, hands the
 * texture to a texture-holding player, or adopts the player's own texture, and throws when
 * ownership would conflict. Detach flags set around onDetachedFromWindow tell
 * releaseSurfaceTexture whether to release a returned texture or give it back to the view.
 */
package tv.danmaku.videoplayer.core.videoview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.ISurfaceTextureHolder;
import tv.danmaku.ijk.media.player.ISurfaceTextureHost;

public class TextureVideoView extends TextureView implements RenderView {
    /**
     * One callback instance lives as long as the view, so its releasable and detach flags persist
     * across start and stop.
     */
    private SurfaceTextureCallback surfaceHandler = new SurfaceTextureCallback();
    private Rect displayRect = new Rect();
    /**
     * Texture currently shown: set when the view's texture becomes available or when a player's
     * texture is adopted; cleared by detachMediaPlayer.
     */
    private SurfaceTexture surfaceTexture;
    private RenderEventListener renderListener;

    /**
     * videoWidth and videoHeight hold the last values passed to onMeasure, which
     * onVisibilityChanged sends again.
     */
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "TextureRender";
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setRenderEventListener(RenderEventListener listener) {
        renderListener = listener;
    }

    @Override
    public void start() {
        // setRenderEventListener is a precondition of start.
        if (renderListener == null) {
            throw new IllegalStateException("Proxy must be bind first!");
        }
        setKeepScreenOn(true);
        setSurfaceTextureListener(surfaceHandler);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // onSurfaceReady fires at once, whether or not a texture exists yet; onRenderAttached
        // comes later from the callback.
        renderListener.onSurfaceReady();
    }

    @Override
    public void stop() {
        setKeepScreenOn(false);
        // Once the listener is removed, later texture events no longer reach the callback or the
        // render listener.
        setSurfaceTextureListener(null);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flags bracket super's detach, during which TextureView may report the texture
        // destroyed, so releaseSurfaceTexture can tell which phase a returned texture arrives in.
        surfaceHandler.onWillDetachFromWindow();
        try {
            // Exceptions from super are ignored so that didDetach is still set.
            super.onDetachedFromWindow();
        } catch (Exception e) {
        }
        surfaceHandler.onDidDetachFromWindow();
    }

    @Override
    public void setVideoSize(int width, int height) {
        // getLayoutParams is null until the view has been added to a parent, so calling this
        // earlier fails.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    /**
     * This renderer ignores sample aspect ratio, rotation and layout.
     */
    @Override
    public void setSampleAspectRatio(int sarNum, int sarDen) {
    }

    @Override
    public void setVideoRotation(int degree, int target) {
    }

    @Override
    public void setKeepScreen(boolean enable) {
        // The flag is applied to this view and to its root view.
        super.setKeepScreenOn(enable);
        getRootView().setKeepScreenOn(enable);
    }

    private final static String TAG = "TextureVideoView";

    @Override
    public void attachMediaPlayer(IMediaPlayer player) throws IllegalStateException {
        // A null player is ignored.
        if (player == null) {
            return;
        }
        // True means the view still owns its texture and may give it away; false means a player
        // holds the texture shown here.
        boolean releasable = surfaceHandler.isReleasable();
        SurfaceTexture surfaceTexture = null;
        ISurfaceTextureHolder textureHolder = null;
        // Only a texture holder can bring its own texture; a plain player leaves surfaceTexture
        // null.
        if (player instanceof ISurfaceTextureHolder) {
            textureHolder = (ISurfaceTextureHolder) player;
            surfaceTexture = textureHolder.getSurfaceTexture();
        }
        // Entered when the view can share its own texture or the player brings one; otherwise the
        // method throws at the end.
        if (releasable || surfaceTexture != null) {
            if (surfaceTexture == null) {
                if (textureHolder == null) {
                    // plain player: render into a Surface wrapping the current texture
                    if (releasable) {
                        if (this.surfaceTexture != null) {
                            // A plain player gets a Surface over the view's texture, and the view
                            // keeps ownership. If no texture has appeared yet, nothing is set.
                            player.setSurface(new Surface(this.surfaceTexture));
                        }
                    } else {
                        Log.e(TAG, "should create new TextureView for MediaPlayer");
                        throw new IllegalStateException("TextureVideoView: should create new TextureView for MediaPlayer");
                    }
                } else {
                    // hand the current texture over to the player, which then owns its release
                    if (!releasable) {
                        Log.e(TAG, "should create new TextureView for new TextureMediaPlayer");
                        throw new IllegalStateException("TextureVideoView: should create new TextureView for new TextureMediaPlayer 2");
                    } else {
                        if (this.surfaceTexture != null) {
                            // The player takes the texture and this callback becomes its host.
                            // With releasable false, the view's destroy callback leaves the
                            // texture alive and the player returns it through
                            // releaseSurfaceTexture.
                            textureHolder.setSurfaceTexture(this.surfaceTexture);
                            textureHolder.setSurfaceTextureHost(surfaceHandler);
                            surfaceHandler.setReleasable(false);
                        }
                    }
                }
            } else {
                // the player already holds a texture: show it in this view
                if (this.surfaceTexture == surfaceTexture) {
                    // The same texture is already shown, so the call is only logged and the host
                    // is not registered again.
                    Log.e(TAG, "run into mSurfaceTexture == savedSurfaceTexture, should create new TextureView for new TextureMediaPlayer?");
                } else {
                    // The player's texture is adopted only if the view has none or does not own
                    // the one it shows; a view-owned live texture would otherwise be dropped, so
                    // that case throws.
                    if (this.surfaceTexture == null || !releasable) {
                        this.surfaceTexture = surfaceTexture;
                        // The view now displays the player's texture and, as its host, stays a
                        // non-owner.
                        setSurfaceTexture(surfaceTexture);
                        textureHolder.setSurfaceTextureHost(surfaceHandler);
                        surfaceHandler.setReleasable(false);
                    } else {
                        Log.e(TAG, "should create new TextureView for old TextureMediaPlayer");
                        throw new IllegalStateException("TextureVideoView: should create new TextureView for old TextureMediaPlayer");
                    }
                }
            }
        } else {
            // Reached when the view has already given up its texture and the player brings none.
            Log.e(TAG, "should create new TextureView for new TextureMediaPlayer");
            throw new IllegalStateException("TextureVideoView: should create new TextureView for new TextureMediaPlayer 1");
        }
    }


    @Override
    public void detachMediaPlayer(IMediaPlayer iMediaPlayer) {
        // Only forgets the reference and clears the player's display; the texture is not released
        // here and releasable is left unchanged.
        surfaceTexture = null;
        if (iMediaPlayer != null) {
            iMediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void setVideoLayout(int layout) {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The measure spec values are stored unchanged as the video size and display rectangle and
        // passed to the listener; the rectangle's right and bottom then become the measured size.
        videoWidth = widthSpec;
        videoHeight = heightSpec;
        displayRect.set(0, 0, widthSpec, heightSpec);
        if (renderListener != null) {
            renderListener.onLayoutChanged(videoWidth, videoHeight, displayRect);
        }
        setMeasuredDimension(displayRect.right, displayRect.bottom);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (renderListener != null) {
            // Only while shown and attached does the listener get the last measured size with the
            // changed view's current bounds; an IllegalStateException it throws is swallowed.
            if (changedView.isShown() && ViewCompat.isAttachedToWindow(this)) {
                Rect rect = new Rect(0, 0, changedView.getWidth(), changedView.getHeight());
                try {
                    renderListener.onLayoutChanged(videoWidth, videoHeight, rect);
                } catch (IllegalStateException unused) {
                }
            }
        }
    }

    private class SurfaceTextureCallback implements TextureView.SurfaceTextureListener, ISurfaceTextureHost {
        /**
         * willDetach and didDetach are only ever set to true, marking the detach phase for
         * releaseSurfaceTexture.
         */
        private boolean willDetach = false;
        private boolean didDetach = false;
        /**
         * Returned from onSurfaceTextureDestroyed: true lets TextureView release the texture,
         * false leaves it to the player holding it.
         */
        private boolean releasable = true;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            BLog.i(TAG, "SurfaceTexture Available!");
            // Only stores the new texture and tells the listener; no player is attached here.
            TextureVideoView.this.surfaceTexture = surfaceTexture;
            if (renderListener != null) {
                renderListener.onRenderAttached(1, TextureVideoView.this.surfaceTexture);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            BLog.i(TAG, "SurfaceTexture Size changed!");
            if (renderListener != null) {
                // Passes the stored texture, which may be one adopted from a player, rather than
                // the callback's argument.
                renderListener.onRenderSizeChanged(1, TextureVideoView.this.surfaceTexture, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            BLog.i(TAG, "SurfaceTexture Destroyed!");
            if (renderListener != null) {
                renderListener.onRenderDetached(1, TextureVideoView.this.surfaceTexture);
            }
            return releasable;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }

        public void setReleasable(boolean value) {
            releasable = value;
        }

        public boolean isReleasable() {
            return releasable;
        }

        @Override
        public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
            // Called by a player returning a texture. A different texture is always released; the
            // view's own texture is handled by phase and ownership.
            if (surfaceTexture == null) {
                BLog.i(TAG, "releaseSurfaceTexture: null");
            } else if (didDetach) {
                if (surfaceTexture != TextureVideoView.this.surfaceTexture) {
                    BLog.i(TAG, "releaseSurfaceTexture: didDetachFromWindow(): release different SurfaceTexture");
                    surfaceTexture.release();
                } else if (!releasable) {
                    BLog.i(TAG, "releaseSurfaceTexture: didDetachFromWindow(): release detached SurfaceTexture");
                    surfaceTexture.release();
                } else {
                    BLog.i(TAG, "releaseSurfaceTexture: didDetachFromWindow(): already released by TextureView");
                }
            } else if (willDetach) {
                if (surfaceTexture != TextureVideoView.this.surfaceTexture) {
                    BLog.i(TAG, "releaseSurfaceTexture: willDetachFromWindow(): release different SurfaceTexture");
                    surfaceTexture.release();
                } else if (!releasable) {
                    BLog.i(TAG, "releaseSurfaceTexture: willDetachFromWindow(): re-attach SurfaceTexture to TextureView");
                    setReleasable(true);
                } else {
                    BLog.i(TAG, "releaseSurfaceTexture: willDetachFromWindow(): will released by TextureView");
                }
            } else {
                if (surfaceTexture != TextureVideoView.this.surfaceTexture) {
                    BLog.i(TAG, "releaseSurfaceTexture: alive: release different SurfaceTexture");
                    surfaceTexture.release();
                } else if (!releasable) {
                    BLog.i(TAG, "releaseSurfaceTexture: alive: re-attach SurfaceTexture to TextureView");
                    setReleasable(true);
                } else {
                    BLog.i(TAG, "releaseSurfaceTexture: alive: will released by TextureView");
                }
            }
        }

        public void onWillDetachFromWindow() {
            BLog.i(TAG, "willDetachFromWindow()");
            willDetach = true;
        }

        public void onDidDetachFromWindow() {
            BLog.i(TAG, "didDetachFromWindow()");
            didDetach = true;
        }
    }
}
