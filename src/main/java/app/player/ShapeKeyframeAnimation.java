/*
 * Interpolates GradientColor keyframes for the inherited KeyframeAnimation. A single cache object
 * sized from the first keyframe is refilled on every call.
 */
package app.player;

import java.util.List;

public class ShapeKeyframeAnimation extends KeyframeAnimation<com.airbnb.lottie.model.content.GradientColor> {
    @Override
    com.airbnb.lottie.model.content.GradientColor getValue(KeyFrame<com.airbnb.lottie.model.content.GradientColor> keyframe, float keyframeProgress) {
        return computeShape(keyframe, keyframeProgress);
    }

    // Used for interpolating the keyframe.
    private final com.airbnb.lottie.model.content.GradientColor cache;

    public ShapeKeyframeAnimation(List<KeyFrame<com.airbnb.lottie.model.content.GradientColor>> keyframes) {
        super(keyframes);

        int numCurves = 0;
        // The keyframe list must not be empty, or get(0) throws. A null first start value leaves
        // zero-length arrays.
        com.airbnb.lottie.model.content.GradientColor initialShapeData = keyframes.get(0).startValue;
        if (initialShapeData != null) {
            numCurves = initialShapeData.getSize();
        }
        cache = new com.airbnb.lottie.model.content.GradientColor(new float[numCurves], new int[numCurves]);
    }

    com.airbnb.lottie.model.content.GradientColor computeShape(KeyFrame<com.airbnb.lottie.model.content.GradientColor> keyframe, float keyframeProgress) {
        cache.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
        return cache;
    }
}
