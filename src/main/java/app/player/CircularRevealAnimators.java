package app.player;

import android.view.View;
import android.view.ViewAnimationUtils;

/** Circular reveals of a view, centred at (x, y), between two radii. */
public class CircularRevealAnimators {

    public static RevealAnimator createCircularReveal(View view, int x, int y, float startRadius, float endRadius) {
        return new RevealAnimator(ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius));
    }
}
