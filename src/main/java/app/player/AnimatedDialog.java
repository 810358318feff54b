/*
 * An abstract dialog base that plays optional show and hide animations on dialogView and keeps
 * flags saying whether either one is still running. While either flag is set, touch events are
 * consumed and the back key is ignored, so the user cannot interact with a half-animated dialog.
 * Subclasses assign showAnimation and hideAnimation and call the start methods. startHideAnimation
 * is the path to onDismissed: it calls it once the hide animation ends, or at once when there is
 * no hide animation.
 */
package app.player;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

public abstract class AnimatedDialog<T extends AnimatedDialog<T>> extends tv.danmaku.bili.widget.BaseDialog<T> {

    protected View contentView;

    protected Animation showAnimation;
    protected Animation hideAnimation;

    /**
     * Both flags are set and cleared only by the animation listeners below; dispatchTouchEvent and
     * onBackPressed read them to block input.
     */
    protected boolean animatingIn;
    protected boolean animatingOut;

    /**
     * Duration in milliseconds, written into each animation just before it starts, so a subclass
     * may change it any time before the show or hide begins.
     */
    protected long animationDuration = 300;

    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;

    public AnimatedDialog(Context context) {
        super(context);
    }

    protected void startShowAnimation() {
        if (showAnimation != null) {
            showAnimation.setDuration(animationDuration);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animatingIn = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingIn = false;
                }
            });
            // A new listener replaces any earlier one on every call, so the flag reflects only the
            // most recent run.
            dialogView.startAnimation(showAnimation);
        }
    }

    protected void startHideAnimation() {
        if (hideAnimation != null) {
            hideAnimation.setDuration(animationDuration);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animatingOut = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingOut = false;
                    // onDismissed waits for the end of the slide-out, so the view stays on screen
                    // while it animates away.
                    onDismissed();
                }
            });
            dialogView.startAnimation(hideAnimation);
        } else {
            // Without a hide animation, dismissal happens immediately.
            onDismissed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true marks the event as handled without passing it to super, so taps during
        // either animation are dropped.
        return animatingOut || animatingIn || super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (!animatingOut && !animatingIn) {
            super.onBackPressed();
        }
    }

}
