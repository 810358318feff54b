/*
 * Reaches package-private members of the support library's AppBarLayout and its BaseBehavior by
 * reflection, so callers can read, cancel, start and wait on the behavior's offset animation and
 * call the bar's invalidateScrollRanges. Each Field or Method is looked up on first use and kept
 * in a static; a failed lookup leaves it null, and the lookup is tried again on the next call.
 * Failures during lookup or invoke are swallowed and become a null, false or unchanged result. The
 * behavior is read from the app bar's CoordinatorLayout.LayoutParams. A static flag set by
 * OffsetAnimatorListener records whether a tracked offset animation is in progress, and both
 * postAfterOffsetAnimation and wrapAfterOffsetAnimation check it first.
 */
package com.bilibili.multitypeplayer.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppBarReflection {
    private static Class baseBehaviorClass;
    private static Field offsetAnimatorField;
    private static Method isOffsetAnimatorRunningMethod;
    private static Method animateOffsetToMethod;
    private static Method invalidateScrollRangesMethod;
    /**
     * The class is resolved by name through AppBarLayout's class loader. If it is not found, it
     * stays null, and the later getDeclaredField or getDeclaredMethod calls throw. Their own catch
     * blocks absorb that, leaving the member null.
     */
    private static void loadBaseBehaviorClass() {
        if(baseBehaviorClass==null) {
            try {
                baseBehaviorClass =
                    AppBarLayout.class.getClassLoader().loadClass(
                    "android.support.design.widget.AppBarLayout$BaseBehavior");
            } catch (ClassNotFoundException classe) {
                /* does not being here. */
            }
        }
    }
    private static void ensureOffsetAnimatorField() {
        if(offsetAnimatorField==null) {
            try {
                loadBaseBehaviorClass();
                offsetAnimatorField =
                    baseBehaviorClass.getDeclaredField("offsetAnimator");
                offsetAnimatorField.setAccessible(true);
            } catch (Exception e) {
                /* does not being here. */
            }
        }
    }
    private static void ensureAnimateOffsetToMethod(){
        if (animateOffsetToMethod==null) {
            try {
                loadBaseBehaviorClass();
                animateOffsetToMethod =
                    baseBehaviorClass.getDeclaredMethod("animateOffsetTo",
                        CoordinatorLayout.class,
                        AppBarLayout.class,
                        int.class,
                        float.class);
                animateOffsetToMethod.setAccessible(true);
            } catch (Exception e) {
            /* Shouldn't be here. */
            }
        }
    }
    private static void ensureIsOffsetAnimatorRunningMethod(){
        if (isOffsetAnimatorRunningMethod==null) {
            try {
                loadBaseBehaviorClass();
                isOffsetAnimatorRunningMethod =
                    baseBehaviorClass.getDeclaredMethod("isOffsetAnimatorRunning");
                isOffsetAnimatorRunningMethod.setAccessible(true);
            } catch (Exception e) {
                /* Shouldn't be here. */
            }
        }
    }
    private static void ensureInvalidateScrollRangesMethod(){
        if (invalidateScrollRangesMethod==null) {
            try {
                loadBaseBehaviorClass();
                invalidateScrollRangesMethod =
                    AppBarLayout.class.getDeclaredMethod("invalidateScrollRanges");
                invalidateScrollRangesMethod.setAccessible(true);
            } catch (Exception e) {
                /* Shouldn't be here. */
            }
        }
    }
    /**
     * Returns null whenever the field lookup failed or the read throws, for example when the
     * behavior is not a BaseBehavior.
     */
    public static ValueAnimator getOffsetAnimator(CoordinatorLayout.Behavior behavior) {
        ensureOffsetAnimatorField();
        try {
            return  (ValueAnimator) offsetAnimatorField.get(behavior);
        } catch (Exception e) {
            /* Shouldn't be here. */
        }
        return null;
    }
    /**
     * Asks the behavior through its own isOffsetAnimatorRunning method. A null bar, a null
     * behavior or any reflective failure yields false.
     */
    public static boolean isOffsetAnimatorRunning(AppBarLayout appBar) {
        if (appBar != null) {
            CoordinatorLayout.Behavior behavior =
                ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
            if (behavior != null) {
                ensureIsOffsetAnimatorRunningMethod();
                try {
                    return (boolean) isOffsetAnimatorRunningMethod.invoke(behavior);
                } catch (Exception e) {
                    /* Shouldn't be here. */
                }
            }
        }
        return false;
    }
    /**
     * Shared by all listeners and all app bars. It is true from a tracked animation's start until
     * its end, so during that span postAfterOffsetAnimation refuses and wrapAfterOffsetAnimation
     * passes the action through unwrapped.
     */
    private static boolean offsetAnimating = false;
    private static class OffsetAnimatorListener implements Animator.AnimatorListener {
        private Runnable endAction;
        private View target;
        public OffsetAnimatorListener(View target, Runnable endAction) {
            this.endAction=endAction;
            this.target = target;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            offsetAnimating = true;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            // Removing itself first makes the action fire once, for this end only, even if the
            // same animator runs again later.
            animation.removeListener(this);
            if(endAction!=null) {
                if (target != null) {
                    // Posting defers the action to a later pass of the view's message queue, after
                    // this end callback has returned; with no target it runs at once.
                    target.post(endAction);
                } else {
                    endAction.run();
                }
            }
            // Cleared only here. A cancelled ValueAnimator also calls onAnimationEnd after
            // onAnimationCancel, so a cancel clears it too.
            offsetAnimating = false;
        }
        @Override
        public void onAnimationCancel(Animator animation) {/* Empty implementation. */}
        @Override
        public void onAnimationRepeat(Animator animation) {/* Empty implementation. */}
    }
    /**
     * Attaches a one-shot listener so the action runs after the behavior's offset animator next
     * ends. True means only that the listener was attached, not that an animation is under way. It
     * returns false, and the action is not run, when a tracked animation is already in progress,
     * the bar has no behavior, or no animator is found.
     */
    public static boolean postAfterOffsetAnimation(AppBarLayout appBar, Runnable action) {
        if(offsetAnimating) {
            return false;
        }
        CoordinatorLayout.Behavior behavior =
            ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        if (behavior == null) {
            return false;
        }
        ValueAnimator animator = getOffsetAnimator(behavior);
        if (animator == null) {
            return false;
        }
        animator.addListener(new OffsetAnimatorListener(appBar, action));
        return true;
    }
    /**
     * Unlike postAfterOffsetAnimation, it returns the action itself whenever waiting cannot be
     * arranged, so the caller can run the result either way. The wrapper is built only after
     * isOffsetAnimatorRunningMethod has resolved, and AwaitOffsetRunnable.run relies on that.
     */
    public static Runnable wrapAfterOffsetAnimation(AppBarLayout appBar, Runnable action) {
        if(offsetAnimating) {
            return action;
        }
        CoordinatorLayout.Behavior behavior =
            ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        if (behavior == null) {
            return action;
        }
        if(getOffsetAnimator(behavior)==null) {
            return action;
        }
        ensureIsOffsetAnimatorRunningMethod();
        if (isOffsetAnimatorRunningMethod==null) {
            return action;
        }
        else {
            return new AwaitOffsetRunnable(appBar, action);
        }
    }
    // Wait for offset animation end if running, then do sth.
    private static class AwaitOffsetRunnable implements Runnable {
        private Runnable action;
        private AppBarLayout layout;
        public AwaitOffsetRunnable(AppBarLayout layout, Runnable action) {
            this.action = action;
            this.layout = layout;
        }
        @Override
        public void run() {
            // Polls: each run asks the behavior and, while its offset animation runs, reposts
            // itself to the layout's queue. The action runs on the first pass that finds the
            // animation stopped. With a null layout or behavior, or a failing invoke, the action
            // is not run.
            if(layout!=null) {
                CoordinatorLayout.Behavior behavior =
                    ((CoordinatorLayout.LayoutParams) layout.getLayoutParams()).getBehavior();
                if (behavior != null) {
                    try {
                        if ((boolean)isOffsetAnimatorRunningMethod.invoke(behavior)) {
                            layout.post(this);
                            return;
                        } else {
                            action.run();
                        }
                    } catch (Exception e) {
                    /* Shouldn't be here. */
                    }
                }
            }
        }
    }
    /**
     * Cancels any running offset animator, then asks the behavior to animate to the given offset
     * with zero velocity. The bar's parent is passed as the CoordinatorLayout argument, so the bar
     * must sit directly in one. Otherwise the invoke throws and the result is false, as it is for
     * any other reflective failure.
     */
    public static boolean animateOffsetTo(AppBarLayout appBar, int offset) {
        CoordinatorLayout.Behavior behavior =
            ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        if (behavior==null) {
            return false;
        }
        ValueAnimator animator = getOffsetAnimator(behavior);
        if(animator!=null && animator.isRunning()) {
            animator.cancel();
        }
        ensureAnimateOffsetToMethod();
        try {
            animateOffsetToMethod.invoke(behavior, appBar.getParent(),appBar,offset,0f);
        } catch (Exception e) {
        /* Shouldn't be here. */
            return false;
        }
        return true;
    }
    /**
     * A null bar, a failed lookup or a failed invoke is silently ignored.
     */
    public static void invalidateScrollRanges(AppBarLayout appBar) {
        if (appBar != null) {
            ensureInvalidateScrollRangesMethod();
            try {
                invalidateScrollRangesMethod.invoke(appBar);
            } catch (Exception e) {
                /* Shouldn't be here. */
            }
        }
    }
}
