package app.player;

import android.view.animation.Interpolator;

/**
 * The timing of a shake: the swings (the animator's keyframes) start and end slowly and pass the
 * middle fast, running from 0 to 1 in order.
 */
public class ShakeInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
