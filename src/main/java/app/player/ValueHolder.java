package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.airbnb.lottie.value.LottieFrameInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ValueHolder<T> {
  /**
   * One FrameInfo is kept per holder and refilled on every evaluate call, so getValue should read
   * it during the call only.
   */
  private final LottieFrameInfo<T> mutableValue = new LottieFrameInfo<>();
  @Nullable protected T value = null;
  @Nullable BaseKeyframeAnimation<?, ?> presenter;

  /**
   * Creates a holder that always returns the given static value.
   */
  public ValueHolder(@NonNull T staticValue) {
    value = staticValue;
  }

  public ValueHolder() {
  }

  /**
   * Returns the static value; override to compute the value from the frame info instead.
   * @param frameInfo information about the current frame
   */
  public T getValue(LottieFrameInfo<T> frameInfo) {
    if (value == null) {
      throw new IllegalArgumentException(
          "You must provide a static value in the constructor , " + "call setValue, or override getValue.");
    }
    return value;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public final T evaluate(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress,
                          float interpolatedKeyframeProgress, float overallProgress) {
    return getValue(mutableValue.set(
        startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public final void setListener(@Nullable BaseKeyframeAnimation<?,?> listener) {
    this.presenter = listener;
  }
}
