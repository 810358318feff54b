/*
 * A dialog that lays out its content at the bottom of the window, slides it up from below when
 * attached, and slides it down on dismiss. The constructor builds both TranslateAnimations, and
 * AnimatedDialog runs them and blocks input while they play. dismiss only starts the hide
 * animation; the actual dismissal arrives through onDismissed when that animation ends.
 */
package app.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public abstract class BottomDialog<T extends BottomDialog<T>> extends AnimatedDialog<T> {

    public BottomDialog(Context context, View contentView) {
        super(context);
        this.contentView = contentView;

        // Moves along Y from one full view height below its place (1f, relative to self) up to its
        // place (0f); the hide animation reverses this.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  0f, Animation.RELATIVE_TO_SELF,  0f,
                Animation.RELATIVE_TO_SELF,  1f, Animation.RELATIVE_TO_SELF,  0f
        );

        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  0f, Animation.RELATIVE_TO_SELF,  0f,
                Animation.RELATIVE_TO_SELF,  0f, Animation.RELATIVE_TO_SELF,  1f
        );
    }

    public BottomDialog(Context context) {
        this(context, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A full-size container with bottom gravity places the content at the bottom edge. The
        // padding fields from AnimatedDialog are applied again on every onStart.
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        containerLayout.setGravity(Gravity.BOTTOM);
        getWindow().setGravity(Gravity.BOTTOM);
        containerLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startShowAnimation();
    }

    @Override
    public void dismiss() {
        // super.dismiss is not called here; dismissal continues through startHideAnimation.
        startHideAnimation();
    }

}
