/*
 * Holds process-wide danmaku layout values as static fields, filled by init() from integer
 * resources and the display metrics. Both danmaku players call init() in attach(), and parser
 * setup reads screenWidth afterwards; until init() runs, the fields keep their defaults.
 */
package com.bilibili.bilibililive.ui.danmaku;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.player.LongSparseArray2;
import app.player.ResourceIds3;

public class DanmakuConfig {
    public static float scale = 1f;
    public static int lineSpacing = 204;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float strokeScale = scale;
    public static float speedScale = (float) (3 * 1.0);
    public static float dpScale = 3f;
    public static int deviceWidthDp = 0;
    public static int deviceHeightDp = 0;

    public static final LongSparseArray2<Integer> integerCache = new LongSparseArray2<>();
    public static float charWidthRatio;
    public static long flyDuration = 0;

    public static void init(Context context) {
        Resources resources = context.getResources();
        // Missing resources fall back to 0 for the device dp sizes, 6000 for the fly duration and
        // 10 characters per column.
        deviceWidthDp = getIntegerOr(resources, ResourceIds3.IntegerIds.blc_device_wdp, 0);
        deviceHeightDp = getIntegerOr(resources, ResourceIds3.IntegerIds.blc_device_hdp, 0);
        flyDuration = getIntegerOr(resources, ResourceIds3.IntegerIds.config_danmaku_fly_duration, 6000);
        // Float arithmetic throughout: 10 per column gives 1/10/38 ≈ 0.00263, and a resource value
        // of 0 yields Infinity rather than an exception.
        charWidthRatio = 1f / getIntegerOr(resources, ResourceIds3.IntegerIds.config_danmaku_large_character_per_column, 10) / 38;

        Resources res = context.getResources();
        if (res != null) {
            DisplayMetrics dm = res.getDisplayMetrics();
            if (dm != null) {
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                // Density 2.0 gives dpScale 3.0; a densityDpi of 400 or more doubles scale and
                // strokeScale, anything lower resets them to 1.
                dpScale = dm.density * 1.5f;
                if (dm.densityDpi >= 400) {
                    scale = 2f;
                    strokeScale = 2f;
                } else {
                    scale = 1f;
                    strokeScale = scale;
                }
            }
        }
        lineSpacing = 204;
    }

    /**
     * Any exception from getInteger, such as a missing resource, returns the fallback value.
     */
    private static int getIntegerOr(Resources resources, int resId, int or) {
        int value;
        try {
            value = resources.getInteger(resId);
        } catch (Exception e) {
            value = or;
        }
        return value;
    }
}
