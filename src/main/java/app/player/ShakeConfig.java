package app.player;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shakes the target from side to side, dying out, to point at a field that needs the user's
 * attention (an empty or wrong input).
 */
public class ShakeConfig extends ViewAnimator {

    @Override
    protected void animateView(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0));
    }
}
