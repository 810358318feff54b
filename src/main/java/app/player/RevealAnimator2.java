/*
 * Abstract reveal handle that weakly holds its Revealable target and declares the start, duration,
 * interpolator and listener operations the native and compat wrappers implement.
 * EmptyAnimationCallback lets a caller override only the events it needs.
 */
package app.player;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

public abstract class RevealAnimator2 {

    /**
     * Held weakly so the handle does not keep the target view alive.
     */
    WeakReference<Revealable> target;

    public RevealAnimator2(Revealable target) {
        this.target = new WeakReference<>(target);
    }

    abstract public void start();
    abstract public void setDuration(int duration);
    abstract public void setInterpolator(Interpolator interpolator);
    abstract public void addListener(AnimationCallback callback);

    static public interface AnimationCallback {
        public void onStart();
        public void onEnd();
        public void onCancel();
        public void onRepeat();
    }

    public abstract static class EmptyAnimationCallback implements AnimationCallback {
        public void onStart(){}
        public void onEnd(){}
        public void onCancel(){}
        public void onRepeat(){}
    }
}
