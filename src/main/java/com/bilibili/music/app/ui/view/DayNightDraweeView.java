package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import app.player.ThemePreferences;

import com.facebook.drawee.view.SimpleDraweeView;

/** A network image that is dimmed under the night theme, as DayNightImageView is. */
public class DayNightDraweeView extends SimpleDraweeView {

    public DayNightDraweeView(Context context) {
        this(context, null);
    }

    public DayNightDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (ThemePreferences.isNightTheme(context)) {
            setColorFilter(Color.argb(0x66, 0, 0, 0));
        }
    }
}
