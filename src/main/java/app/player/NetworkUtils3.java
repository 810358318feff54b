/*
 * Tells whether the active network is metered. From API 16 on, the platform answers directly. On
 * older versions, Bluetooth, Ethernet and Wi-Fi count as unmetered, and any other type, or no
 * active network at all, counts as metered.
 */
package app.player;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

public final class NetworkUtils3 {

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isMeteredNetwork(@NonNull ConnectivityManager cm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return cm.isActiveNetworkMetered();
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_WIFI:
                    return false;
            }
        }
        // Reached with no active network or with a type not listed above, so every such case
        // counts as metered.
        return true;
    }
}
