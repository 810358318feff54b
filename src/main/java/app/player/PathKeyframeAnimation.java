/*
 * Wraps a list of keyframes, and each createAnimation call builds a new ShapePathKeyframeAnimation
 * over them that produces Path values.
 */
package app.player;

import android.graphics.Path;

import java.util.List;

public class PathKeyframeAnimation extends BaseDataSourceFactory<com.airbnb.lottie.model.content.h, Path> {
    public PathKeyframeAnimation(List<KeyFrame<com.airbnb.lottie.model.content.h>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<com.airbnb.lottie.model.content.h, Path> createAnimation() {
        return new ShapePathKeyframeAnimation(keyframes);
    }
}
