/*
 * Receives pinch-scale begin, update and end events from a ScaleGestureDetector, along with crop
 * rectangle changes and selected page positions.
 */
package app.player;

import android.graphics.RectF;
import android.view.ScaleGestureDetector;

public interface GestureListener {
    void onScaleBegin(ScaleGestureDetector detector);
    void onScale(ScaleGestureDetector detector);
    void onScaleEnd(ScaleGestureDetector detector);
    void onCropRectChanged(RectF crop);
    void onPageSelected(int position);
}
