/*
 * An image view that can spin endlessly around its center. startRotation starts a single cached
 * rotation animation that is built on first use, and clearAnimation stops it through the parent
 * class.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.bilibili.magicasakura.widgets.TintImageView;

public class RotatableImageView extends TintImageView {

    private RotateAnimation rotateAnimation;
    private boolean animating;

    public RotatableImageView(Context context) {
        super(context);
    }

    public RotatableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotation() {
        startAnimation(getRotateAnimation());
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    private RotateAnimation getRotateAnimation() {
        if (rotateAnimation == null) {
            // The rotation runs from 360 to 0 degrees, which turns it counter-clockwise around the
            // pivot at 0.5, 0.5.
            rotateAnimation = new RotateAnimation(360, 0, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            // One full turn takes 500 ms, repeats without end and runs at a linear speed, so there
            // is no easing at each restart.
            rotateAnimation.setDuration(500);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Set once the animation starts; nothing in this class resets it.
                    animating = true;
                }

                @Override public void onAnimationEnd(Animation animation) {
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return rotateAnimation;
    }
}
