package com.bilibili.column.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * A helper that simplifies the handling of window insets delivered to views and view groups. On Lollipop and later
 * devices, inset update events are delivered to views via a listener in the view class. To use it, set an
 * {@link View.OnApplyWindowInsetsListener}. This helper class forwards inset change events to views
 * implementing the {@link InsetsHandler} interface.
 *
 * @see InsetsHandler
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class WindowInsetsHelper {

    /**
     * Installs an inset listener on an {@link InsetsHandler} view and lets it lay out across the status bar area
     * by setting {@link android.view.View#SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN} and
     * {@link android.view.View#SYSTEM_UI_FLAG_LAYOUT_STABLE} flags on {@link View#setSystemUiVisibility(int)}.
     */
    public static void setupInsets(View view) {
        // Only InsetsHandler views are set up, because the listener casts its view to that type.
        if (view instanceof InsetsHandler) {
            view.setOnApplyWindowInsetsListener(new InsetsListener());
            // allow the view to draw in insets
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Dispatches the Insets to descendants that may consume them.
     *
     * @param solidDrawerGravity either {@link Gravity#LEFT} or {@link Gravity#RIGHT}; specifies which edge
     *                           keeps its horizontal inset, the opposite one is cleared.
     */
    public static void dispatchInsets(View view, Object objInsets, int solidDrawerGravity) {
        // drop the left/right inset on the side opposite to the given gravity,
        // top and bottom insets are kept

        WindowInsets insets = (WindowInsets) objInsets;
        // Exact comparison: START, END or combined gravities match neither branch, so both side
        // insets pass through unchanged.
        if (solidDrawerGravity == Gravity.LEFT) {
            insets = insets.replaceSystemWindowInsets(
                    insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    0,
                    insets.getSystemWindowInsetBottom());
        } else if (solidDrawerGravity == Gravity.RIGHT) {
            insets = insets.replaceSystemWindowInsets(
                    0,
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
        }

        // Descendants get the trimmed copy; the caller's insets object is not modified.
        view.dispatchApplyWindowInsets(insets);
    }

    /**
     * Same trimming as dispatchInsets, turned into margins. Example: insets left 0, top 72, right
     * 48, bottom 0 with LEFT give margins 0, 72, 0, 0. Only the margin fields are written; nothing
     * here triggers a layout.
     */
    public static void applyInsetsMargins(ViewGroup.MarginLayoutParams marginParams, Object objInsets,
                                          int solidDrawerGravity) {
        WindowInsets insets = (WindowInsets) objInsets;
        if (solidDrawerGravity == Gravity.LEFT) {
            insets = insets.replaceSystemWindowInsets(
                    insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    0,
                    insets.getSystemWindowInsetBottom());
        } else if (solidDrawerGravity == Gravity.RIGHT) {
            insets = insets.replaceSystemWindowInsets(
                    0,
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
        }
        marginParams.leftMargin = insets.getSystemWindowInsetLeft();
        marginParams.topMargin = insets.getSystemWindowInsetTop();
        marginParams.rightMargin = insets.getSystemWindowInsetRight();
        marginParams.bottomMargin = insets.getSystemWindowInsetBottom();
    }

    public static int getInsetsTop(Object originalInsets) {
        // Null means no insets have arrived yet, reported as a 0 top inset.
        return originalInsets != null ? ((WindowInsets) originalInsets).getSystemWindowInsetTop() : 0;

    }

    public static Drawable getStatusBarDrawable(Context context) {
        // Reads the theme's colorPrimaryDark; ta.getDrawable(0) gives null when the theme does not
        // set it.
        final TypedArray ta = context.obtainStyledAttributes(THEME_ATTRS);
        try {
            return ta.getDrawable(0);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the drawable
            // throws.
            ta.recycle();
        }
    }

    /**
     * getStatusBarDrawable reads index 0, so this single entry must stay first.
     */
    private static final int[] THEME_ATTRS = new int[]{
            android.R.attr.colorPrimaryDark
    };

    static class InsetsListener implements View.OnApplyWindowInsetsListener {

        /**
         * Consuming the insets stops the default dispatch to children; they receive insets only
         * through dispatchInsets.
         */
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            // inform the client about the updated insets
            ((InsetsHandler) v).onInsetsChanged(insets, insets.getSystemWindowInsetTop() > 0);
            // always consume the insets
            return insets.consumeSystemWindowInsets();
        }
    }
}
