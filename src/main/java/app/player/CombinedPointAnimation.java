/*
 * Drives two float keyframe animations with one progress value and exposes their outputs together
 * as one point. setProgress is the only place the point is refreshed and listeners are notified,
 * so reads reflect the last progress set.
 */
package app.player;

import android.graphics.PointF;

import java.util.Collections;

public class CombinedPointAnimation extends BaseKeyframeAnimation {
    private final PointF point = new PointF();
    private final BaseKeyframeAnimation<Float, Float> xAnimation;
    private final BaseKeyframeAnimation<Float, Float> yAnimation;

    public CombinedPointAnimation(BaseKeyframeAnimation<Float, Float> xAnimation,
                           BaseKeyframeAnimation<Float, Float> yAnimation) {
        // Holds no keyframes of its own, because every value comes from the x and y animations.
        super(Collections.<KeyFrame<Float>>emptyList());
        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;
    }

    @Override
    public void setProgress(float progress) {
        xAnimation.setProgress(progress);
        yAnimation.setProgress(progress);
        // The same PointF instance is reused and returned on every read, so a caller that keeps it
        // sees later updates unless it copies the point.
        point.set(xAnimation.getCurrentValue(), yAnimation.getCurrentValue());
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    PointF resolvePoint(KeyFrame keyframe, float progress) {
        return point;
    }

    @Override
    public PointF getCurrentValue() {
        return findKeyframe();
    }

    public PointF findKeyframe() {
        return resolvePoint(null, 0f);
    }
}
