package app.player;

import android.view.animation.Interpolator;

/**
 * The tag vote's pop: past the end to 1.2 at 60% of the time, then back to 1 (a number that grows
 * and settles).
 */
public class ExpressInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input < 0.6f) {
            return input / 0.6f * 1.2f;
        }
        return 1.2f - (input - 0.6f) / 0.4f * 0.2f;
    }
}
