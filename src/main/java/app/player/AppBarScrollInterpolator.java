package app.player;

import android.view.animation.Interpolator;

/**
 * The scroll interpolator of a collapsing app bar: it moves fast at first and slows down as the
 * bar closes (a quadratic deceleration).
 */
public class AppBarScrollInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return 1f - (1f - input) * (1f - input);
    }
}
