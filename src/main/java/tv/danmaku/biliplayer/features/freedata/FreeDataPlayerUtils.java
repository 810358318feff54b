package tv.danmaku.biliplayer.features.freedata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * The player's view of the carrier free-data service (FreeDataManager): whether the user holds a
 * free-data card or order, whether it is active on the current mobile network, and the free form
 * of a media URL.
 */
public class FreeDataPlayerUtils {
    /**
     * The error code of the last URL transform that failed, 0 when the last one succeeded.
     */
    private static volatile int sLastResultCode;

    public static boolean isCarrierNetwork() {
        Context context = BiliContext.application();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isEnabled() {
        Context context = BiliContext.application();
        return context != null && FreeDataManager.getInstance().getServiceCondition(context).enabled;
    }

    public static boolean isActive(Context context) {
        return isFreeDataActive(context);
    }

    public static boolean isFreeDataActive(Context context) {
        return context != null && FreeDataManager.getInstance().isFreeNetwork(context);
    }

    public static boolean isFreeDataCard(Context context) {
        return context != null && FreeDataManager.getInstance().getCardCondition(context).enabled;
    }

    public static boolean isTelecomCard(Context context) {
        if (context == null) {
            return false;
        }
        FreeDataCondition condition = FreeDataManager.getInstance().getCardCondition(context);
        return condition.enabled && condition.serviceType == FreeDataManager.ServiceType.TElECOM;
    }

    public static boolean isAnyFreeDataOrder(Context context) {
        return context != null && FreeDataManager.getInstance().getOrderCondition(context).orderType != null;
    }

    /**
     * Free-data playing needs an order, the mobile network and the service active on it.
     */
    public static boolean isFreeDataPlayable(Context context) {
        return isAnyFreeDataOrder(context) && isCarrierNetwork() && isFreeDataActive(context);
    }

    /**
     * Free data by the address of the server (a card rather than a package order).
     */
    public static boolean isFreeDataIpEnabled(Context context) {
        return isFreeDataPlayable(context) && isFreeDataCard(context);
    }

    public static boolean isMediaUrlFree(Context context, String url) {
        return context != null && !TextUtils.isEmpty(url) && FreeDataManager.getInstance().isFreeUrl(context, url);
    }

    public static boolean isPlayParamsFree(Context context, PlayerParams params, int position) {
        return params != null && isFreeDataPlayable(context) && params.videoParams.getRotation() == 999;
    }

    /**
     * The free form of a media URL, or the URL itself when the service can't give one (the error
     * code is then kept for getFreeDataResultCode).
     */
    public static String getFreeDataUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return url;
        }
        FreeDataResult result = FreeDataManager.getInstance().transformVideoUrl(context, url);
        if (result != null && result.isSuccess() && !TextUtils.isEmpty(result.transUrl)) {
            sLastResultCode = 0;
            return result.transUrl;
        }
        sLastResultCode = result != null ? result.errorCode : 0;
        return url;
    }

    public static String resolveFreeDataUrl(Context context, String url) {
        return getFreeDataUrl(context, url);
    }

    public static int getFreeDataResultCode() {
        return sLastResultCode;
    }
}
