package app.player;

import android.os.Build;

/**
 * Checks of the running Android version.
 */
public final class BuildUtils {
    private BuildUtils() {
    }

    /** Whether the device runs this API level or a later one. */
    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static boolean isSdkAtLeast(int sdkInt) {
        return isAtLeast(sdkInt);
    }
}
