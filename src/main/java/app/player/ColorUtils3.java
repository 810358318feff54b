/*
 * Blends two ARGB colors by converting RGB to linear light with the standard sRGB transfer curves,
 * interpolating there, and converting back. Alpha is interpolated directly.
 */
package app.player;

public class ColorUtils3 {
    private static float encodeSrgb(float c) {
        // Linear to sRGB: a linear segment up to 0.0031308, then a power curve with exponent
        // 1/2.4. It is the inverse of decodeSrgb.
        return (float) (c <= 0.0031308f ? c * 12.92f : (1.055f * Math.pow(c, 1 / 2.4f)) - 0.055f);
    }

    private static float decodeSrgb(float c) {
        return (float) (c <= 0.04045f ? c / 12.92f : Math.pow((c + 0.055f) / 1.055f, 2.4f));
    }

    public static int blendColors(float ratio, int startColor, int endColor) {
        // Masking with 0xff after the shift discards the sign extension that a negative ARGB int
        // would bring.
        final float startA = ((startColor >> 24) & 0xff) / 255.0f;
        float startR = ((startColor >> 16) & 0xff) / 255.0f;
        float startG = ((startColor >> 8) & 0xff) / 255.0f;
        float startB = (startColor & 0xff) / 255.0f;

        float endA = ((endColor >> 24) & 0xff) / 255.0f;
        float endR = ((endColor >> 16) & 0xff) / 255.0f;

        float endG = ((endColor >> 8) & 0xff) / 255.0f;
        float endB = (endColor & 0xff) / 255.0f;

        // convert from sRGB to linear
        startR = decodeSrgb(startR);
        startG = decodeSrgb(startG);
        startB = decodeSrgb(startB);

        endR = decodeSrgb(endR);
        endG = decodeSrgb(endG);
        endB = decodeSrgb(endB);

        // interpolate
        float a = startA + ratio * (endA - startA);
        float r = startR + ratio * (endR - startR);
        float g = startG + ratio * (endG - startG);
        float b = startB + ratio * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a *= 255.0f;
        // Example: halfway between opaque black and white gives linear 0.5, which encodes to about
        // 0.735, so each channel becomes 188 rather than 128.
        r = encodeSrgb(r) * 255.0f;
        g = encodeSrgb(g) * 255.0f;
        b = encodeSrgb(b) * 255.0f;

        // An alpha of 255 shifted left by 24 sets the sign bit, which gives the usual negative int
        // for opaque colors.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }

}
