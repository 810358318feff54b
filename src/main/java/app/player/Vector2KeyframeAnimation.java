/*
 * Keyframe source for AspectRatio2 values whose createAnimation wraps its keyframes in a
 * PointKeyframeAnimation.
 */
package app.player;

import java.util.List;

public class Vector2KeyframeAnimation extends BaseDataSourceFactory<AspectRatio2, AspectRatio2> {

    /**
     * The package-private default starts at AspectRatio2(1f, 1f).
     */
    Vector2KeyframeAnimation() {
        this(new AspectRatio2(1f, 1f));
    }

    public Vector2KeyframeAnimation(AspectRatio2 startValue) {
        super(startValue);
    }

    public Vector2KeyframeAnimation(List<KeyFrame<AspectRatio2>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<AspectRatio2, AspectRatio2> createAnimation() {
        return new PointKeyframeAnimation(keyframes);
    }
}
