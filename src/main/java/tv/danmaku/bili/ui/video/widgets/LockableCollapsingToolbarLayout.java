/*
 * A collapsing toolbar whose minimum height can be pinned to a fixed value, with its scrims forced
 * hidden while pinned. setMinimumHeight always records the requested value but passes it to the
 * parent only when unlocked. lockMinimumHeight applies lockedHeight straight to the parent, and
 * unlockMinimumHeight restores the last recorded value. Each scrim change first cancels the
 * parent's scrim animator if it is running; the animator is read once by reflection from a private
 * parent field and then cached.
 */
package tv.danmaku.bili.ui.video.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class LockableCollapsingToolbarLayout extends CollapsingToolbarLayout {
    boolean heightLocked;
    private int minimumHeight;
    private int lockedHeight;

    private Field scrimAnimatorField;
    private ValueAnimator scrimAnimator;
    private Drawable contentScrimDrawable;

    public LockableCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public LockableCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lockMinimumHeight(int height) {
        heightLocked = true;
        lockedHeight = height;
        super.setMinimumHeight(height);
    }

    public void unlockMinimumHeight() {
        // Unlocking when not locked does nothing, so a plain setMinimumHeight value is never
        // overwritten here.
        if (heightLocked) {
            heightLocked = false;
            super.setMinimumHeight(minimumHeight);
        }
    }

    @Override
    public void setScrimsShown(boolean shown) {
        // While locked, the scrims are hidden without animation whatever shown asks for.
        if (heightLocked) {
            setScrimsShownCancelAnimator(false, false);
        } else {
            setScrimsShownWithCancelAnimator(shown);
        }
    }

    private void setScrimsShownCancelAnimator(boolean shown, boolean animate) {
        cancelScrimAnimator();
        super.setScrimsShown(shown, animate);
    }

    private void setScrimsShownWithCancelAnimator(boolean shown) {
        cancelScrimAnimator();
        super.setScrimsShown(shown);
    }

    // Reads the parent layout's private scrim animator through reflection.
    private void cancelScrimAnimator() {
        // Once found, the animator is cached and the lookup is skipped. If the field is missing,
        // scrimAnimatorField stays null and the get throws, which the catch swallows.
        // scrimAnimator then stays null, so nothing is cancelled and the lookup is tried again on
        // the next call.
        if (scrimAnimator == null) {
            if (scrimAnimatorField == null) {
                try {
                    scrimAnimatorField = CollapsingToolbarLayout.class.getDeclaredField("mScrimAnimator");
                    scrimAnimatorField.setAccessible(true);
                } catch (NoSuchFieldException ignore) {

                }
            }
            try {
                scrimAnimator = (ValueAnimator) scrimAnimatorField.get(this);
            } catch (Exception ignore) {

            }
        }
        if (scrimAnimator != null && scrimAnimator.isRunning()) {
            scrimAnimator.cancel();
        }

    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // The value is stored even while locked, so unlockMinimumHeight can restore it later.
        minimumHeight = minHeight;
        if (!heightLocked) {
            super.setMinimumHeight(minHeight);
        }
    }

    @Override
    public int getMinimumHeight() {
        // While locked, this reports the pinned height rather than the parent's stored value.
        return heightLocked ? lockedHeight : super.getMinimumHeight();
    }

    @Override
    public void setContentScrimColor(int color) {
        contentScrimDrawable = new ColorDrawable(color);
        super.setContentScrim(contentScrimDrawable);
    }
}
