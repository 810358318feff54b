/*
 * Connectivity checks on ConnectivityManager's active network: whether any network is connected,
 * and whether it is a mobile-type link. A null context, a missing service or any thrown error
 * yields no network info, so callers treat these cases as offline.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import tv.danmaku.android.log.BLog;

final class NetworkUtils2 {

    // 是否接入网络
    static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Connected and of a mobile type; a connected Wi-Fi network gives false here but true from
        // isNetworkConnected.
        return (info != null && info.isConnected()) && isMobileType(info.getType());
    }

    @Nullable
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo info = null;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                info = cm != null ? cm.getActiveNetworkInfo() : null;
            }
        } catch (Throwable caught) {
            BLog.e("infoeyes.network", caught.getMessage());
        }
        return info;
    }

    private static boolean isMobileType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            // WiMAX counts as mobile, while every other type counts as non-mobile, and flushCache
            // permits bulk upload only on non-mobile networks.
            case ConnectivityManager.TYPE_WIMAX:
                return true;
            default:
                // wifi/ethernet
                return false;
        }
    }
}
