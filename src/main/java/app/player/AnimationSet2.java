/*
 * Groups several ViewPropertyAnimatorCompat instances so they are configured and launched together
 * and report through one listener. Callers add animators and set delay, interpolator and listener
 * before start(); once started is true, those setters and addAnimator leave the set unchanged.
 * start() pushes the shared settings onto each animator and attaches a private adapter that counts
 * per-animator callbacks, forwards them to the caller's listener, and clears started through
 * resetRunning() after the last one.
 */
package app.player;

import android.support.annotation.RestrictTo;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AnimationSet2 {
    /**
     * -1 means no delay was set; start() applies the value only when it is zero or more, so
     * setStartDelay(0) is passed to each animator while the default is skipped.
     */
    private long startDelay = -1;
    private Interpolator interpolator;
    ViewPropertyAnimatorListener listener;
    private boolean started;

    private final ViewPropertyAnimatorListenerAdapter animatorListener = new ViewPropertyAnimatorListenerAdapter() {
        private boolean ended = false;
        // Counts b(View) calls in the current run; with three animators, listener.b(null) fires on
        // the third call and the counter returns to zero.
        private int endCount = 0;

        @Override
        public void b(View view) {
            endCount++;
            if (endCount == animators.size()) {
                if (listener != null) {
                    listener.b(null);
                }
                reset();
            }
        }

        @Override
        public void a(View view) {
            // The ended flag lets the caller's a(View) be forwarded once per run, however many
            // animators report it, until reset() clears it.
            if (!ended) {
                ended = true;
                if (listener != null) {
                    listener.a(null);
                }
            }
        }

        void reset() {
            endCount = 0;
            ended = false;
            resetRunning();
        }
    };

    final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<>();

    /**
     * The animator list will not be invoked until {@link #start()} has been called. It should
     * call before {@link #start()}.
     */
    public AnimationSet2 addAnimator(ViewPropertyAnimatorCompat animator) {
        if (!started) animators.add(animator);
        return this;
    }

    /**
     * Adds {@code first} and then {@code second}, passing {@code first.a()} to
     * {@code second.b(long)}.
     *
     * @see ViewPropertyAnimatorCompat#b
     */
    public AnimationSet2 playBefore(ViewPropertyAnimatorCompat first,
            ViewPropertyAnimatorCompat second) {
        animators.add(first);
        second.b(first.a());
        animators.add(second);
        return this;
    }

    /**
     * Starts the animation(s) that have been added.
     */
    public void start() {
        if (started) return;
        for (final ViewPropertyAnimatorCompat animator: animators) {
            if (startDelay >= 0) {
                animator.b(startDelay);
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            // The adapter is attached only when a listener exists, so with no listener its
            // counting and reset do not run for this set and started is not cleared by it.
            if (listener != null) {
                animator.setListener(animatorListener);
            }
            animator.c();
        }
        started = true;
    }

    void resetRunning() {
        started = false;
    }

    /**
     * Cancel the currently running animation(s).
     */
    public void cancel() {
        if (!started) return;
        for (ViewPropertyAnimatorCompat animator: animators) {
            animator.b();
        }
        started = false;
    }

    public AnimationSet2 setStartDelay(long startDelay) {
        if (!started) this.startDelay = startDelay;
        return this;
    }

    public AnimationSet2 setInterpolator(Interpolator interpolator) {
        if (!started) this.interpolator = interpolator;
        return this;
    }

    public AnimationSet2 setListener(ViewPropertyAnimatorListener listener) {
        if (!started) this.listener = listener;
        return this;
    }
}
