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
        return Build.VERSION.SDK_INT >= 30 && BiliContext.getApplication().getPackageManager()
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

    private static Configuration configuration() {
        return BiliContext.getApplication().getResources().getConfiguration();
    }
}
