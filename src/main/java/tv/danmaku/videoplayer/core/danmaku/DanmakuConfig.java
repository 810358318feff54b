/*
 * Keeps process-wide danmaku display settings in static fields that hold fixed defaults until
 * loadConfig fills them from integer resources and the display metrics of a Context.
 * XmlDanmakuParser reads screenWidth, screenHeight and textSizeScale to size text and stores the
 * results in cache. loadConfig therefore runs before parsing if those sizes are to reflect the
 * real screen.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.player.LongSparseArray2;
import app.player.ResourceIds11;

import tv.danmaku.android.log.BLog;

public class DanmakuConfig {

    /**
     * Scaled text sizes keyed by the raw size, written by XmlDanmakuParser.getCachedScaledValue.
     */
    public static final LongSparseArray2<Integer> cache = new LongSparseArray2();
    public static long flyDuration = 0;
    public static float baseDensity = 3.0f;
    public static float scrollDensity = 3.0f;
    public static float textSizeFactor = 1.0f;
    public static float textSizeScale;
    public static float strokeFactor = 1.0f;
    public static int alphaSetting = 204;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static void loadConfig(Context context) {
        BLog.ifmt("DanmakuConfig", "====================");
        flyDuration = (long) getIntegerResource(context,
                ResourceIds11.integer.config_danmaku_fly_duration, 6000);
        BLog.ifmt("DanmakuConfig", "= fly duration %d", flyDuration);
        int i = getIntegerResource(context,
                ResourceIds11.integer.config_danmaku_large_character_per_column, 10);
        BLog.ifmt("DanmakuConfig", "= %d large character(number 36) per column", i);
        // For 10 characters per column this is 1 / 10 / 38 = 1/380, about 0.00263, later
        // multiplied by the shorter screen side.
        textSizeScale = 1.0f / ((float) i) / 38.0f;
        Resources localResources = context.getResources();
        if (localResources != null) {
            DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
            if (localDisplayMetrics != null) {
                screenWidth = localDisplayMetrics.widthPixels;
                screenHeight = localDisplayMetrics.heightPixels;
                // Device density scaled by 1.5, so a density of 3.0 gives 4.5.
                baseDensity = localDisplayMetrics.density * 1.5f;
                // Screens at 400 dpi or more get text size and stroke factors of 2.
                if (localDisplayMetrics.densityDpi >= 400) {
                    textSizeFactor = strokeFactor = 2.0f;
                } else {
                    textSizeFactor = strokeFactor = 1.0f;
                }
            }
        }
        alphaSetting = 204;
        BLog.ifmt("DanmakuConfig", "====================");
    }

    /**
     * Returns the resource value for id i, or the default i2 only when getResources returns null.
     */
    private static int getIntegerResource(Context context, int i, int i2) {
        Resources localResources = context.getResources();
        int j = i2;
        if (localResources != null) {
            j = localResources.getInteger(i);
        }
        return j;
    }

}
