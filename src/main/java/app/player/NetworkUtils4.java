/*
 * Maps the device's active network to TYPE_WIFI, TYPE_MOBILE or TYPE_NONE using
 * ConnectivityManager's active NetworkInfo. getNetworkType first requires a connected active
 * network, then asks whether it is Wi-Fi. Any connected type other than Wi-Fi counts as
 * TYPE_MOBILE, and a null context gives TYPE_NONE.
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NetworkUtils4 {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;

    public static int getNetworkType(Context context) {
        if (context != null && isConnected(context)) {
            // isConnected and isWifi each look up the active network on their own.
            return isWifi(context) ? TYPE_WIFI : TYPE_MOBILE;
        }
        return TYPE_NONE;
    }

    private static boolean isConnected(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    private static boolean isWifi(Context context) {
        if (context != null) {
            final NetworkInfo networkInfo = getActiveNetworkInfo(context);
            return networkInfo != null &&
                ConnectivityManager.TYPE_WIFI == networkInfo.getType() &&
                networkInfo.isConnected();
        }
        return false;
    }

    @Nullable private static NetworkInfo getActiveNetworkInfo(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that is treated the same as having no active
        // network.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }
}
