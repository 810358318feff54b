/*
 * Turns each keyframe into a Path: the start and end values of type h and the progress go to
 * keyframeValue's method a, and MiscUtils.shapeToPath writes the result into the path field. Every
 * call hands back that same Path object, so a caller keeping it across calls holds a shared
 * instance.
 */
package app.player;

import android.graphics.Path;

import com.airbnb.lottie.model.content.h;

import java.util.List;

public class ShapePathKeyframeAnimation extends BaseKeyframeAnimation<h, Path> {

  private final h keyframeValue = new h();
  private final Path path = new Path();

  public ShapePathKeyframeAnimation(List<KeyFrame<h>> keyframes) {
    super(keyframes);
  }

  @Override
  public Path getValue(KeyFrame<h> keyFrame, float keyframeProgress) {
    return getPath(keyFrame, keyframeProgress);
  }

  public Path getPath(KeyFrame<h> keyFrame, float keyframeProgress) {
    h startShapePath = keyFrame.startValue;
    h endShapePath = keyFrame.endValue;

    keyframeValue.a(
        startShapePath,
        endShapePath,
        keyframeProgress);
    MiscUtils.shapeToPath(keyframeValue, path);
    return path;
  }
}
