/*
 * Lets a collapsing toolbar's minimum height be pinned to a fixed value and, while it is pinned,
 * keeps its scrims hidden. Heights passed to setMinimumHeight are always recorded in
 * unlockedMinimumHeight but reach the superclass only while unlocked, and unlockMinimumHeight
 * restores the last one recorded. For example, setMinimumHeight(100), lockMinimumHeight(200),
 * setMinimumHeight(150), unlockMinimumHeight() leaves 150 in force.
 */
package com.bilibili.multitypeplayer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class MTPlaysetLockableCollapsingToolbarLayout extends CollapsingToolbarLayout {

    boolean locked;
    private int lockedMinimumHeight;
    private int unlockedMinimumHeight;
    private Drawable contentScrim;


    public MTPlaysetLockableCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public MTPlaysetLockableCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lockMinimumHeight(int minHeight) {
        locked = true;
        lockedMinimumHeight = minHeight;
        // Calls super directly so the pinned value does not overwrite unlockedMinimumHeight.
        super.setMinimumHeight(minHeight);
    }

    public void unlockMinimumHeight() {
        if (locked) {
            locked = false;
            super.setMinimumHeight(unlockedMinimumHeight);
        }
    }

    @Override
    public void setScrimsShown(boolean shown) {
        // While locked, any request, even shown == true, ends with the scrims hidden and no
        // animation.
        if (locked) {
            // Forcing to be not shown and not animating.
            setScrimsShownCancellingAnimator(false, false);
        } else {
            super.setScrimsShown(shown);
        }
    }

    private Field scrimAnimatorField;
    private ValueAnimator scrimAnimator;
    /**
     * Reads the superclass's private mScrimAnimator, keeps it once it is non-null, and cancels it
     * if running before applying the non-animated state. If the field cannot be reached,
     * scrimAnimator stays null and the cancel is skipped.
     */
    private void setScrimsShownCancellingAnimator(boolean shown, boolean animate) {
        if (scrimAnimator == null) {
            if (scrimAnimatorField==null) {
                try {
                    scrimAnimatorField = CollapsingToolbarLayout.class.getDeclaredField("mScrimAnimator");
                    scrimAnimatorField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    // Shouldn't be here.
                }
            }
            try {
                scrimAnimator = (ValueAnimator) scrimAnimatorField.get(this);
            } catch (Exception e) {
                // Animator not reachable; leave it unset.
            }
        }
        if (scrimAnimator!=null && scrimAnimator.isRunning()) {
            scrimAnimator.cancel();
        }
        super.setScrimsShown(shown, animate);
    }

    @Override
    public void setMinimumHeight(int minHeight)
    {
        unlockedMinimumHeight = minHeight;
        if (!locked) {
            super.setMinimumHeight(minHeight);
        }
    }

    @Override
    public int getMinimumHeight() {
        // While locked, reports the pinned value rather than the superclass's.
        return locked ? lockedMinimumHeight : super.getMinimumHeight();
    }

    @Override
    public void setContentScrimColor(int color) {
        contentScrim = new ColorDrawable(color);
        super.setContentScrim(contentScrim);
    }
}
