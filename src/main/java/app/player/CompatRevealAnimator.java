/*
 * Adapts an android.animation.Animator to the RevealAnimator2 API. RevealAnimationHelper gives it
 * an ObjectAnimator that drives the Revealable's radius on versions before Lollipop. Each call
 * reaches the animator only while the weak reference still holds it, so once the animator is
 * collected, start, setDuration, setInterpolator and addListener do nothing.
 */
package app.player;

import android.animation.Animator;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

final class CompatRevealAnimator extends RevealAnimator2 {
    /**
     * Held weakly, so this wrapper does not keep the animator alive; the animator must stay
     * reachable elsewhere or the calls do nothing.
     */
    WeakReference<Animator> animatorRef;

    CompatRevealAnimator(Animator animator, Revealable revealable) {
        super(revealable);
        this.animatorRef = new WeakReference<>(animator);
    }

    @Override
    public void start() {
        // Every method fetches the animator fresh and checks it for null, because it can be
        // collected between calls.
        Animator animator = animatorRef.get();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void setDuration(int duration) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            animator.setInterpolator(interpolator);
        }
    }

    @Override
    public void addListener(AnimationCallback callback) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            // A null callback is passed straight to Animator.addListener. A non-null callback is
            // wrapped so each of the four animator events calls the matching AnimationCallback
            // method.
            if (callback == null) {
                animator.addListener(null);
            } else {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        callback.onStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callback.onEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        callback.onCancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        callback.onRepeat();
                    }
                });
            }
        }
    }
}
