/*
 * Receives the full updated list of points after a change.
 */
package app.player;

import android.graphics.PointF;

import java.util.List;

public interface OnPointsChangeListener {
    void onPointsChanged(List<PointF> points);
}
