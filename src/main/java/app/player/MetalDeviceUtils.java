package app.player;

import android.os.Build;

import com.bilibili.norraria.playercore.android.utils.MeizuDeviceUtils;

/** The Meizu "metal" phones, whose video view the live player attaches again after a turn. */
public final class MetalDeviceUtils {
    private MetalDeviceUtils() {
    }

    public static boolean isMeizuMetal() {
        return MeizuDeviceUtils.isMeizuDevice() && Build.MODEL != null
                && Build.MODEL.toLowerCase(java.util.Locale.US).contains("metal");
    }
}
