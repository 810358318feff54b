/*
 * Drives an AppBarLayout's offset animation by reaching into its behavior and the layout through
 * reflection. Method and field handles are looked up lazily, cached in static fields, and any
 * lookup or call failure is swallowed, so each public method returns a neutral result instead of
 * throwing. runAfterOffsetAnimation attaches a one-shot listener whose start and end callbacks
 * toggle the static animating flag, which every layout shares. While that flag is set,
 * runAfterOffsetAnimation and wrapUntilOffsetIdle queue nothing more. wrapUntilOffsetIdle returns
 * a runnable that reposts itself until the behavior reports no running offset animation.
 */
package tv.danmaku.bili.ui.video.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppBarOffsetHelper {
    /**
     * Each handle stays null until its lookup succeeds; a failed lookup is tried again on the next
     * call.
     */
    private static Class baseBehaviorClass;
    private static Method animateOffsetToMethod;
    private static Field offsetAnimatorField;
    private static Method isOffsetAnimatorRunningMethod;
    private static Method invalidateScrollRangesMethod;
    private static boolean animating;

    static {
        AppBarOffsetHelper.animating = false;
    }

    /**
     * The layout's params must be CoordinatorLayout.LayoutParams, or the cast throws. Any running
     * offset animator is cancelled before the behavior is asked to animate to offset. Returns true
     * only if the reflective call does not throw, so false also covers a missing method or a
     * parent that is not a CoordinatorLayout.
     */
    public static boolean animateOffset(final AppBarLayout layout, final int offset) {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layout.getLayoutParams()).getBehavior();
        if (behavior == null) {
            return false;
        }
        initOffsetAnimatorField();
        ValueAnimator runningAnimator = null;
        try {
            runningAnimator = (ValueAnimator) offsetAnimatorField.get(behavior);
        } catch (Exception ex) {
        }

        if (runningAnimator != null && runningAnimator.isRunning()) {
            runningAnimator.cancel();
        }

        boolean result = false;
        initAnimateOffsetMethod();
        try {
            animateOffsetToMethod.invoke(
                    behavior,
                    layout.getParent(),
                    layout,
                    offset,
                    0);

            result = true;
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Queues action to be posted to the layout when the behavior's stored animator ends. Returns
     * false, and queues nothing, while another queued animation is running, when there is no
     * behavior, or when no animator can be read.
     */
    public static boolean runAfterOffsetAnimation(final AppBarLayout layout, final Runnable action) {
        if (animating) {
            return false;            
        }

        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layout.getLayoutParams()).getBehavior();
        if (behavior == null) {
            return false;
        }
        initOffsetAnimatorField();
        ValueAnimator offsetAnimator = null;
        try {
            offsetAnimator = (ValueAnimator) offsetAnimatorField.get(behavior);
        } catch (Exception ex) {
        }

        if (offsetAnimator == null) {
            return false;
        }

        offsetAnimator.addListener(
                new AnimationEndListener(layout, action));

        return true;
    }

    /**
     * Returns action itself when there is no behavior, no stored animator or no running-check
     * method, or while a queued animation is running. Otherwise it returns a wrapper that waits
     * for the animation to finish.
     */
    public static Runnable wrapUntilOffsetIdle(
            final AppBarLayout layout,
            final Runnable action) {
        if (animating) {
            return action;
        }

        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layout.getLayoutParams()).getBehavior();
        if (behavior == null) {
            return action;
        }

        if (getOffsetAnimator(behavior) == null) {
            return action;
        }

        initIsOffsetRunningMethod();
        if (isOffsetAnimatorRunningMethod == null) {
            return action;
        }

        return new OffsetIdleRunnable(layout, action);
    }

    /**
     * Polls through the layout's message queue: while the animation runs it reposts itself, and
     * once it has stopped it runs action once. Exceptions from the check or from action are
     * swallowed, and polling then stops without notice.
     */
    private static class OffsetIdleRunnable implements Runnable {
        private AppBarLayout layout;
        private Runnable action;

        public OffsetIdleRunnable(
                final AppBarLayout layout,
                final Runnable action) {
            this.action = action;
            this.layout = layout;
        }

        @Override
        public void run() {
            if (layout == null) {
                return;
            }

            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layout.getLayoutParams()).getBehavior();
            if (behavior == null) {
                return;
            }

            try {
                boolean running = (boolean) isOffsetAnimatorRunningMethod.invoke(behavior);
                if (running) {
                    layout.post(this);
                } else {
                    action.run();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * False also results from a null layout, a missing behavior or any reflective failure, so it
     * does not prove the animator is idle.
     */
    public static boolean isOffsetRunning(final AppBarLayout layout) {
        if (layout == null) {
            return false;
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layout.getLayoutParams()).getBehavior();
        if (behavior == null) {
            return false;
        }

        initIsOffsetRunningMethod();

        boolean running = false;
        try {
            running = (boolean) isOffsetAnimatorRunningMethod.invoke(behavior);
        } catch (Exception ex) {
        }

        return running;
    }

    public static void refreshScrollRanges(final AppBarLayout layout) {
        if (layout == null) {
            return;
        }
        initRefreshScrollRangesMethod();

        try {
            invalidateScrollRangesMethod.invoke(layout);
        } catch (Exception ex) {
        }
    }

    /**
     * If the lookup fails the field stays null, and reads through it throw NullPointerException,
     * which every caller catches.
     */
    private static void initOffsetAnimatorField() {
        if (offsetAnimatorField != null) {
            return;
        }
        try {
            loadBaseBehaviorClass();
            offsetAnimatorField = baseBehaviorClass.getDeclaredField("offsetAnimator");
            offsetAnimatorField.setAccessible(true);

        } catch (Exception ex) {
        }
    }

    private static void loadBaseBehaviorClass() {
        if (baseBehaviorClass != null) {
            return;
        }
        try {
            // The nested class is named in binary form with '$'. If it cannot be loaded, every
            // handle that depends on it stays null.
            baseBehaviorClass = AppBarLayout.class.getClassLoader().loadClass("android.support.design.widget.AppBarLayout$BaseBehavior");
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Yields null when the field is unset or unresolved, or when behavior is not a BaseBehavior.
     */
    public static ValueAnimator getOffsetAnimator(final CoordinatorLayout.Behavior behavior) {
        ValueAnimator runningAnimator = null;

        initOffsetAnimatorField();

        try {
            runningAnimator = (ValueAnimator) offsetAnimatorField.get(behavior);

        } catch (Exception ex) {
        }

        return runningAnimator;
    }

    private static void initAnimateOffsetMethod() {
        if (animateOffsetToMethod != null) {
            return;
        }

        try {
            loadBaseBehaviorClass();
            animateOffsetToMethod = baseBehaviorClass.getDeclaredMethod("animateOffsetTo",
                    CoordinatorLayout.class,
                    AppBarLayout.class,
                    int.class,
                    float.class);
            animateOffsetToMethod.setAccessible(true);

        } catch (Exception ex) {
        }
    }

    private static void initRefreshScrollRangesMethod() {
        if (invalidateScrollRangesMethod != null) {
            return;
        }
        try {
            loadBaseBehaviorClass();
            invalidateScrollRangesMethod = AppBarLayout.class.getDeclaredMethod("invalidateScrollRanges");
            invalidateScrollRangesMethod.setAccessible(true);
        } catch (Exception ex) {
        }
    }

    private static void initIsOffsetRunningMethod() {
        if (isOffsetAnimatorRunningMethod != null) {
            return;
        }

        try {
            loadBaseBehaviorClass();
            isOffsetAnimatorRunningMethod = baseBehaviorClass.getDeclaredMethod("isOffsetAnimatorRunning");
            isOffsetAnimatorRunningMethod.setAccessible(true);
        } catch (Exception ex) {
        }
    }

    /**
     * Start raises the shared flag. End detaches the listener so it fires for one animation only,
     * posts endAction to the target's queue (or runs it directly when there is no target), and
     * clears the flag.
     */
    private static class AnimationEndListener implements Animator.AnimatorListener {
        private View target;
        private Runnable endAction;

        public AnimationEndListener(
                final View target,
                final Runnable endAction) {
            this.endAction = endAction;
            this.target = target;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeListener(this);
            if (endAction != null) {
                if (target != null) {
                    target.post(endAction);
                } else {
                    endAction.run();
                }
            }

            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
