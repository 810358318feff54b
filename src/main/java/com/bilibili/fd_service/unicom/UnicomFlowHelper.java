/*
 * Routes URL transforms for free-data users of one carrier through two backends: BiliProxyManager
 * when the stored order type is one of three card types, FreeDataFacade otherwise. Each transform
 * method picks a backend with isUnicomCardOrder, gets a FreeDataResult and passes it, together
 * with the branch taken, to reportQuality before returning it. The remaining static methods
 * forward to UnicomStorage or UnicomStorageHelper. The transform methods are marked for worker
 * threads.
 */
package com.bilibili.fd_service.unicom;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.BiliProxyManager;
import app.player.FreeDataFacade;
import app.player.UnicomStorage;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataQualityTracer;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.FreeDataUtils;
import com.bilibili.fd_service.storage.UnicomStorageHelper;

public class UnicomFlowHelper {

    @WorkerThread
    public static FreeDataResult queryFreeData(Context context, String url) {
        FreeDataResult result;
        // For video urls, the card branch resolves through the proxy manager and the other branch
        // through the facade's media transform.
        if (isUnicomCardOrder(context)) {
            result = BiliProxyManager.resolveVideoUrl(context, url);
            reportQuality(result, true);
        } else {
            result = FreeDataFacade.transformMedia(context, url);
            reportQuality(result, false);
        }

        return result;
    }

    @WorkerThread
    public static FreeDataResult queryFreeDataUrl(Context context, String url) {
        FreeDataResult result;
        // Same routing as queryFreeData, but using the music resolver and the facade's file
        // transform.
        if (isUnicomCardOrder(context)) {
            result = BiliProxyManager.resolveMusicUrl(context, url);
            reportQuality(result, true);
        } else {
            result = FreeDataFacade.transformFile(context, url);
            reportQuality(result, false);
        }

        return result;
    }

    @WorkerThread
    public static FreeDataResult transformUrl(Context context, String url, boolean st) {
        FreeDataResult result;
        if (isUnicomCardOrder(context)) {
            // st chooses the static-resource resolver; otherwise the url is processed locally.
            if (st) {
                result = BiliProxyManager.resolveStaticUrl(context, url);
            } else {
                result = new FreeDataResult();
                result.originUrl = url;
                result.transUrl = BiliProxyManager.processFileUrl(url);
                // Success is judged only by whether the url changed: if processFileUrl returns the
                // same string, the result is FAILED with transUrl equal to originUrl.
                result.resultType = TextUtils.equals(result.originUrl, result.transUrl)
                        ? FreeDataResult.ResultType.FAILED
                        : FreeDataResult.ResultType.SUCCESS;
            }
            reportQuality(result, true);
        } else {
            // Without a card order there is no facade fallback here: the result is FAILED with
            // transUrl unset, and the failure is still reported.
            result = new FreeDataResult();
            result.originUrl = url;
            result.resultType = FreeDataResult.ResultType.FAILED;
            reportQuality(result, false);
        }

        return result;
    }

    @WorkerThread
    public static FreeDataResult queryFreeDataAlt(Context context, String url) {
        FreeDataResult result;
        if (isUnicomCardOrder(context)) {
            result = BiliProxyManager.passThroughUrl(context, url);
            reportQuality(result, true);
        } else {
            result = FreeDataFacade.transformFileDirect(context, url);
            reportQuality(result, false);
        }

        return result;
    }

    @WorkerThread
    public static FreeDataResult transformUrlOffline(Context context, String url) {
        FreeDataResult result;
        // Same local processing as transformUrl with st false, but non-card users fall back to the
        // facade's direct file transform.
        if (isUnicomCardOrder(context)) {
            result = new FreeDataResult();
            result.originUrl = url;
            result.transUrl = BiliProxyManager.processFileUrl(url);
            result.resultType = TextUtils.equals(result.originUrl, result.transUrl)
                    ? FreeDataResult.ResultType.FAILED
                    : FreeDataResult.ResultType.SUCCESS;
            reportQuality(result, true);
        } else {
            result = FreeDataFacade.transformFileDirect(context, url);
            reportQuality(result, false);
        }

        return result;
    }

    public static boolean isFreeDataEnabled(Context context) {
        return UnicomStorage.isServiceActive(context);
    }

    public static boolean isSupportedUrl(Context context, String url) {
        return FreeDataFacade.isFreeDataUrl(context, url) || BiliProxyManager.isProxiedUrl(url);
    }

    public static String getUserId(Context context) {
        return UnicomStorage.getUserId(context);
    }

    public static boolean setFreeDataEnabled(Context context, boolean enabled) {
        return UnicomStorage.setServiceOn(context, enabled);
    }

    public static String getUnicomSpid(Context context) {
        return UnicomStorage.getStoredState(context);
    }

    public static boolean isOrderActive(Context context) {
        return UnicomStorage.clearUnicomState(context);
    }

    /**
     * 检测是否为联通卡用户
     *
     * @param context 上下文
     * @return 是联通卡返回true
     */
    public static synchronized boolean isUnicomCardOrder(Context context) {
        // Only these three card order types count, and any other type gives false. The method is
        // synchronized on the class, so it shares a lock with isFreeDataAvailable.
        FreeDataCondition.OrderType type = FreeDataUtils.getOrderType(context);
        return type == FreeDataCondition.OrderType.U_CARD_22
                || type == FreeDataCondition.OrderType.U_CARD_33
                || type == FreeDataCondition.OrderType.U_CARD_66;
    }

    public static synchronized boolean isFreeDataAvailable() {
        return UnicomStorage.isIpValidCached();
    }

    public static boolean saveCardType(Context context, String cardType) {
        // Writes the card type to the _card_type column and returns the helper's success flag.
        return UnicomStorageHelper.updateColumn(context, "_card_type", cardType);
    }

    private static void reportQuality(FreeDataResult result, boolean isCard) {
        Context context = BiliContext.getApplication();
        FreeDataQualityTracer.QualityResult quality = new FreeDataQualityTracer.QualityResult();
        // Card results are traced as TYPE_CU_CARD and package results as TYPE_CU_PKG. The resource
        // type is fixed to video for every caller, including the file and music paths.
        quality.freeDataType = isCard ? FreeDataQualityTracer.FreeDataType.TYPE_CU_CARD :
                FreeDataQualityTracer.FreeDataType.TYPE_CU_PKG;
        quality.resourceType = FreeDataQualityTracer.ResourceType.TYPE_VIDEO;
        // The user id is read from storage again on every report.
        quality.userMob = getUserId(context);
        if (result.resultType == FreeDataResult.ResultType.SUCCESS) {
            quality.freeDataResult = FreeDataQualityTracer.FreeDataResult.SUCCESS;
        } else {
            quality.freeDataResult = FreeDataQualityTracer.FreeDataResult.FAIL;
            quality.reason = result.errorCode;
            quality.urlFail = result.originUrl;
        }
        FreeDataConfigs.getQualityTracer().trace(quality);
    }
}
