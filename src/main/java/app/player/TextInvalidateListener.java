/*
 * Animator update listener that redraws a TextView on every frame. It holds the view only through
 * a WeakReference, so a running animator does not keep it alive; once the view is collected,
 * updates do nothing.
 */
package app.player;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TextInvalidateListener implements ValueAnimator.AnimatorUpdateListener {

    private WeakReference<TextView> viewRef;

    public TextInvalidateListener(TextView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        TextView view = viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }
}
