/*
 * Maps animation progress through a cubic Bezier curve from (0,0) to (1,1) with two control
 * points. It scans the curve parameter in 4096 steps for the first point whose x reaches the
 * input, then returns that point's y.
 */
package com.bilibili.bililive.videoliveplayer.ui.widget.enter;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {

    /**
     * The search resumes from the last match and restarts from 0 when the input has moved back
     * before it.
     */
    private int cachedIndex = 0;
    private final PointF controlPoint1 = new PointF();
    private final PointF controlPoint2 = new PointF();

    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        controlPoint1.x = x1;
        controlPoint1.y = y1;
        controlPoint2.x = x2;
        controlPoint2.y = y2;
    }

    @Override
    public float getInterpolation(float t) {
        int index = cachedIndex;
        float t1 = t;
        final int precision = 1024 * 4;
        float timeInterval = 1F / precision;
        // If the x just before the cached step already reaches t, the input went backwards, so the
        // scan restarts at 0.
        if (index > 0 && bezier((index - 1) * timeInterval, 0, controlPoint1.x, controlPoint2.x, 1) >= t) {
            index = 0;
        }
        for (int i = index; i < precision; i++) {
            t1 = i * timeInterval;
            final double value = bezier(t1, 0, controlPoint1.x, controlPoint2.x, 1);
            // If no step reaches t, t1 stays at the last step, 4095 / 4096.
            if (value >= t) {
                cachedIndex = i;
                break;
            }
        }
        double value = bezier(t1, 0, controlPoint1.y, controlPoint2.y, 1);
        // Outputs near the end snap to exactly 1, and the cache resets for the next run.
        if (value > 0.999) {
            value = 1;
            cachedIndex = 0;
        }
        return (float) value;
    }

    public static double bezier(double t, double a, double b, double c, double d) {
        // Cubic Bernstein form with end values a and d and control values b and c.
        double _t = 1 - t;
        return _t * _t * _t * a + 3 * _t * _t * t * b + 3 * _t * t * t * c + t * t * t * d;
    }
}
