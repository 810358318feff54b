/*
 * Implements RenderView on a TextureView. It tracks the SurfaceTexture that either the view or a
 * texture-holding player supplies, so that a player can draw into this view. One inner
 * TextureSurfaceListener serves as both the TextureView listener and the player's
 * ISurfaceTextureHost. Its recyclable flag, shared with bindPlayer, records whether the
 * TextureView may release the current texture. Its willDetach and didDetach flags, set around
 * onDetachedFromWindow, decide which side releases a texture. Measurement is handed to the
 * callback's onLayout.
 */
package com.bilibili.norraria.playercore.videoview;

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

public class TextureRenderView extends TextureView implements RenderView {
    /**
     * These hold the raw MeasureSpec ints from onMeasure, not pixel sizes, and are forwarded to
     * onLayout.
     */
    private int measuredWidth;
    private int measuredHeight;

    private RenderCallback renderCallback;
    /**
     * This single instance gets the view's texture events and is also handed to players as their
     * texture host.
     */
    private TextureRenderView.TextureSurfaceListener surfaceListener = new TextureRenderView.TextureSurfaceListener();
    /**
     * The texture currently shown. It is set when the view creates one or when bindPlayer adopts a
     * player's, and cleared by unbindPlayer.
     */
    private SurfaceTexture savedSurfaceTexture;
    private Rect layoutRect;

