package app.player;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.bilibili.base.BiliContext;

/**
 * The kind of screen the app runs on, read from the application's configuration: a tablet, a
 * foldable (a hinge sensor), a wide screen (the short side over 480dp) or a small one.
 */
public final class DeviceCompat2 {

    private DeviceCompat2() {
    }

    public static boolean isTablet() {
        return configuration().smallestScreenWidthDp >= 600;
    }

    public static boolean isFoldDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && BiliContext.getApplication().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }

    public static boolean isWideScreen() {
        return configuration().smallestScreenWidthDp > 480;
    }

    public static boolean isSmallScreen() {
        return (configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * A OnePlus device runs Oppo's push service but takes JPush (review: the first commit gives no
     * rule for this device list).
     */
    public static boolean prefersJPush() {
        return "OnePlus".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A device whose maker lays out the notch area itself before Android P, through the maker's
     * notch API that OppoNotchImpl and VivoNotchImpl read (review: the first commit gives no rule).
     */
    public static boolean isCompatDevice() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The live room's float window: a window over other apps, which the system draws from KitKat on. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** A ROM that hides its navigation bar for full-screen gestures (its global setting is on). */
    public static boolean hasFullScreenRom() {
        return android.provider.Settings.Global.getInt(BiliContext.getApplication().getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }

    /** A tall display (18:9 or taller), whose real size is at least 1.86 times as long as wide. */
    public static boolean hasFullScreenDisplay() {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        ((android.view.WindowManager) BiliContext.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealMetrics(metrics);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && Math.max(metrics.widthPixels, metrics.heightPixels) / (float) shortSide >= 1.86f;
    }

    /**
     * The live room's navigation bar rules, by maker (NavBarHelper picks its RomAdapter by them, in
     * this order): Xiaomi hides the bar behind its full-screen gesture setting, Huawei measures it
     * from the window, vivo behind its gesture setting, Samsung from the decor view's bar.
     */
    public static boolean isSettingsRom() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isLegacyRom() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isLifecycleHandlerRom() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static Configuration configuration() {
        return BiliContext.getApplication().getResources().getConfiguration();
    }
}
