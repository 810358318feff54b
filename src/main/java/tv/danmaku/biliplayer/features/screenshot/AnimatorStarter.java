/*
 * Wraps a ValueAnimator in a Runnable whose run() starts it, so the start can be handed to
 * anything that accepts a Runnable, such as View.post.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.animation.ValueAnimator;

final class AnimatorStarter implements Runnable {
    private final ValueAnimator animator;

    private AnimatorStarter(ValueAnimator valueAnimator) {
        this.animator = valueAnimator;
    }

    static Runnable create(ValueAnimator valueAnimator) {
        return new AnimatorStarter(valueAnimator);
    }

    public void run() {
        this.animator.start();
    }
}
