/*
 * Wraps a player so it can render into a SurfaceTexture, building a Surface from the texture and
 * handing it to the wrapped player. While a texture is held, plain setDisplay and setSurface calls
 * are ignored. prepareAsync waits for a surface: with none, it marks a prepare as pending and
 * schedules it after 200 ms, and setting a texture cancels that delay and runs the pending prepare
 * at once. A texture can be detached together with its host and attached to another instance,
 * which moves the rendering target between players.
 */
package app.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.ISurfaceTextureHolder;
import tv.danmaku.ijk.media.player.ISurfaceTextureHost;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

public class SurfaceTextureMediaPlayer extends MediaPlayerProxy implements IMediaPlayer, ISurfaceTextureHolder {
    private SurfaceTexture surfaceTexture;
    private ISurfaceTextureHost surfaceTextureHost;
    private Surface surface;
    /**
     * True from a deferred prepareAsync until prepareRunnable, reset or release clears it.
     */
    private boolean pendingPrepare = false;
    // runs a prepare that was deferred until a surface exists
    private Runnable prepareRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed run calls super.prepareAsync even if no surface has appeared yet, and an
            // IllegalStateException from it is swallowed.
            if (SurfaceTextureMediaPlayer.this.pendingPrepare) {
                SurfaceTextureMediaPlayer.this.pendingPrepare = false;
                try {
                    SurfaceTextureMediaPlayer.super.prepareAsync();
                } catch (IllegalStateException e) {}
            }
        }
    };

    public SurfaceTextureMediaPlayer(IMediaPlayer player) {
        super(player);
    }

    /**
     * A texture goes back to its host when one is set; otherwise it is released directly. The
     * Surface built on it is always released.
     */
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
        pendingPrepare = false;
    }

    @Override
    public void release() {
        super.release();
        releaseSurface();
        pendingPrepare = false;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Ignored while a texture is held, so the texture's Surface is not replaced by an outside
        // target.
        if (surfaceTexture == null) {
            super.setDisplay(holder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (surfaceTexture == null) {
            super.setSurface(surface);
        }
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        // Passing the same texture again does nothing. A new one first releases the old texture
        // and surface.
        if (surfaceTexture != texture) {
            releaseSurface();
            surfaceTexture = texture;
            if (texture == null) {
                super.setSurface(null);
            } else {
                surface = new Surface(texture);
                super.setSurface(surface);
                // The scheduled run is cancelled and the prepare runs now, since a surface exists.
                // With no pending prepare the run does nothing.
                HandlerFactory.removeCallbacks(0, prepareRunnable);
                prepareRunnable.run();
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

    public SurfaceTextureBinding detachSurfaceTexture() {
        // Hands over texture and host without releasing them, so the texture survives for
        // attachSurfaceTexture on another player. Returns null when no texture is held.
        ISurfaceTextureHost host = this.surfaceTextureHost;
        this.surfaceTextureHost = null;
        SurfaceTexture texture = surfaceTexture;
        surfaceTexture = null;
        return texture != null ? new SurfaceTextureBinding(host, texture) : null;
    }

    public void attachSurfaceTexture(SurfaceTextureBinding binding) {
        // The host is set before the texture, so a later release returns the texture to that same
        // host.
        surfaceTextureHost = binding.host;
        setSurfaceTexture(binding.surfaceTexture);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Example: called before any texture, the prepare is left pending and retried after 200
        // ms, or as soon as setSurfaceTexture supplies one. Called with a surface, it prepares
        // immediately.
        if (surface == null) {
            pendingPrepare = true;
            HandlerFactory.postDelayed(0, prepareRunnable, 200L);
        } else {
            pendingPrepare = false;
            super.prepareAsync();
        }
    }

    public static class SurfaceTextureBinding {
        public final ISurfaceTextureHost host;
        public final SurfaceTexture surfaceTexture;

        public SurfaceTextureBinding(ISurfaceTextureHost host, SurfaceTexture surfaceTexture) {
            this.host = host;
            this.surfaceTexture = surfaceTexture;
        }
    }
}
