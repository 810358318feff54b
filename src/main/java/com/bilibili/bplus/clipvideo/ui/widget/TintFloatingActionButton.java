/*
 * Makes a floating action button follow the app theme: the background is tinted with the theme's
 * secondary color, and the ripple uses a light color in night mode and a dark one otherwise. tint
 * comes from the Tintable interface and can be called again after a theme change; the two ripple
 * colors are read once in the constructor.
 */
package com.bilibili.bplus.clipvideo.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import app.player.AppResources7;
import app.player.ThemeManager;
import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.Tintable;

public class TintFloatingActionButton extends FloatingActionButton implements Tintable {
    private int darkRippleColor;
    private int lightRippleColor;

    public TintFloatingActionButton(Context context) {
        this(context, null);
    }

    public TintFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor theme lookups are skipped, so both ripple colors stay 0 and no tint
        // is applied.
        if (isInEditMode()) {
            return;
        }
        darkRippleColor = ThemeUtils.getColor(getContext(), AppResources7.ColorIds.fab_color_shadow);
        lightRippleColor = ThemeUtils.getColor(getContext(), AppResources7.ColorIds.white_trans);
        tint();
    }

    @Override
    public void tint() {
        // The secondary color is read again on every call, so a theme switch picks up the new
        // value.
        int secondColor = ThemeUtils.getColor(getContext(), AppResources7.ColorIds.theme_color_secondary);
        setBackgroundTintList(ColorStateList.valueOf(secondColor));
        if (ThemeManager.isNightMode()) {
            setRippleColor(lightRippleColor);
        } else {
            setRippleColor(darkRippleColor);
        }
    }

}
