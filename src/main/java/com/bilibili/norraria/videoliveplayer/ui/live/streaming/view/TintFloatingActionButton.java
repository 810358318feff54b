/*
 * A floating action button that takes its colours from the current theme. The background tint
 * always comes from the theme's secondary colour. The ripple uses a translucent white in night
 * mode and a shadow colour otherwise. Both ripple colours are read once in the constructor, so a
 * later tint() call re-reads only the background colour.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.streaming.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import app.LiveResourceIds;
import app.player.ThemeManager;
import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.Tintable;

public class TintFloatingActionButton extends FloatingActionButton implements Tintable {

    private int shadowColor;
    private int whiteTransColor;

    public TintFloatingActionButton(Context context) {
        this(context, null);
    }

    public TintFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor no theme lookup is done, so both colour fields stay 0 and tint() is
        // not applied.
        if (isInEditMode()) return;

        shadowColor = ThemeUtils.getColorById(getContext(), LiveResourceIds.color.fab_color_shadow);
        whiteTransColor = ThemeUtils.getColorById(getContext(), LiveResourceIds.color.white_trans);
        tint();
    }

    @Override
    public void tint() {
        setBackgroundTintList(ColorStateList.valueOf(
                ThemeUtils.getColorById(getContext(), LiveResourceIds.color.theme_color_secondary)));
        if (ThemeManager.isNightMode()) {
            setRippleColor(whiteTransColor);
        } else {
            setRippleColor(shadowColor);
        }
    }
}
