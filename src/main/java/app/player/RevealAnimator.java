package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;

/**
 * A circular reveal of a view (made by CircularRevealAnimators) that tells one callback when it
 * starts, ends, is cancelled or repeats.
 */
public class RevealAnimator {
    private final Animator animator;

    RevealAnimator(Animator animator) {
        this.animator = animator;
    }

    public void setCallback(final AnimationCallback callback) {
        if (callback == null) {
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callback.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                callback.onAnimationRepeat();
            }
        });
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void start() {
        animator.start();
    }

    /** What a reveal tells; each event does nothing unless overridden. */
    public static class AnimationCallback {
        public void onAnimationStart() {
        }

        public void onAnimationEnd() {
        }

        public void onAnimationCancel() {
        }

        public void onAnimationRepeat() {
        }
    }
}
