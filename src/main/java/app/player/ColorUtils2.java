/*
 * Static ARGB helpers: overlay composites one color over another with integer source-over math,
 * withAlpha replaces only the alpha byte, and interpolate blends each channel linearly.
 */
package app.player;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;

public final class ColorUtils2 {

    /**
     * Alpha and each channel are computed separately from the 0–255 components. An opaque top
     * returns the top color, and a fully transparent top over an opaque bottom returns the bottom.
     */
    public static int overlay(@ColorInt int bottom, @ColorInt int top) {
        int topAlpha = Color.alpha(top);
        int bottomAlpha = Color.alpha(bottom);
        int a = combineAlpha(bottomAlpha, topAlpha);
        int r = blendChannel(Color.red(bottom), bottomAlpha, Color.red(top), topAlpha, a);
        int g = blendChannel(Color.green(bottom), bottomAlpha, Color.green(top), topAlpha, a);
        int b = blendChannel(Color.blue(bottom), bottomAlpha, Color.blue(top), topAlpha, a);
        return Color.argb(a, r, g, b);
    }

    private static int combineAlpha(int bottomAlpha, int topAlpha) {
        // Example: top alpha 128 over bottom alpha 128 gives 255 - 127*127/255 = 255 - 63 = 192,
        // because integer division truncates.
        int a = 255 - (255 - topAlpha) * (255 - bottomAlpha) / 255;
        return a;
    }

    private static int blendChannel(int bottom, int bottomAlpha, int top, int topAlpha, int a) {
        int aOver = 255 - topAlpha;
        // A combined alpha of 0 returns 0, so two transparent inputs never divide by zero.
        int v = a == 0 ? 0 : (255 * top * topAlpha + bottom * bottomAlpha * aOver) / (a * 255);
        return v;
    }

    private static final ThreadLocal<double[]> threadBuffer = new ThreadLocal();

    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0L, to = 255L) int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // Masks off the old top byte and puts alpha there. Values outside 0..255 throw rather
            // than wrap.
            return color & 16777215 | alpha << 24;
        } else {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
    }

    @ColorInt
    public static int interpolate(@ColorInt int color1, @ColorInt int color2, @FloatRange(from = 0.0D, to = 1.0D) float fraction) {
        // Fraction 0 yields color1 and 1 yields color2. The casts truncate, so a red of 0 to 255
        // at 0.5 gives 127.
        float InvFraction = 1.0F - fraction;
        int a = (int) ((float) Color.alpha(color1) * InvFraction + (float) Color.alpha(color2) * fraction);
        int r = (int) ((float) Color.red(color1) * InvFraction + (float) Color.red(color2) * fraction);
        int g = (int) ((float) Color.green(color1) * InvFraction + (float) Color.green(color2) * fraction);
        int b = (int) ((float) Color.blue(color1) * InvFraction + (float) Color.blue(color2) * fraction);
        return Color.argb(a, r, g, b);
    }
}
