/*
 * Maps animation progress through a cubic Bezier curve whose end points are (0,0) and (1,1), with
 * two control points from the caller. The x curve is sampled in 4096 steps to find the first step
 * whose x reaches the input, and the y value at that step is returned. cachedIndex keeps the last
 * hit, so rising inputs scan forward from there instead of from zero.
 */
package com.bilibili.norraria.combo;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
    private int cachedIndex = 0;
    private final PointF controlPoint1 = new PointF();
    private final PointF controlPoint2 = new PointF();

    public BezierInterpolator(float controlPoint1x, float controlPoint1y, float controlPoint2x, float controlPoint2y) {
        this.controlPoint1.x = controlPoint1x;
        this.controlPoint1.y = controlPoint1y;
        this.controlPoint2.x = controlPoint2x;
        this.controlPoint2.y = controlPoint2y;
    }

    @Override // android.animation.TimeInterpolator
    public float getInterpolation(float originalProgress) {
        float percentage = 1.0f;
        // The scan resumes from cachedIndex and restarts from 0 when the input has moved back
        // before it. If no step reaches the input, the last step, 4095/4096, is used.
        if (this.cachedIndex > 0 && cubicBezier(((this.cachedIndex - 1) * 1.0f) / 4096.0f, 0.0d, this.controlPoint1.x, this.controlPoint2.x, 1.0d) >= originalProgress) {
            this.cachedIndex = 0;
        }
        for (int i = this.cachedIndex; i < 4096; i++) {
            percentage = (i * 1.0f) / 4096.0f;
            if (cubicBezier(percentage, 0.0d, this.controlPoint1.x, this.controlPoint2.x, 1.0d) >= originalProgress) {
                this.cachedIndex = i;
                break;
            }
        }
        // Outputs above 0.999 snap to exactly 1, and the cache resets for the next run.
        double mixPercent = cubicBezier(percentage, 0.0d, this.controlPoint1.y, this.controlPoint2.y, 1.0d);
        if (mixPercent > 0.999d) {
            this.cachedIndex = 0;
            mixPercent = 1.0d;
        }
        return (float) mixPercent;
    }

    /**
     * Bernstein form with end points p1 and p2 and controls c1 and c2. For example, percent 0.5
     * gives 0.125*p1 + 0.375*c1 + 0.375*c2 + 0.125*p2.
     */
    public static double cubicBezier(double percent, double p1, double c1, double c2, double p2) {
        double t = percent;
        double t_ = 1.0d - percent;
        return (3.0d * t * t_ * t_ * c1) + (t_ * t_ * t_ * p1) + (3.0d * t_ * t * t * c2) + (t * t * t * p2);
    }
}
