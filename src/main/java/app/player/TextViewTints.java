/*
 * Recolours a TextView's text or its left compound drawable, first passing the colour through
 * ThemeUtils.replaceColor with the view's context.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.TextView;

public final class TextViewTints {

    public static void setDrawableTint(TextView textView, @ColorInt int colorRes) {
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable first = drawables[0];
        if (first != null) {
            // mutate comes before wrapping, so the tint stays on this drawable and does not spread
            // to others that share its state.
            first = DrawableCompat.wrap(first.mutate());
            DrawableCompat.setTint(first, ThemeUtils.replaceColor(textView.getContext(), colorRes));
            // Sets the drawables again so the view uses the tinted wrapper; the other three are
            // kept as they were.
            textView.setCompoundDrawables(first, drawables[1], drawables[2], drawables[3]);
        }
    }

    public static void setTextTint(TextView textView, @ColorInt int colorRes) {
        textView.setTextColor(ThemeUtils.replaceColor(textView.getContext(), colorRes));
    }
}
