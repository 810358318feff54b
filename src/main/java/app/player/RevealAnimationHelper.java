/*
 * Entry point for circular reveals. reveal checks that the view's parent is Revealable, records
 * the centre, radii and view on that parent, and returns a RevealAnimator2. On Lollipop and later
 * the wrapper holds the platform circular-reveal animator; on older versions it holds an
 * ObjectAnimator on the parent's reveal radius. Callers then configure and start the returned
 * wrapper.
 */
package app.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import java.lang.ref.WeakReference;

public class RevealAnimationHelper {
    /**
     * Evaluated once when the class loads and used to choose the native or compat path.
     */
    private static final boolean LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    static public RevealAnimator2 reveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        // Throws IllegalArgumentException when the parent isn't Revealable, which includes a view
        // with no parent.
        if (!(view.getParent() instanceof Revealable)) {
            throw new IllegalArgumentException("View must be inside RevealFrameLayout or RevealLinearLayout.");
        }
        Revealable revealable = (Revealable) view.getParent();
        revealable.setRevealInfo(new Revealable.RevealInfo(centerX, centerY, startRadius, endRadius, new WeakReference<>(view)));
        RevealAnimator2 animator;
        if (LOLLIPOP_OR_LATER) {
            animator = new NativeRevealAnimator(ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius), revealable);
        } else {
            // Animates revealRadiusProperty on the parent from startRadius to endRadius, for
            // example 0f to 300f. The version-specific listener forwards start, end and cancel to
            // the parent.
            final ObjectAnimator obj = ObjectAnimator.ofFloat(revealable, Revealable.revealRadiusProperty, startRadius, endRadius);
            obj.addListener(createListener(revealable));
            animator = new CompatRevealAnimator(obj, revealable);
        }
        return animator;
    }

    /**
     * Chooses the listener by API level: a hardware layer during the animation from API 18, a
     * software layer from 15 to 17, and plain callbacks below 15.
     */
    private static Animator.AnimatorListener createListener(Revealable revealable) {
        Animator.AnimatorListener listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listener = new Revealable.HardwareLayerListener(revealable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            listener = new Revealable.LayerTypeListener(revealable);
        } else {
            listener = new Revealable.RevealAnimatorListener(revealable);
        }
        return listener;
    }
}
