/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): a player that renders into a SurfaceTexture.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHolder {
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTextureHost(ISurfaceTextureHost surfaceTextureHost);
}
