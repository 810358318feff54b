/*
 * Receives crop rectangle updates: while it changes, when it is scaled by a zoom with offsets, and
 * when it is finished.
 */
package app.player;

import android.graphics.RectF;

public interface OnCropRectListener {

    void onCropRectChanged(RectF rectF);

    void onCropRectScaled(RectF rectF, float zoom, float deltaX, float deltaY);

    void onCropRectFinished(RectF rectF);
}
