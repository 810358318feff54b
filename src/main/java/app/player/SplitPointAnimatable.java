/*
 * Builds a point animation from two independent float animatables. Each createAnimation call
 * creates fresh x and y animations and combines them into a PointKeyframeAnimation producing
 * PointF values.
 */
package app.player;

import android.graphics.PointF;

public class SplitPointAnimatable implements AnimatableValue<PointF, PointF> {
    private final FloatKeyframeAnimation xAnimatable;
    private final FloatKeyframeAnimation yAnimatable;

    public SplitPointAnimatable(FloatKeyframeAnimation xAnimatable, FloatKeyframeAnimation yAnimatable) {
        this.xAnimatable = xAnimatable;
        this.yAnimatable = yAnimatable;
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        return new PointKeyframeAnimation(
                xAnimatable.createAnimation(),
                yAnimatable.createAnimation());
    }
}
