package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import app.player.ThemeUtils;

import com.bilibili.magicasakura.R;

/**
 * The colour resources of one tinted view (background, foreground or content), kept as ids so that
 * {@link Tintable#tint()} can resolve them again through the theme.
 */
final class TintInfo {

    private TintInfo() {
    }

    /** The resource id at index, or 0 when the attribute is absent or a literal. */
    static int resId(TypedArray a, int index) {
        return a.hasValue(index) ? a.getResourceId(index, 0) : 0;
    }

    /**
     * The colour resources that a tinted view's attributes name, in the order of indexes (0 for an
     * absent or literal one; all 0 in a layout editor, where nothing is tinted).
     */
    static int[] resIds(View view, @Nullable AttributeSet attrs, int[] styleable, int defStyle, int... indexes) {
        int[] ids = new int[indexes.length];
        if (view.isInEditMode()) {
            return ids;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, styleable, defStyle, 0);
        for (int i = 0; i < indexes.length; i++) {
            ids[i] = resId(a, indexes[i]);
        }
        a.recycle();
        return ids;
    }

    /** The background tint (backgroundTint) of a tinted layout. */
    static int backgroundTintId(View view, @Nullable AttributeSet attrs, int defStyle) {
        return resIds(view, attrs, R.styleable.TintViewBackground, defStyle, R.styleable.TintViewBackground_backgroundTint)[0];
    }

    /**
     * The themed tint of a colour resource: a plain colour goes through the theme's palette, a
     * state list is taken as it is. Null for 0.
     */
    @Nullable
    static ColorStateList tintList(Context context, int colorId) {
        if (colorId == 0) {
            return null;
        }
        if ("color".equals(context.getResources().getResourceTypeName(colorId))) {
            ColorStateList list = AppCompatResources.getColorStateList(context, colorId);
            if (list != null && list.isStateful()) {
                return list;
            }
        }
        return ColorStateList.valueOf(ThemeUtils.getThemeColor(context, colorId));
    }

    /** The drawable tinted with the colour resource (mutated, so shared states are left alone). */
    @Nullable
    static Drawable tinted(Context context, @Nullable Drawable drawable, int colorId) {
        ColorStateList tint = tintList(context, colorId);
        if (drawable == null || tint == null) {
            return drawable;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }

    /** Tints the view's background, this one and the ones set later, with the colour resource. */
    static void tintBackground(View view, int colorId) {
        if (colorId != 0) {
            ViewCompat.setBackgroundTintList(view, tintList(view.getContext(), colorId));
        }
    }

    /** The text colour and background tint of a tinted text view (a button, an edit text...). */
    static int[] textIds(TextView view, @Nullable AttributeSet attrs, int defStyle) {
        return resIds(view, attrs, R.styleable.TintTextView, defStyle,
                R.styleable.TintTextView_android_textColor, R.styleable.TintTextView_backgroundTint);
    }

    /** Applies a tinted text view's text colour and background tint. */
    static void tintText(TextView view, int textColorId, int backgroundTintId) {
        if (textColorId != 0) {
            view.setTextColor(tintList(view.getContext(), textColorId));
        }
        tintBackground(view, backgroundTintId);
    }
}
