/*
 * Receives a render view's lifecycle: attachment, then surface creation, change and destruction,
 * each with a surface type and surface object, plus layout measurement.
 */
package com.bilibili.norraria.playercore.videoview;

import android.graphics.Rect;

public interface RenderCallback {
    void onAttached();

    void onSurfaceCreated(int surfaceType, Object surface);

    void onSurfaceChanged(int surfaceType, Object surface, int width, int height);

    /**
     * The callback may rewrite rect; TextureRenderView then uses rect.right and rect.bottom as its
     * measured size.
     */
    void onLayout(int surfaceWidthMeasure, int surfaceHeightMeasure, Rect rect);

    void onSurfaceDestroyed(int surfaceType, Object surface);
}
