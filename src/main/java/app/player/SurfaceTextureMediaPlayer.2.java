package app.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.ISurfaceTextureHolder;
import tv.danmaku.ijk.media.player.ISurfaceTextureHost;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

/**
 * Proxy that owns a SurfaceTexture-backed output. While a texture is set, outside setDisplay and
 * setSurface calls are ignored. prepareAsync waits until a Surface exists.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SurfaceTextureMediaPlayer extends MediaPlayerProxy implements IMediaPlayer, ISurfaceTextureHolder {
    // Carries a texture together with its host, so another player can take it over without it
    // being released.
    public static class DetachedSurfaceTexture {
        public final ISurfaceTextureHost host;
        public final SurfaceTexture surfaceTexture;

        public DetachedSurfaceTexture(ISurfaceTextureHost host, SurfaceTexture surfaceTexture) {
            this.host = host;
            this.surfaceTexture = surfaceTexture;
        }
    }

    private ISurfaceTextureHost surfaceTextureHost;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private boolean prepareDeferred = false;
    // Runs either 200 ms after prepareAsync or at once when a surface arrives. The flag limits it
    // to one real prepare per request. IllegalStateException from the prepare is swallowed.
    private Runnable deferredPrepare = new Runnable() {
        @Override
        public void run() {
            if (prepareDeferred) {
                prepareDeferred = false;
                try {
                    SurfaceTextureMediaPlayer.super.prepareAsync();
                } catch (IllegalStateException ignored) {
                }
            }
        }
    };

    public SurfaceTextureMediaPlayer(IMediaPlayer mediaPlayer) {
        super(mediaPlayer);
    }

    // The texture goes back to its host if there is one, and is released directly otherwise. The
    // Surface that wraps it is released as well.
    public void releaseSurface() {
        if (surfaceTexture != null) {
            if (surfaceTextureHost != null) {
                surfaceTextureHost.releaseSurfaceTexture(surfaceTexture);
            } else {
                surfaceTexture.release();
            }

            surfaceTexture = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseSurface();
        prepareDeferred = false;
    }

    @Override
    public void release() {
        super.release();
        releaseSurface();
        prepareDeferred = false;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (surfaceTexture == null) {
            super.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (surfaceTexture == null) {
            super.setSurface(surface);
        }
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Setting the same texture again does nothing. Otherwise the old texture and Surface are
        // released first. Null removes the output from the player.
        if (this.surfaceTexture != surfaceTexture) {
            releaseSurface();

            this.surfaceTexture = surfaceTexture;
            if (surfaceTexture == null) {
                super.setSurface(null);
            } else {
                surface = new Surface(surfaceTexture);
                super.setSurface(surface);

                // run a pending deferred prepare right away now that a surface exists
                HandlerFactory.removeCallbacks(0, deferredPrepare);
                deferredPrepare.run();
            }
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void setSurfaceTextureHost(ISurfaceTextureHost surfaceTextureHost) {
        this.surfaceTextureHost = surfaceTextureHost;
    }

    // Hands ownership out by clearing the fields without releasing anything, so a later
    // releaseSurface leaves the texture alive. The host is cleared even when null is returned.
    public DetachedSurfaceTexture detachSurfaceTexture() {
        ISurfaceTextureHost detachedHost = surfaceTextureHost;
        this.surfaceTextureHost = null;

        SurfaceTexture detachedSurfaceTexture = surfaceTexture;
        surfaceTexture = null;

        return detachedSurfaceTexture != null ? new DetachedSurfaceTexture(detachedHost, detachedSurfaceTexture) : null;
    }

    // The argument must not be null. The host is set before the texture so that later releases go
    // back to it.
    public void attachSurfaceTexture(DetachedSurfaceTexture detachedSurfaceTexture) {
        surfaceTextureHost = detachedSurfaceTexture.host;
        setSurfaceTexture(detachedSurfaceTexture.surfaceTexture);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Without a Surface, prepare is postponed 200 ms on HandlerFactory queue 0, or until
        // setSurfaceTexture supplies one.
        if (surface == null) {
            prepareDeferred = true;
            HandlerFactory.postDelayed(0, deferredPrepare, 200L);
        } else {
            prepareDeferred = false;
            super.prepareAsync();
        }
    }
}
