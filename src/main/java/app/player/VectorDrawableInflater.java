/*
 * Builds a vector drawable, either from the XML at the parser's current position or, when a
 * resource id was given, from that resource with the current theme. It then applies a tint read
 * from the element's android:tint attribute, when there is one.
 */
package app.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.TypedArrayUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VectorDrawableInflater implements DrawableInflater {
    private int resId;

    public VectorDrawableInflater(int resId) {
        this.resId = resId;
    }

    @Override
    public Drawable inflate(Context context, XmlPullParser parser, AttributeSet attrs)
            throws IOException, XmlPullParserException {
        Drawable drawable;
        // The tint is read from the parsed element's attributes in both branches, including when
        // the drawable comes from resId.
        ColorStateList colorStateList = loadColorStateList(
                context, attrs, android.R.attr.tint);
        // A resId of 0 means inflate from the parser in place; otherwise the parser's content is
        // not used for the drawable.
        if (this.resId == 0) {
            drawable = VectorDrawableCompat.createFromXmlInner(
                    context.getResources(), parser, attrs);
        } else {
            drawable = VectorDrawableCompat.create(
                    context.getResources(), resId, context.getTheme());
        }

        // Tinting is skipped when creation returned null or no tint was found.
        if (drawable != null && colorStateList != null) {
            DrawableCompat.setTintList(drawable, colorStateList);
        }
        return drawable;
    }

    /**
     * Returns null when the attribute is absent or resolves to color 0. A resource reference goes
     * to ThemeUtils, and a literal color becomes a single-state list.
     */
    private ColorStateList loadColorStateList(Context context, AttributeSet attrs,
                                             int attr) {
        ColorStateList colorStateList = null;
        // Attributes are obtained with the theme, so theme-based references can resolve. The array
        // is recycled on both branches.
        TypedArray ta = TypedArrayUtils.obtainAttributes(context.getResources(), context.getTheme(), attrs, new int[]{attr});
        if (!ta.hasValue(0)) {
            ta.recycle();
        } else {
            int colorStateListId = ta.getResourceId(0, 0);
            if (colorStateListId != 0) {
                colorStateList = ThemeUtils.getColorStateList(context, colorStateListId);
            } else {
                int color = ThemeUtils.replaceColor(context, ta.getColor(0, 0));
                if (color != 0) {
                    // A single empty state set matches every state, so the one colour applies
                    // everywhere.
                    int[][] stateSpecs = new int[1][];
                    stateSpecs[0] = new int[0];
                    colorStateList = new ColorStateList(stateSpecs, new int[]{color});
                }
            }
            ta.recycle();
        }
        return colorStateList;
    }
}
