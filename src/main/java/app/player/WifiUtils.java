package app.player;

import android.content.Context;

/**
 * Whether the phone is on a Wi-Fi network now.
 */
public final class WifiUtils {
    private WifiUtils() {
    }

    public static boolean isWifiAvailable(Context context) {
        return context != null && NetworkMonitor.getInstance().isWifi();
    }
}
