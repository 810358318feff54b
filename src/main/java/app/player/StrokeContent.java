/*
 * Lottie content that draws a stroke. The base class receives the stroke's cap and join converted
 * to Paint values, together with the other stroke settings. This class adds a color animation and
 * an optional color filter, both applied to the inherited paint before each draw. addValueCallback
 * lets callers replace either one through value callbacks.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

public class StrokeContent extends BaseContent {
  private final String name;
  private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
  @Nullable private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

  public StrokeContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeStroke stroke) {
    super(lottieDrawable, layer, stroke.g().toPaintCap(), stroke.h().toPaintJoin(),
        stroke.c(), stroke.d(), stroke.e(), stroke.f());
    this.name = stroke.a();

    colorAnimation = stroke.b().a();
    colorAnimation.a(this);
    layer.a(colorAnimation);
  }

  @Override public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // Color and filter are set on every draw, so animation and callback changes show up. With no
    // filter animation the paint keeps whatever filter it already had.
    paint.setColor(colorAnimation.e());
    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.e());
    }

    super.draw(canvas, parentMatrix, parentAlpha);
  }

  @Override public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  @Override public <T> void addValueCallback(
      final T property, @Nullable final ValueHolder<T> valueCallback) {
    super.addValueCallback(property, valueCallback);
    if (property == LottieProperty.b) {
      colorAnimation.setValueCallback((ValueHolder<Integer>) valueCallback);
    } else if (property == LottieProperty.x) {
      // Passing null clears the filter animation, after which draw stops setting a filter.
      if (valueCallback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation = new StaticValueAnimation<>((ValueHolder<ColorFilter>) valueCallback);
      }
    }
  }
}
