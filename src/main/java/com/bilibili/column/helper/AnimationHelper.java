package com.bilibili.column.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bilibili.column.ui.widget.ColumnLeftRightGuideView;

/** The column's small animations: a like icon's bounce, the article page's swipe guide and its fade. */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    /** The icon grows to 1.3 and comes back (300 ms). */
    public static void bounceScale(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f, 1f));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * The swipe guide: the first page slides out to the left while the second comes in from the
     * right, then the listener hears the end.
     */
    public static void slideGuideAnimation(View first, View second, View container, Context context,
                                           @Nullable final ColumnLeftRightGuideView.AnimListener listener) {
        float width = context.getResources().getDisplayMetrics().widthPixels;
        container.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(first, View.TRANSLATION_X, 0f, -width),
                ObjectAnimator.ofFloat(second, View.TRANSLATION_X, width, 0f));
        set.setDuration(800);
        set.addListener(end(listener));
        set.start();
    }

    /** The view fades out and is hidden, then the listener hears the end. */
    public static void fadeOutAndHide(final View view, @Nullable final ColumnLeftRightGuideView.AnimListener listener) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        fade.setDuration(300);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        fade.start();
    }

    private static AnimatorListenerAdapter end(@Nullable final ColumnLeftRightGuideView.AnimListener listener) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        };
    }
}
