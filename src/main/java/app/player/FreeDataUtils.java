/*
 * Static free-data helpers around the FreeDataManager singleton: network and carrier checks, URL
 * transformation, per-position playability checks and a shared force flag. Every check returns
 * false for a null context. getFreeDataUrl stores its last transform result in a static field that
 * getLastResultCode reads, so the reported code comes from the most recent transform by any
 * caller.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.lib.media.resource.PlayIndex;

public class FreeDataUtils {

    @Nullable
    private static FreeDataResult lastResult;
    /**
     * Set through setForceFreeData and read by the segment resolver, which blanks URLs that can't
     * be made free while it is true.
     */
    private static boolean forceFreeData = false;

    public static boolean isUnicomCardUser(Context context) {
        if (context != null) {
            FreeDataCondition.OrderType orderType = FreeDataManager.getInstance().getOrderCondition(context).orderType;
            return orderType == FreeDataCondition.OrderType.U_CARD_22
                    || orderType == FreeDataCondition.OrderType.U_CARD_33
                    || orderType == FreeDataCondition.OrderType.U_CARD_66;
        }
        return false;
    }

    public static boolean isFreeDataAvailable(Context context) {
        return context != null && FreeDataManager.getInstance().getServiceCondition(context).enabled;
    }

    /**
     * Needs both the mobile network check and an enabled service condition; FreeDataHelperImpl
     * reports this as free data enabled.
     */
    public static boolean isFreeDataNetworkActive(Context context) {
        return context != null && isMobileNetwork() && isFreeDataAvailable(context);
    }

    public static boolean isUnicomFreeData(Context context) {
        return context != null && isMobileNetwork() && FreeDataManager.getInstance().getServiceCondition(context).enabled && FreeDataManager.getInstance().getServiceCondition(context).serviceType == FreeDataManager.ServiceType.UNICOM;
    }

    public static boolean isTelecomFreeData(Context context) {
        return context != null && isMobileNetwork() && FreeDataManager.getInstance().getServiceCondition(context).enabled && FreeDataManager.getInstance().getServiceCondition(context).serviceType == FreeDataManager.ServiceType.TElECOM;
    }

    /**
     * With a null context the source URL comes back unchanged; otherwise a failed transform yields
     * an empty string rather than the original, so callers check the result before using it.
     */
    public static String getFreeDataUrl(Context context, String src) {
        String url = src;
        if (context != null) {
            FreeDataResult result = FreeDataManager.getInstance().transformUrl(context, src);
            // Stored on success too, so getLastResultCode returns 0 after a successful transform.
            lastResult = result;
            if (result.isSuccess()) {
                url = result.transUrl;
            } else {
                url = "";
            }
        }
        return url;
    }

    public static boolean isFreeDataUrlAllowed(Context context, String src) {
        return context != null && FreeDataManager.getInstance().isFreeUrl(context, src);
    }

    /**
     * For a single-URL index, singleUrl and, when segments exist, segment 0 must both be free URLs
     * on a free network. Otherwise the segment containing position is checked; a negative index
     * from findSegmentIndex, or any null along the params chain, gives false.
     */
    public static boolean shouldUseFreeData(Context context, PlayerParams params, long position) {
        boolean isAllow = false;
        if (params != null && context != null
                && params.videoParams != null && params.videoParams.getMediaResource() != null) {
            PlayIndex index = params.videoParams.getMediaResource().getPlayIndex();
            if (index != null) {
                if (index.hasSingleUrl()) {
                    isAllow = FreeDataManager.getInstance().isFreeNetwork(context)
                            && FreeDataManager.getInstance().isFreeUrl(context, index.singleUrl);
                    if (!index.hasNoSegments()) {
                        isAllow = isAllow && FreeDataManager.getInstance().isFreeNetwork(context)
                                && FreeDataManager.getInstance().isFreeUrl(context, index.getSegment(0).url);
                    }
                } else {
                    int segmentIndex = index.findSegmentIndex(position);
                    if (segmentIndex >= 0) {
                        isAllow = FreeDataManager.getInstance().isFreeNetwork(context)
                                && FreeDataManager.getInstance().isFreeUrl(context, index.getSegment(segmentIndex).url);
                    }
                }
            }
        }
        return isAllow;
    }

    public static void setForceFreeData(boolean force) {
        forceFreeData = force;
    }

    public static boolean isForceFreeDataFlag() {
        return forceFreeData;
    }

    public static boolean isMobileNetwork() {
        // True only when the monitor reports network type 2.
        return NetworkMonitor.getInstance().getNetworkType() == 2;
    }

    /**
     * Returns the stored error code only when the last transform failed; 0 when none has run or it
     * succeeded.
     */
    public static int getLastResultCode() {
        if (lastResult != null && !lastResult.isSuccess()) {
            return lastResult.errorCode;
        }
        return 0;
    }
}
