/*
 * Float keyframe source whose createAnimation wraps its keyframes in a FloatKeyframeTrack. The
 * no-argument constructor passes the single value 0f to the base class.
 */
package app.player;

import java.util.List;

public class FloatKeyframeAnimation extends BaseDataSourceFactory<Float, Float> {
    FloatKeyframeAnimation() {
        super(0f);
    }

    public FloatKeyframeAnimation(List<KeyFrame<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Float, Float> createAnimation() {
        return new FloatKeyframeTrack(keyframes);
    }
}
