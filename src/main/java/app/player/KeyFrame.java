/*
 * Holds one animation keyframe: start and end values, an optional interpolator, a start frame and
 * an optional end frame. It converts those frames into progress fractions of the composition's
 * duration and caches them on first use. The single-value constructor makes a constant keyframe
 * with no composition that spans progress 0 to 1.
 */
package app.player;

import android.graphics.PointF;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class KeyFrame<T> {
  @Nullable private final LottieComposition composition;
  @Nullable public final T startValue;
  public final @Nullable T endValue;
  public final @Nullable Interpolator interpolator;
  public final float startFrame;
  public @Nullable Float endFrame;

  /**
   * Float.MIN_VALUE marks "not yet computed", so each progress value is derived from the
   * composition at most once.
   */
  private float startProgress = Float.MIN_VALUE;
  private float endProgress = Float.MIN_VALUE;
  public PointF controlPoint1 = null;
  public PointF controlPoint2 = null;

  public KeyFrame(LottieComposition composition, @Nullable T startValue, @Nullable T endValue,
                  @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  public KeyFrame(T value) {
    composition = null;
    startValue = value;
    endValue = value;
    interpolator = null;
    startFrame = Float.MIN_VALUE;
    endFrame = Float.MAX_VALUE;
  }

  public float getStartProgress() {
    if (composition == null) {
      return 0f;
    } else if (startProgress == Float.MIN_VALUE) {
      // For example, startFrame 30, getStartFrame() 0 and getDurationFrames() 60 give 0.5.
      startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
    return startProgress;
  }

  public float getEndProgress() {
    if (composition == null) {
      return 1f;
    } else if (endProgress == Float.MIN_VALUE) {
      // A null end frame means the keyframe runs to the end of the composition, so its end
      // progress is 1.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        float startToEndDiff = endFrame - startFrame;
        // For example, startFrame 30, endFrame 45, composition start 0 and duration 60 give 0.5 +
        // 15 / 60 = 0.75.
        endProgress = getStartProgress() + startToEndDiff / composition.getDurationFrames();
      }
    }
    return endProgress;
  }

  public boolean isHold() {
    // Without an interpolator the value holds at startValue instead of blending toward endValue.
    return interpolator == null;
  }

  public boolean containsProgress(@FloatRange(from = 0f, to = 1f) float progress) {
    // The range is half-open, so at a boundary shared by two adjacent keyframes only the later one
    // contains that progress.
    return progress >= getStartProgress() && progress < getEndProgress();
  }

  @Override public String toString() {
    return "Keyframe{" +
      "startValue=" + startValue +
      ", endValue=" + endValue +
      ", startFrame=" + startFrame +
      ", endFrame=" + endFrame +
      ", interpolator=" + interpolator +
      '}';
  }
}
