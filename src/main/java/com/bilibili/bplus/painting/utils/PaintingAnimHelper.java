package com.bilibili.bplus.painting.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The painting cards' small animations.
 */
public class PaintingAnimHelper {

    /** The like icon's bounce: it shrinks a little, then springs back past its size to it. */
    public static void playBounceAnimation(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.7f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 1f));
        set.setInterpolator(new OvershootInterpolator(4f));
        set.setDuration(300);
        set.start();
    }
}
