/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): the owner that takes back a SurfaceTexture.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHost {
    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
