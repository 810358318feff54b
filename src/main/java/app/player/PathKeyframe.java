/*
 * A keyframe that also holds a curved Path from its start point to its end point, built from the
 * source keyframe's two control points. The path stays null when the end point is missing or
 * equals the start point.
 */
package app.player;

import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

/**
 * Keyframe that is only meant to be used for paths.
 */
public class PathKeyframe extends KeyFrame<PointF> {
    @Nullable
    private Path path;

    public PathKeyframe(LottieComposition composition, KeyFrame<PointF> keyFrame) {
        super(composition, keyFrame.startValue, keyFrame.endValue,
                keyFrame.interpolator, keyFrame.startFrame, keyFrame.endFrame);
        // Coordinates are compared, so a keyframe that does not move gets no path.
        final boolean pointEqual = endValue != null && startValue != null &&
                startValue.equals(endValue.x, endValue.y);
        if (endValue == null || pointEqual) {
            return;
        }

        // The curve uses the source keyframe's control points, not fields of this object.
        path = PathUtils.createCurvePath(startValue, endValue, keyFrame.controlPoint1,
                keyFrame.controlPoint2);
    }

    @Nullable
    Path getPath() {
        return path;
    }
}
