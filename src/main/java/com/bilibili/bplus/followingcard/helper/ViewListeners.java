package com.bilibili.bplus.followingcard.helper;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helper for various view listeners.
 */
public class ViewListeners {

    /**
     * Add a {@link ViewTreeObserver.OnGlobalLayoutListener} that will only be called once.
     *
     * @param view     A view to be used for accessing {@link ViewTreeObserver}.
     * @param listener Listener of global layout.
     */
    @SuppressWarnings("deprecation")
    public static void addOnGlobalLayoutOnce(final View view,
                                             final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The wrapper removes itself after the first callback, so the caller's listener runs
        // exactly once. The listener is called before removal.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        listener.onGlobalLayout();
                        // Below API 16 only the deprecated removeGlobalOnLayoutListener exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            // The observer is fetched again here, because the one obtained when
                            // registering may no longer be alive.
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * Add a {@link ViewTreeObserver.OnPreDrawListener} that will only be called once.
     *
     * @param view     A view to be used for accessing {@link ViewTreeObserver}.
     * @param listener Listener of pre draw.
     */
    public static void addOnPreDrawOnce(final View view,
                                        final ViewTreeObserver.OnPreDrawListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener's result is passed through, so returning false still
                        // cancels this drawing pass.
                        final boolean ret = listener.onPreDraw();
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        return ret;
                    }
                }
        );
    }
}
