/*
 * A Lottie animation view that pauses its animation whenever it or one of its ancestors stops
 * being visible, and resumes it when visibility returns to VISIBLE.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public class VisibilityLottieAnimationView extends LottieAnimationView {
    public VisibilityLottieAnimationView(Context context) {
        super(context);
    }

    public VisibilityLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibilityLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visibility belongs to changedView, which may be this view or an ancestor. INVISIBLE and
        // GONE both pause it.
        if (visibility == View.VISIBLE) {
            // Resumes from the current progress instead of restarting from the beginning.
            resumeAnimation();
        } else {
            pauseAnimation();
        }
    }
}
