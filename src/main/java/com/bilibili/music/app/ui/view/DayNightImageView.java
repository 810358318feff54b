package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.player.ThemePreferences;

/** An image that is dimmed under the night theme. */
public class DayNightImageView extends AppCompatImageView {

    public DayNightImageView(Context context) {
        this(context, null);
    }

    public DayNightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (ThemePreferences.isNightTheme(context)) {
            setColorFilter(Color.argb(0x66, 0, 0, 0));
        }
    }
}
