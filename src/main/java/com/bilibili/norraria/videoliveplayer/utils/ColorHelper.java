/*
 * Sets a color's alpha byte to 0xFF and keeps its RGB, so 0x80336699 becomes 0xFF336699.
 * colorOrDefault treats 0 as unset and returns the default unchanged.
 */
package com.bilibili.norraria.videoliveplayer.utils;

import android.support.annotation.ColorInt;

public class ColorHelper {

    @ColorInt
    public static int toOpaqueColor(int color) {
        return color | 0xFF000000;
    }

    @Deprecated
    public static int colorOrDefault(int color, int def) {
        return color != 0 ? toOpaqueColor(color) : def;
    }
}
