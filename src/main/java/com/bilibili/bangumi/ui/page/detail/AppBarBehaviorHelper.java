/*
 * Drives the offset animation of an AppBarLayout's CoordinatorLayout behavior by reflecting into
 * the support library's AppBarLayout$BaseBehavior: its offsetAnimator field, its animateOffsetTo
 * and isOffsetAnimatorRunning methods, and AppBarLayout's own invalidateScrollRanges. Each
 * reflective handle is looked up on first use and cached in a static field. A failed lookup leaves
 * the handle null; the calls that use it catch the resulting exception and fall back to false,
 * null or the unwrapped runnable. Callers can defer work until an offset animation ends, either by
 * hooking a listener onto the animator or through a runnable that re-posts itself while the
 * animation runs.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches the hidden offset animator of AppBarLayout's behavior through reflection.
 */
public class AppBarBehaviorHelper {
    /**
     * Set when a hooked animator starts and cleared after its end action is handed off. While it
     * is set, runAfterOffsetAnimation refuses to hook another listener and wrapWithAnimationWait
     * returns the runnable unwrapped. It is static, so one animating app bar affects these calls
     * for every app bar.
     */
    private static boolean offsetAnimating = false;
    private static Field offsetAnimatorField;
    /**
     * Loaded once through AppBarLayout's class loader. It stays null if the nested class can't be
     * found, and then the offset field and behavior method lookups throw inside their try blocks
     * and leave their handles null.
     */
    private static Class baseBehaviorClass;
    private static Method isOffsetAnimatorRunningMethod;
    private static Method invalidateScrollRangesMethod;
    private static Method animateOffsetMethod;

    /**
     * Hooks animationFinished onto the behavior's existing offset animator and returns true. It
     * returns false without hooking when a hooked animation is already flagged, the app bar has no
     * behavior, or the animator field is empty or unreadable. Nothing is started here; the action
     * runs only when an animation on that animator ends. The app bar's layout params must be
     * CoordinatorLayout.LayoutParams, or the cast throws.
     */
    public static boolean runAfterOffsetAnimation(AppBarLayout appBar, Runnable animationFinished) {
        if (offsetAnimating) {
            return false;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior == null) {
            return false;
        }

        ensureOffsetAnimatorField();
        ValueAnimator animator = null;
        try {
            animator = (ValueAnimator) offsetAnimatorField.get(behavior);
        } catch (Exception ex) {
        }

        if (animator == null) {
            return false;
        }

        // The listener removes itself when the animation ends, so each successful call adds one
        // one-shot listener.
        animator.addListener(new OffsetAnimatorListener(appBar, animationFinished));
        return true;
    }

    /**
     * Returns null when the field was not found, the read failed, or the field itself holds null.
     */
    public static ValueAnimator getOffsetAnimator(CoordinatorLayout.Behavior behavior) {
        ensureOffsetAnimatorField();
        ValueAnimator animator = null;
        try {
            animator = (ValueAnimator) offsetAnimatorField.get(behavior);
        } catch (Exception ex) {
        }
        return animator;
    }

    /**
     * Returns a runnable the caller can always run. The original runnable comes back when waiting
     * isn't possible: a hooked animation is flagged, there is no behavior, no animator, or
     * isOffsetAnimatorRunning can't be resolved. Otherwise a wrapper is returned, and it checks
     * only at run time whether the animation is running.
     */
    public static Runnable wrapWithAnimationWait(AppBarLayout appBar, Runnable runnable) {
        if (offsetAnimating) {
            return runnable;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior == null) {
            return runnable;
        }

        ValueAnimator animator = getOffsetAnimator(behavior);
        if (animator == null) {
            return runnable;
        }

        // The wrapper invokes this method with no null check of its own, so it is created only
        // after the lookup has succeeded.
        ensureIsRunningMethod();
        if (isOffsetAnimatorRunningMethod == null) {
            return runnable;
        }

        return new PostWhenAnimatingRunnable(appBar, runnable);
    }

    /**
     * Runs the action only when the behavior reports no running offset animation. Otherwise it
     * posts itself back to the app bar's message queue and checks again on each pass until the
     * animation stops. If the app bar has lost its behavior by then, the action is not run.
     */
    private static class PostWhenAnimatingRunnable implements Runnable {
        private Runnable action;
        private AppBarLayout appBarLayout;

        public PostWhenAnimatingRunnable(AppBarLayout appBar, Runnable updateAction) {
            action = updateAction;
            appBarLayout = appBar;
        }

        @Override
        public void run() {
            if (appBarLayout == null) {
                return;
            }

            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior == null) {
                return;
            }

