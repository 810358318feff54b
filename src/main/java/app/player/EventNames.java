/*
 * Whitelist of startup event names. StartupReporter rejects spans whose names are not listed here,
 * and the name match ignores case.
 */
package app.player;

import android.text.TextUtils;

public final class EventNames {

    private static String[] names = {"StartUp", "AppInit", "StartShow",
            "SplashInit", "SplashShow", "MainActivityInit", "SplashDuration", "SplashRealDuration"
            , "MainFrameworkInit"};

    public static boolean isKnownEvent(String name) {
        // A null or empty name is never treated as known.
        if (!TextUtils.isEmpty(name)) {
            for (String item : names) {
                if (item.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
