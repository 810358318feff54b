/*
 * Parses a color string to an ARGB int, using the pink theme color resource when the string is
 * empty or Color.parseColor rejects it.
 */
package com.bilibili.bililive.videoliveplayer.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import app.player.ResourceIds6;

import com.bilibili.base.AppHolder;

public class ColorParser {

    public static int parseThemeColor(String colorStr) {
        Context context = AppHolder.getApplication();
        if (context != null) {
            if (TextUtils.isEmpty(colorStr)) {
                return context.getResources().getColor(ResourceIds6.Color2.theme_color_pink);
            } else {
                try {
                    return Color.parseColor(colorStr);
                } catch (IllegalArgumentException e) {
                    return context.getResources().getColor(ResourceIds6.Color2.theme_color_pink);
                }
            }
        }
        // Reached only when the application context is null; the top byte is zero, so as a color
        // this is fully transparent.
        return 0x00F8F8FF;
    }
}
