/*
 * Reports the current connection as one of five network type codes and relays monitor state
 * changes to listeners using the same codes. The checks go through the shared network monitor and
 * the connectivity service of the application context.
 */
package com.bilibili.lib.mod.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import app.player.NetworkMonitor;
import app.player.NetworkUtils2;
import app.player.NetworkUtils3;

import com.bilibili.base.BiliContext;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NetworkStatus {

    public interface NetworkStateListener {
        void onStateChanged(int newState);
    }

    /**
     * Type codes returned by getNetworkType and passed to listeners.
     */
    private static final int PLAYER_NETWORK_TYPE_WIFI = 1;
    private static final int PLAYER_NETWORK_TYPE_MOBILE = 2;
    private static final int PLAYER_NETWORK_TYPE_DISCONNECT = 3;
    private static final int PLAYER_NETWORK_TYPE_METER = 4;
    private static final int PLAYER_NETWORK_TYPE_OTHER = 5;

    public static boolean isConnected(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        return NetworkUtils2.isConnected(NetworkUtils2.getActiveNetwork(context));
    }

    public static boolean isWifi() {
        return NetworkMonitor.getInstance().isWifi();
    }

    public static boolean isMobile() {
        return NetworkMonitor.getInstance().isMobile();
    }

    /**
     * Wi-Fi is never reported as metered, even where the system flags it so.
     */
    public static boolean isMetered() {
        return !isWifi() && NetworkUtils3.isMeteredNetwork((ConnectivityManager) BiliContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Checks run in the order disconnected, Wi-Fi, metered, mobile, so a metered mobile link
     * reports METER rather than MOBILE.
     */
    public static int getNetworkType() {
        if (!isConnected(BiliContext.getApplication())) {
            return PLAYER_NETWORK_TYPE_DISCONNECT;
        }
        if (isWifi()) {
            return PLAYER_NETWORK_TYPE_WIFI;
        }
        if (isMetered()) {
            return PLAYER_NETWORK_TYPE_METER;
        }
        if (isMobile()) {
            return PLAYER_NETWORK_TYPE_MOBILE;
        }
        return PLAYER_NETWORK_TYPE_OTHER;
    }

    /**
     * Only Wi-Fi, mobile and metered count as supported; disconnected and other do not.
     */
    public static boolean isSupportedType(int type) {
        return type == PLAYER_NETWORK_TYPE_WIFI || type == PLAYER_NETWORK_TYPE_MOBILE || type == PLAYER_NETWORK_TYPE_METER;
    }


    public static void addListener(NetworkStateListener listener) {
        // Each call registers a new wrapper with the monitor, so adding the same listener twice
        // delivers each change twice.
        NetworkMonitor.getInstance().addListener(newState -> {
            // maps the monitor's state codes to this class's network types
            int result = PLAYER_NETWORK_TYPE_DISCONNECT;
            // Monitor codes not listed here, including 3, map to disconnected, and listeners never
            // receive METER.
            switch (newState) {
                case 1:
                    result = PLAYER_NETWORK_TYPE_MOBILE;
                    break;
                case 2:
                    result = PLAYER_NETWORK_TYPE_WIFI;
                    break;
                case 4:
                case 5:
                    result = PLAYER_NETWORK_TYPE_OTHER;
                    break;
            }
            listener.onStateChanged(result);
        });
    }
}
