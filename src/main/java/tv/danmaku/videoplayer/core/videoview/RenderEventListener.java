/*
 * Receives a renderer's surface events; TextureVideoView reports render type 1 with its
 * SurfaceTexture, plus its measured size and display rectangle.
 */
package tv.danmaku.videoplayer.core.videoview;

import android.graphics.Rect;

public interface RenderEventListener {
    void onRenderAttached(int renderType, Object target);

    void onRenderDetached(int renderType, Object target);

    void onRenderSizeChanged(int renderType, Object target, int width, int height);

    void onLayoutChanged(int width, int height, Rect rect);

    void onSurfaceReady();
}
