/*
 * Holds PointF keyframes and, when asked, builds a PointValueAnimation over the keyframes kept by
 * the base class.
 */
package app.player;

import android.graphics.PointF;

import java.util.List;

public class PointKeyframeAnimation2 extends BaseDataSourceFactory<PointF, PointF> {

    public PointKeyframeAnimation2(List<KeyFrame<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        return new PointValueAnimation(keyframes);
    }
}
