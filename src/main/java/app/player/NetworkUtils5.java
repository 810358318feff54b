package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

/**
 * Network checks that take a Context: each reads the active network (NetworkUtils2) and is false
 * without one.
 */
public final class NetworkUtils5 {

    private NetworkUtils5() {
    }

    /** The active network's type name ("WIFI", "MOBILE"...), or null without one. */
    @Nullable
    public static String getNetworkName(@Nullable NetworkInfo info) {
        return info == null ? null : info.getTypeName();
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils2.isConnected(NetworkUtils2.getActiveNetworkInfo(context));
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(NetworkUtils2.getActiveNetworkInfo(context));
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils2.isWifi(NetworkUtils2.getActiveNetworkInfo(context));
    }

    public static boolean isMobileNetwork(Context context) {
        return NetworkUtils2.isMobileNetwork(NetworkUtils2.getActiveNetworkInfo(context));
    }

    /** True on a metered network (mobile data), false without one. */
    public static boolean isMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && isNetworkConnected(context) && NetworkUtils3.isMeteredNetwork(cm);
    }
}