    public TextureRenderView(Context context) {
        super(context);
        this.layoutRect = new Rect();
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
    public void setRenderCallback(RenderCallback proxy) {
        this.renderCallback = proxy;
    }

    @Override
    public void attach() {
        if (this.renderCallback == null) {
            throw new IllegalStateException("Proxy must be bind first!");
        } else {
            // Installing the listener here is what routes surface events to renderCallback; before
            // attach no texture event reaches the callback.
            this.setKeepScreenOn(true);
            this.setSurfaceTextureListener(this.surfaceListener);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.requestFocus();
            this.renderCallback.onAttached();
        }
    }

    @Override
    public void detach() {
        // This reverses attach's screen, listener and focus settings, but keeps renderCallback and
        // the saved texture.
        this.setKeepScreenOn(false);
        this.setSurfaceTextureListener(null);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flags bracket the framework teardown. releaseSurfaceTexture calls made during it
        // take the willDetach branch, and later calls take the didDetach branch. Exceptions from
        // super are swallowed so markDidDetach always runs.
        this.surfaceListener.markWillDetach();

        try {
            super.onDetachedFromWindow();
        } catch (Exception ignored) {
        }

        this.surfaceListener.markDidDetach();
    }

    @Override
    public void setLayoutSize(int defaultWidth, int defaultHeight) {
        // This needs existing layout params, as set when the view was added to a parent; otherwise
        // lp is null.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = defaultWidth;
        lp.height = defaultHeight;
        this.setLayoutParams(lp);
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    @Override
    public void onSarChanged(int videoSarNum, int videoSarDen) {
    }

    @Override
    public void setScreenOn(boolean screenOn) {
        // Keep-screen-on is applied to both this view and its root view.
        super.setKeepScreenOn(screenOn);
        this.getRootView().setKeepScreenOn(screenOn);
    }

    @Override
    public void bindPlayer(IMediaPlayer player) throws IllegalStateException {
        if (player != null) {
            // True while the listener is recyclable, meaning no texture-holding player has claimed
            // the view's texture since the last release.
            boolean isAnotherMediaPlayer = this.surfaceListener.isRecyclable();
            ISurfaceTextureHolder textureHolder = null;
            SurfaceTexture surfaceTexture = null;
            if (player instanceof ISurfaceTextureHolder) {
                textureHolder = (ISurfaceTextureHolder) player;
                surfaceTexture = textureHolder.getSurfaceTexture();
            }

            // A view whose texture is already owned by a player cannot accept a player that brings
            // no texture of its own.
            if (!isAnotherMediaPlayer && surfaceTexture == null) {
                Log.e("TextureVideoView", "should create new TextureView for new TextureMediaPlayer");
                throw new IllegalStateException("TextureVideoView: should create new TextureView for new TextureMediaPlayer 1");
            } else {
                if (surfaceTexture != null) {
                    // Rebinding the same texture only logs and changes nothing.
                    if (this.savedSurfaceTexture == surfaceTexture) {
                        Log.e("TextureVideoView", "run into mSurfaceTexture == savedSurfaceTexture, should create new TextureView for new TextureMediaPlayer?");
                    } else {
                        // A player offering a new texture while the view still holds an unowned
                        // one is refused.
                        if (this.savedSurfaceTexture != null && isAnotherMediaPlayer) {
                            Log.e("TextureVideoView", "should create new TextureView for old TextureMediaPlayer");
                            throw new IllegalStateException("TextureVideoView: should create new TextureView for old TextureMediaPlayer");
                        }

                        // The player's texture is adopted and displayed, and this listener becomes
                        // its host. Marking it non-recyclable makes onSurfaceTextureDestroyed
                        // return false, so the TextureView does not release it.
                        this.savedSurfaceTexture = surfaceTexture;
                        this.setSurfaceTexture(surfaceTexture);
                        ((ISurfaceTextureHolder) player).setSurfaceTextureHost(this.surfaceListener);
                        this.surfaceListener.setRecyclable(false);
                    }
                } else if (textureHolder != null) {
                    // A texture holder without a texture of its own is given the saved one, if one
                    // exists.
                    if (!isAnotherMediaPlayer) {
                        Log.e("TextureVideoView", "should create new TextureView for new TextureMediaPlayer");
                        throw new IllegalStateException("TextureVideoView: should create new TextureView for new TextureMediaPlayer 2");
                    }

                    if (this.savedSurfaceTexture != null) {
                        textureHolder.setSurfaceTexture(this.savedSurfaceTexture);
                        textureHolder.setSurfaceTextureHost(this.surfaceListener);
                        this.surfaceListener.setRecyclable(false);
                    }
                } else {
                    // A plain player gets a new Surface wrapping the saved texture. With no
                    // texture yet, nothing is set here, and the texture later reaches
                    // renderCallback through onSurfaceCreated.
                    if (!isAnotherMediaPlayer) {
                        Log.e("TextureVideoView", "should create new TextureView for MediaPlayer");
                        throw new IllegalStateException("TextureVideoView: should create new TextureView for MediaPlayer");
                    }

                    if (this.savedSurfaceTexture != null) {
                        player.setSurface(new Surface(this.savedSurfaceTexture));
                    }
                }

            }
        }
    }

    @Override
    public void unbindPlayer(IMediaPlayer player) {
        // The saved texture is forgotten even when player is null; the recyclable flag is left as
        // it is.
        this.savedSurfaceTexture = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void applyRotation(int rotation) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the callback rewrites layoutRect to (0, 0, 1280, 720), the view measures as 1280 by
        // 720. Without a callback the raw spec values become the dimensions.
        measuredWidth = widthMeasureSpec;
        measuredHeight = heightMeasureSpec;
        this.layoutRect.set(0, 0, widthMeasureSpec, heightMeasureSpec);
        if (this.renderCallback != null) {
            this.renderCallback.onLayout(measuredWidth, measuredHeight, this.layoutRect);
        }

        this.setMeasuredDimension(this.layoutRect.right, this.layoutRect.bottom);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (this.renderCallback != null) {
            // The layout is re-run only when the changed view is shown and this view is attached,
            // using that view's current size. An IllegalStateException from the callback ends the
            // handler quietly.
            if (changedView.isShown() && ViewCompat.isAttachedToWindow(this)) {
                Rect rect = new Rect(0, 0, changedView.getWidth(), changedView.getHeight());
                try {
                    this.renderCallback.onLayout(measuredWidth, measuredHeight, rect);
                } catch (IllegalStateException lateException) {
                    return;
                }
            }
        }
    }

    private class TextureSurfaceListener implements SurfaceTextureListener, ISurfaceTextureHost {
        /**
         * Both detach flags only ever go from false to true; nothing resets them.
         */
        private boolean willDetach;
        private boolean didDetach;
        /**
         * Starts true; bindPlayer clears it when a player's texture is in use, and
         * releaseSurfaceTexture sets it again.
         */
        private boolean recyclable;

        private TextureSurfaceListener() {
            this.willDetach = false;
            this.didDetach = false;
            this.recyclable = true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            BLog.i("TextureVideoView", "SurfaceTexture Available!");
            // The view's own texture replaces any saved one; surface type 1 is passed for every
            // texture event here.
            TextureRenderView.this.savedSurfaceTexture = surface;
            if (TextureRenderView.this.renderCallback != null) {
                TextureRenderView.this.renderCallback.onSurfaceCreated(1, TextureRenderView.this.savedSurfaceTexture);
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            BLog.i("TextureVideoView", "SurfaceTexture Size changed!");
            if (TextureRenderView.this.renderCallback != null) {
                TextureRenderView.this.renderCallback.onSurfaceChanged(1, TextureRenderView.this.savedSurfaceTexture, width, height);
            }

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            BLog.i("TextureVideoView", "SurfaceTexture Destroyed!");
            if (TextureRenderView.this.renderCallback != null) {
                TextureRenderView.this.renderCallback.onSurfaceDestroyed(1, TextureRenderView.this.savedSurfaceTexture);
            }

            // Returning true lets the TextureView release the texture. false keeps it alive for
            // the player that owns it.
            return this.recyclable;
        }

        public void setRecyclable(boolean recyclable) {
            this.recyclable = recyclable;
        }

        public boolean isRecyclable() {
            return this.recyclable;
        }

        @Override
        public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
            // A null texture is ignored. A texture other than the saved one is always released
            // here. For the saved one: after detach it is released here if non-recyclable, since
            // the view kept it alive. Before or without detach, a non-recyclable texture is marked
            // recyclable so the view frees it on destruction. A recyclable texture is left to the
            // TextureView.
            if (surfaceTexture == null) {
                BLog.i("TextureVideoView", "releaseSurfaceTexture: null");
            } else if (this.didDetach) {
                if (surfaceTexture != TextureRenderView.this.savedSurfaceTexture) {
                    BLog.i("TextureVideoView", "releaseSurfaceTexture: didDetachFromWindow(): release different SurfaceTexture");
                    surfaceTexture.release();
                } else if (!this.recyclable) {
                    BLog.i("TextureVideoView", "releaseSurfaceTexture: didDetachFromWindow(): release detached SurfaceTexture");
                    surfaceTexture.release();
                } else {
                    BLog.i("TextureVideoView", "releaseSurfaceTexture: didDetachFromWindow(): already released by TextureView");
                }
            } else if (this.willDetach) {
                if (surfaceTexture != TextureRenderView.this.savedSurfaceTexture) {
                    BLog.i("TextureVideoView", "releaseSurfaceTexture: willDetachFromWindow(): release different SurfaceTexture");
                    surfaceTexture.release();
                } else if (!this.recyclable) {
                    BLog.i("TextureVideoView", "releaseSurfaceTexture: willDetachFromWindow(): re-attach SurfaceTexture to TextureView");
                    this.setRecyclable(true);
                } else {
                    BLog.i("TextureVideoView", "releaseSurfaceTexture: willDetachFromWindow(): will released by TextureView");
                }
            } else if (surfaceTexture != TextureRenderView.this.savedSurfaceTexture) {
                BLog.i("TextureVideoView", "releaseSurfaceTexture: alive: release different SurfaceTexture");
                surfaceTexture.release();
            } else if (!this.recyclable) {
                BLog.i("TextureVideoView", "releaseSurfaceTexture: alive: re-attach SurfaceTexture to TextureView");
                this.setRecyclable(true);
            } else {
                BLog.i("TextureVideoView", "releaseSurfaceTexture: alive: will released by TextureView");
            }

        }

        public void markWillDetach() {
            BLog.i("TextureVideoView", "willDetachFromWindow()");
            this.willDetach = true;
        }

        public void markDidDetach() {
            BLog.i("TextureVideoView", "didDetachFromWindow()");
            this.didDetach = true;
        }
    }
}
