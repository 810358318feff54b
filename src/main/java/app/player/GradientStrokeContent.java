/*
 * Paints a stroke with a linear or radial gradient shader that moves and recolors as three
 * keyframe animations advance. The constructor pulls the color stops, start point and end point
 * animations from the stroke model, registers this content as a listener on each, and hands each
 * to the layer. Each draw measures the current bounds, picks the linear or radial path by gradient
 * type, and installs that shader on the inherited paint before the base class draws. Built shaders
 * are cached per gradient kind, keyed by a hash of the three animations' sampled progress, so
 * frames whose sampled progress matches reuse a shader instead of allocating one.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.airbnb.lottie.f;
import com.airbnb.lottie.model.content.GradientType;
import com.airbnb.lottie.model.content.c_2;
import com.airbnb.lottie.model.content.e;
import com.airbnb.lottie.model.layer.a_2;

/**
 * Internal class that handles content for a gradient stroke object.
 */
public class GradientStrokeContent extends BaseContent  {
  /**
   * Two caches are kept because a key is only the progress hash and would map to either shader
   * type; the gradient type is fixed per instance, so in practice only one of them fills.
   */
  private final LongSparseArray2<LinearGradient> linearCache = new LongSparseArray2<>();
  private final LongSparseArray2<RadialGradient> radialCache = new LongSparseArray2<>();
  private final RectF bounds = new RectF();
  private final String name;
  private final GradientType gradientType;
  /**
   * Number of progress buckets per animation used by the cache key: a value from the drawable
   * divided by 32 and truncated, so anything below 32 gives 0 buckets.
   */
  private final int sampleScale;
  private final BaseKeyframeAnimation<c_2, c_2> colorAnimation;
  private final BaseKeyframeAnimation<PointF, PointF> startPointAnimation;
  private final BaseKeyframeAnimation<PointF, PointF> endPointAnimation;

  public GradientStrokeContent(f lottieDrawable, a_2 layer, e stroke) {
    super(lottieDrawable, layer, stroke.h().toPaintCap(), stroke.i().toPaintJoin(), stroke.d(),
        stroke.g(), stroke.j(), stroke.k());

    name = stroke.a();
    gradientType = stroke.b();
    // Integer division by truncation: a value of 100 gives 3, and 20 gives 0.
    sampleScale = (int) (lottieDrawable.s().c() / 32f);
    colorAnimation = stroke.c().a();
    // This is repeated for all three animations so that a change in any one of them reaches this
    // content.
    colorAnimation.addListener(this);
    layer.a(colorAnimation);

    startPointAnimation = stroke.e().a();
    startPointAnimation.addListener(this);
    layer.a(startPointAnimation);

    endPointAnimation = stroke.f().a();
    endPointAnimation.addListener(this);
    layer.a(endPointAnimation);
  }



  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // Bounds must be refreshed before the shader is built, because the gradient coordinates below
    // are offsets from the center of these bounds.
    getBounds(bounds, parentMatrix);
    // The shader has to be on the paint before the base draw runs, since the base class paints the
    // stroke with this same paint.
    if (gradientType == GradientType.Linear) {
      paint.setShader(createLinearGradient());
    } else {
      paint.setShader(createRadialGradient());
    }
    super.draw(canvas, parentMatrix, parentAlpha);
  }

  @Override public String getName() {
    return name;
  }

  private LinearGradient createLinearGradient() {
    // A hit returns the cached shader without reading the animations' current values, so the cache
    // key alone decides whether a new gradient is built.
    int gradientHash = gradientCacheKey();
    LinearGradient gradient = linearCache.get(gradientHash);
    if (gradient != null) {
      return gradient;
    }
    PointF startPoint = startPointAnimation.getCurrentValue();
    PointF endPoint = endPointAnimation.getCurrentValue();
    c_2 colorStops = colorAnimation.getCurrentValue();
    int[] colors = colorStops.b();
    float[] positions = colorStops.a();
    // Each point is the bounds center plus the animated offset, truncated to int; with bounds left
    // 0, width 100, top 0, height 50 and a start offset of (-20, 0), the gradient starts at (30,
    // 25).
    gradient = new LinearGradient((int) (bounds.left + bounds.width() / 2 + startPoint.x),
        (int) (bounds.top + bounds.height() / 2 + startPoint.y),
        (int) (bounds.left + bounds.width() / 2 + endPoint.x),
        (int) (bounds.top + bounds.height() / 2 + endPoint.y),
        colors, positions, Shader.TileMode.CLAMP);
    linearCache.put(gradientHash, gradient);
    return gradient;
  }

  private RadialGradient createRadialGradient() {
    int gradientHash = gradientCacheKey();
    RadialGradient gradient = radialCache.get(gradientHash);
    if (gradient != null) {
      return gradient;
    }
    PointF startPoint = startPointAnimation.getCurrentValue();
    PointF endPoint = endPointAnimation.getCurrentValue();
    c_2 colorStops = colorAnimation.getCurrentValue();
    int[] colors = colorStops.b();
    float[] positions = colorStops.a();
    // The center is the truncated start point, and the radius is the distance between the
    // truncated start and end points; with the bounds above, a start at (30, 25) and an end offset
    // of (10, 0), giving (60, 25), the radius is 30.
    gradient = new RadialGradient((int) (bounds.left + bounds.width() / 2 + startPoint.x),
        (int) (bounds.top + bounds.height() / 2 + startPoint.y),
        (float) Math.hypot((int) (bounds.left + bounds.width() / 2 + endPoint.x) -
                (int) (bounds.left + bounds.width() / 2 + startPoint.x),
            (int) (bounds.top + bounds.height() / 2 + endPoint.y) -
                (int) (bounds.top + bounds.height() / 2 + startPoint.y)),
        colors, positions, Shader.TileMode.CLAMP);
    radialCache.put(gradientHash, gradient);
    return gradient;
  }

  /**
   * Builds the key from each animation's progress scaled by sampleScale and rounded, multiplying
   * 17 by 31 and by each nonzero term. With sampleScale 10 and progress 0.5, 0.25 and 1.0, the
   * terms are 5, 3 and 10, and the key goes 2635, 245055, 75967050. Zero terms are skipped so that
   * they do not collapse the product to 0; if sampleScale is 0, every key is 17.
   */
  private int gradientCacheKey() {
    int progressHash = 17;
    int startPointProgress = Math.round(startPointAnimation.getProgress() * sampleScale);
    // Rounding groups nearby progress values into one bucket, so small steps in an animation reuse
    // the same cached gradient.
    if (startPointProgress != 0) {
      progressHash = progressHash * 31 * startPointProgress;
    }
    int endPointProgress = Math.round(endPointAnimation.getProgress() * sampleScale);
    if (endPointProgress != 0) {
      progressHash = progressHash * 31 * endPointProgress;
    }
    int colorProgress = Math.round(colorAnimation.getProgress() * sampleScale);
    if (colorProgress != 0) {
      progressHash = progressHash * 31 * colorProgress;
    }
    return progressHash;
  }
}
