package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

/**
 * Reads of the active network as ConnectivityManager reports it.
 */
public final class NetworkUtils2 {
    private NetworkUtils2() {
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfo(@Nullable Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // No ACCESS_NETWORK_STATE: no network known.
            return null;
        }
    }

    public static boolean isConnected(@Nullable NetworkInfo info) {
        return info != null && info.isConnected();
    }

    public static boolean isWifi(@Nullable NetworkInfo info) {
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(@Nullable NetworkInfo info) {
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isEthernet(@Nullable NetworkInfo info) {
        return info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * The generation of a mobile network (2, 3, 4 or 5; 0 when unknown or not mobile).
     */
    public static int getSubtypeCode(int type, int subtype) {
        if (type != ConnectivityManager.TYPE_MOBILE) return 0;
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * "wifi", "ethernet", "2g" to "5g" or "mobile" for a mobile network, else "other".
     */
    public static String getSubtypeName(int type, int subtype) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                int code = getSubtypeCode(type, subtype);
                return code == 0 ? "mobile" : code + "g";
            default:
                return "other";
        }
    }
}
