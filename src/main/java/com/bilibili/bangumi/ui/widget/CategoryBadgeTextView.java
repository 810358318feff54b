/*
 * Text view that recolors its background through a color matrix when tint() runs with a nonzero
 * badgeColorRes. Each RGB channel of the background is multiplied by the theme color's matching
 * channel divided by 128, and alpha is kept.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;

import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintTextView;

public class CategoryBadgeTextView extends TintTextView {

    /**
     * A background channel of 128 with a target channel of 64 gives 128*64/128 = 64, so mid-gray
     * backgrounds take on the target color; a target of 255 nearly doubles the channel, which is
     * clamped at 255.
     */
    private void applyBadgeColor(int color) {
        float r = Color.red(color) / 128f;
        float g = Color.green(color) / 128f;
        float b = Color.blue(color) / 128f;
        float a = 1;
        float[] colorMatrix = new float[]{
                r, 0, 0, 0, 0,
                0, g, 0, 0, 0,
                0, 0, b, 0, 0,
                0, 0, 0, a, 0
        };
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        Drawable background = getBackground();
        if (background != null) {
            // mutate() keeps the filter off other views that share the same drawable state.
            background.mutate();
            background.setColorFilter(colorFilter);
            background.invalidateSelf();
        }
    }

    @ColorRes
    private int badgeColorRes;

    public CategoryBadgeTextView(Context context) {
        super(context);
    }

    public CategoryBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void tint() {
        super.tint();
        // Without a badge color resource, only the inherited tint runs.
        if (badgeColorRes != 0) {
            applyBadgeColor(ThemeUtils.resolveThemeColor(getContext(), badgeColorRes));
        }
    }

}
