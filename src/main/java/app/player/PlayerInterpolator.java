package app.player;

import android.view.animation.Interpolator;

/**
 * The players' and panels' show/hide easing: slow at both ends, fastest in the middle.
 */
public class PlayerInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
