package app.player;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.unicom.UnicomFlowHelper;

/**
 * The mobile network as the streamer's pusher asks about it: whether the carrier's free data
 * service is on, whether the phone is roaming, and whether it is on the mobile network now.
 */
public final class MobileNetworkUtils {
    private MobileNetworkUtils() {
    }

    /** The carrier's free data service is active for this phone. */
    public static boolean isSupported() {
        Context context = BiliContext.application();
        return context != null && UnicomFlowHelper.isFreeDataEnabled(context);
    }

    public static boolean isRoaming(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.isNetworkRoaming();
    }

    /** The phone is on the mobile network, where the free data service applies. */
    public static boolean isMobileAllowed(Context context) {
        return context != null && NetworkMonitor.getInstance().isMobile();
    }
}
