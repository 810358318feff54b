/*
 * Static helpers that build a rounded-rectangle background for a view and convert dp to pixels.
 */
package tv.danmaku.bili.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class ViewUtils {

    public static Drawable createRoundedBackground(Context context, int cornerDp, int color) {
        // dp is scaled by the context's display density and then truncated; for example, 4 dp at
        // density 2.0 gives an 8 px radius.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerDp, context.getResources().getDisplayMetrics());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        return drawable;
    }

    public static void setRoundedBackground(View view, int color, boolean visible) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable for the same
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (visible) {
                // The radius is fixed at 4 dp; passing visible as false removes the background.
                view.setBackground(createRoundedBackground(view.getContext(), 4, color));
            } else {
                view.setBackground(null);
            }
        } else {
            if (visible) {
                view.setBackgroundDrawable(createRoundedBackground(view.getContext(), 4, color));
            } else {
                view.setBackgroundDrawable(null);
            }
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics, so no Context is needed; at density 1.5, 3 dp gives
        // 4.5, which truncates to 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dpToPx(float dp) {
        // Same conversion for fractional dp; the result is truncated to an int, not rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

}
