/*
 * Produces integer values between keyframes for the inherited KeyframeAnimation. getValue
 * delegates to computeInteger, which either defers to a value callback or interpolates.
 */
package app.player;

import java.util.List;

public class IntegerKeyframeAnimation extends KeyframeAnimation<Integer> {
    @Override
    Integer getValue(KeyFrame<Integer> keyframe, float keyframeProgress) {
        return computeInteger(keyframe, keyframeProgress);
    }
    public IntegerKeyframeAnimation(List<KeyFrame<Integer>> keyframes) {
        super(keyframes);
    }

    Integer computeInteger(KeyFrame<Integer> keyframe, float keyframeProgress) {
        // Both ends must be present; a keyframe missing either one fails loudly instead of
        // interpolating.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        // When a callback is set, it replaces interpolation and receives the frame range, both
        // values, the given progress, and the animation's linear and interpolated progress.
        if (valueCallback != null) {
            return valueCallback.getValueInternal(
                    keyframe.startFrame,
                    keyframe.endFrame,
                    keyframe.startValue,
                    keyframe.endValue,
                    keyframeProgress,
                    getLinearCurrentKeyframeProgress(),
                    getInterpolatedCurrentKeyframeProgress());
        }

        // Without a callback, the result comes from MiscUtils.lerp using the keyframe-local
        // progress.
        return MiscUtils.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
    }
}
