package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

/**
 * The active network, as the connectivity service reports it, and what kind it is. The getters
 * under several names all give the active network's info (null when there is none or it can't be
 * read); the checks take that info and are false for null.
 */
public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Nullable
    public static NetworkInfo getActiveNetwork(Context context) {
        return getActiveNetworkInfo(context);
    }

    @Nullable
    public static NetworkInfo getNetwork(Context context) {
        return getActiveNetworkInfo(context);
    }

    @Nullable
    public static NetworkInfo getNetworkInfo(Context context) {
        return getActiveNetworkInfo(context);
    }

    @Nullable
    public static NetworkInfo getNetworkState(Context context) {
        return getActiveNetworkInfo(context);
    }

    @Nullable
    public static NetworkInfo getNetworkType(Context context) {
        return getActiveNetworkInfo(context);
    }

    public static boolean isConnected(@Nullable NetworkInfo info) {
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(@Nullable NetworkInfo info) {
        return isConnected(info);
    }

    public static boolean isNetworkAvailable(@Nullable NetworkInfo info) {
        return isConnected(info);
    }

    public static boolean isWifi(@Nullable NetworkInfo info) {
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isEthernet(@Nullable NetworkInfo info) {
        return info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    public static boolean isMobile(@Nullable NetworkInfo info) {
        return info != null && isMobileType(info.getType());
    }

    public static boolean isMobileNetwork(@Nullable NetworkInfo info) {
        return isMobile(info);
    }

    /** "WIFI", "ETHERNET", the mobile generation ("2G", "3G", "4G", "MOBILE" when unknown), or "". */
    public static String getSubtypeName(int type, int subtype) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (type == ConnectivityManager.TYPE_ETHERNET) {
            return "ETHERNET";
        }
        if (!isMobileType(type)) {
            return "";
        }
        switch (getSubtypeCode(type, subtype)) {
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            default:
                return "MOBILE";
        }
    }

    /** The mobile generation: 1 for 2G, 2 for 3G, 3 for 4G, 4 for anything else. */
    public static int getSubtypeCode(int type, int subtype) {
        if (!isMobileType(type)) {
            return 4;
        }
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return 4;
        }
    }

    private static boolean isMobileType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return true;
            default:
                return false;
        }
    }
}
