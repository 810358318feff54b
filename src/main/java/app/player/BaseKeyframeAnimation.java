/*
 * Maps a progress value onto a list of keyframes and turns it into an animated value. setProgress
 * clamps the input to the span the keyframes cover and notifies listeners only when the stored
 * value changes. getCurrentValue finds the keyframe for the current progress, which is cached
 * between calls. It then computes the local linear fraction, passes it through that keyframe's
 * interpolator, and hands the result to the subclass's getValue. A value callback holder is linked
 * back to the animation through setListener.
 */
package app.player;

import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyframeAnimation<K, A> {

    public interface AnimationListener {
        void onValueChanged();
    }

    final List<AnimationListener> listeners = new ArrayList<>();
    private final List<? extends KeyFrame<K>> keyframes;
    @Nullable
    protected ValueHolder<A> valueCallback;
    @Nullable
    private KeyFrame<K> currentKeyframe;
    private boolean disabled = false;
    private float progress = 0.0F;

    BaseKeyframeAnimation(List<? extends KeyFrame<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void disable() {
        disabled = true;
    }

    public void addListener(AnimationListener listener) {
        this.listeners.add(listener);
    }

    /**
     * The progress is clamped to the first keyframe's start and the last keyframe's end, or to
     * 0..1 with no keyframes. For a span of 0.2..0.8, an input of 0.9 is stored as 0.8. Repeating
     * the same value notifies no one.
     */
    public void setProgress(@FloatRange(from = 0.0D, to = 1.0D) float progress) {
        if (progress < this.getStartProgress()) {
            progress = this.getStartProgress();
        } else if (progress > this.getEndProgress()) {
            progress = this.getEndProgress();
        }

        if (progress != this.progress) {
            this.progress = progress;
            this.notifyListeners();
        }
    }

    public void notifyListeners() {
        // The index loop rereads size on each pass, so a listener added during a callback is
        // notified in the same pass instead of causing a ConcurrentModificationException.
        for (int i = 0; i < this.listeners.size(); ++i) {
            this.listeners.get(i).onValueChanged();
        }

    }

    /**
     * The keyframe list must not be empty. The cached keyframe is reused while it still accepts
     * the progress. Otherwise the search starts at the last keyframe and scans backward only if
     * the progress lies before its start. With keyframes starting at 0 and 0.5, a progress of 0.3
     * settles on the first one. If no keyframe accepts the progress, the scan ends on index 0.
     */
    private KeyFrame<K> findKeyframe() {
        KeyFrame<K> keyframe;
        if (this.currentKeyframe != null && this.currentKeyframe.containsProgress(this.progress)) {
            keyframe = this.currentKeyframe;
        } else {
            keyframe = this.keyframes.get(this.keyframes.size() - 1);
            if (this.progress < keyframe.getStartProgress()) {
                for (int i = this.keyframes.size() - 1; i >= 0; --i) {
                    keyframe = this.keyframes.get(i);
                    if (keyframe.containsProgress(this.progress)) {
                        break;
                    }
                }
            }

            this.currentKeyframe = keyframe;
        }

        return keyframe;
    }

    float getLinearProgress() {
        if (this.disabled) {
            return 0.0F;
        } else {
            KeyFrame<K> keyframe = this.findKeyframe();
            // A keyframe from 0.2 to 0.6 at progress 0.3 gives (0.3-0.2)/(0.6-0.2) = 0.25. Hold
            // keyframes and a disabled animation both give 0.
            return keyframe.isHold() ? 0.0F : (this.progress - keyframe.getStartProgress()) / (keyframe.getEndProgress() - keyframe.getStartProgress());
        }
    }

    private float getInterpolatedProgress() {
        KeyFrame<K> keyframe = this.findKeyframe();
        return keyframe.isHold() ? 0.0F : keyframe.interpolator.getInterpolation(this.getLinearProgress());
    }

    @FloatRange(from = 0.0D, to = 1.0D)
    private float getStartProgress() {
        return this.keyframes.isEmpty() ? 0.0F : this.keyframes.get(0).getStartProgress();
    }

    @FloatRange(from = 0.0D, to = 1.0D)
    float getEndProgress() {
        return this.keyframes.isEmpty() ? 1.0F : this.keyframes.get(this.keyframes.size() - 1).getEndProgress();
    }

    public A getCurrentValue() {
        return this.getValue(findKeyframe(), getInterpolatedProgress());
    }

    public float getProgress() {
        return this.progress;
    }

    public void setValueCallback(@Nullable ValueHolder<A> valueCallback) {
        // The old holder's listener is cleared first, so it stops pointing at this animation
        // before the new holder is attached.
        if (this.valueCallback != null) {
            this.valueCallback.setListener((BaseKeyframeAnimation) null);
        }

        this.valueCallback = valueCallback;
        if (valueCallback != null) {
            valueCallback.setListener(this);
        }
    }

    abstract A getValue(KeyFrame<K> keyFrame, float progress);
}