            try {
                Boolean run = (Boolean) isOffsetAnimatorRunningMethod.invoke(behavior);
                if (run) {
                    // Returning right after the re-post keeps the action from running while the
                    // animation is still moving the app bar.
                    appBarLayout.post(this);
                    return;
                }
                action.run();
            } catch (Exception ex) {
            }

        }

    }

    private static class OffsetAnimatorListener implements Animator.AnimatorListener {
        private Runnable action;
        private View target;

        public OffsetAnimatorListener(View view, Runnable updateAction) {
            action = updateAction;
            target = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            offsetAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Removing itself first keeps a later animation on the same animator from running the
            // action again.
            animation.removeListener(this);
            if (action != null) {
                if (target != null) {
                    // Posting hands the action to a later pass of the view's message queue, after
                    // this end callback has returned, instead of running it inside the animator's
                    // callback.
                    target.post(action);
                } else {
                    action.run();
                }
            }
            offsetAnimating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Cancels any running offset animation, then asks the behavior to animate to verticalOffset
     * with zero velocity. It returns true only if animateOffsetTo was invoked without throwing. If
     * the app bar's parent is not a CoordinatorLayout, reflection rejects the argument and the
     * method returns false.
     */
    public static boolean animateOffset(AppBarLayout appBar, int verticalOffset) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior == null) {
            return false;
        }

        ensureOffsetAnimatorField();

        ValueAnimator animator = null;
        try {
            animator = (ValueAnimator) offsetAnimatorField.get(behavior);
        } catch (Exception ex) {
        }

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        ensureAnimateOffsetMethod();
        try {
            // The trailing 0 is boxed as an Integer, and reflective invocation widens it to the
            // float velocity parameter.
            animateOffsetMethod.invoke(behavior, appBar.getParent(), appBar, verticalOffset, 0);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * A null bar or a failed lookup makes this a no-op.
     */
    public static void invalidateScrollRanges(AppBarLayout appBar) {
        if (appBar == null) {
            return;
        }
        ensureInvalidateMethod();
        try {
            invalidateScrollRangesMethod.invoke(appBar);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the behavior's own running flag, or false for a null bar, a bar without a behavior,
     * or any reflection failure.
     */
    public static boolean isOffsetAnimatorRunning(AppBarLayout appBar) {
        if(appBar == null){
            return false;
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior == null) {
            return false;
        }
        ensureIsRunningMethod();
        try {
            Boolean run = (Boolean) isOffsetAnimatorRunningMethod.invoke(behavior);
            return run;
        } catch (Exception ex) {
        }
        return false;
    }

    private static void loadBaseBehaviorClass() {
        if (baseBehaviorClass == null) {
            try {
                baseBehaviorClass = AppBarLayout.class.getClassLoader().loadClass("android.support.design.widget.AppBarLayout$BaseBehavior");
            } catch (ClassNotFoundException ex) {
            }
        }
    }

    /**
     * The field is cached after the first success. While the lookup keeps failing, each call
     * retries it.
     */
    private static void ensureOffsetAnimatorField() {
        if (offsetAnimatorField == null) {
            try {
                loadBaseBehaviorClass();
                offsetAnimatorField = baseBehaviorClass.getDeclaredField("offsetAnimator");
                offsetAnimatorField.setAccessible(true);
            } catch (Exception ex) {
            }
        }
    }

    private static void ensureAnimateOffsetMethod() {
        if (animateOffsetMethod == null) {
            try {
                loadBaseBehaviorClass();
                animateOffsetMethod = baseBehaviorClass.getDeclaredMethod("animateOffsetTo", CoordinatorLayout.class, AppBarLayout.class, int.class, float.class);
                animateOffsetMethod.setAccessible(true);
            } catch (Exception ex) {
            }

        }
    }

    private static void ensureIsRunningMethod() {
        if (isOffsetAnimatorRunningMethod == null) {
            try {
                loadBaseBehaviorClass();
                isOffsetAnimatorRunningMethod = baseBehaviorClass.getDeclaredMethod("isOffsetAnimatorRunning");
                isOffsetAnimatorRunningMethod.setAccessible(true);
            } catch (Exception ex) {
            }

        }
    }

    private static void ensureInvalidateMethod() {
        if (invalidateScrollRangesMethod == null) {
            try {
                loadBaseBehaviorClass();
                invalidateScrollRangesMethod = AppBarLayout.class.getDeclaredMethod("invalidateScrollRanges");
                invalidateScrollRangesMethod.setAccessible(true);
            } catch (Exception ex) {
            }
        }
    }
}
