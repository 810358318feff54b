/*
 * Plays a ViewAnimator on a view through a fluent builder. with() wraps the animator in an
 * AnimationBuilder, which collects the duration (default 1000 ms), the interpolator and the
 * target. into() copies those settings into a composer and calls playAnimation at once, so the
 * animation is already running when into() returns. playAnimation resets and prepares the view,
 * passes the timing settings and any listeners to the animator, then starts its AnimatorSet.
 */
package app.player;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public final class AnimationComposer {

    private ViewAnimator animator;
    private long duration;
    private long delay;
    private Interpolator interpolator;
    private List<Animator.AnimatorListener> listeners;
    private View target;

    private AnimationComposer(AnimationBuilder builder) {
        this.animator = builder.animator;
        this.duration = builder.duration;
        this.delay = builder.delay;
        this.interpolator = builder.interpolator;
        // The listener list is the builder's own list, shared by reference rather than copied.
        this.listeners = builder.listeners;
        this.target = builder.target;
    }

    public static AnimationBuilder with(ViewAnimator animator) {
        return new AnimationBuilder(animator);
    }

    /**
     * playOn must run first, because it resets the view and lets the subclass build its animators
     * before duration, interpolator and delay are applied. The duration only reaches the
     * AnimatorSet inside start().
     */
    private ViewAnimator playAnimation() {
        animator.playOn(target);
        animator.setDuration(duration).setInterpolator(interpolator).setDelay(delay);
        if (listeners.size() > 0) {
            for (Animator.AnimatorListener listener : listeners) {
                animator.addAnimatorListener(listener);
            }
        }
        animator.start();

        return animator;
    }

    public static final class AnimationStarter {
        private ViewAnimator animator;
        private View target;

        private AnimationStarter(ViewAnimator animator, View target) {
            this.target = target;
            this.animator = animator;
        }
    }

    public static final class AnimationBuilder {

        private ViewAnimator animator;
        private View target;
        private List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>();
        private long duration = 1000;
        private long delay = 0;
        private Interpolator interpolator;

        private AnimationBuilder(ViewAnimator animator) {
            this.animator = animator;
        }

        public AnimationBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationStarter into(View view) {
            this.target = view;
            // The composer copies the builder's fields at this point, so later calls on this
            // builder do not change the animation that is already running.
            return new AnimationStarter(new AnimationComposer(this).playAnimation(), target);
        }
    }
}
