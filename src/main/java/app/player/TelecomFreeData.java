/*
 * Resolves video URLs through the "ct" rule engine and exposes the stored activation data.
 * resolveFreeUrl checks, in order, that the engine has rules, that the IP check passes and that
 * the engine actually replaced the URL. Each failure maps to its own error code. Every outcome,
 * success or failure, is then reported to the quality tracer. The remaining methods forward to
 * TelecomStorage or TelecomStorageHelper.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataQualityTracer;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.storage.TelecomStorageHelper;
import com.bilibili.fd_service.telecom.filter.FdUrlEngine;
import com.bilibili.fd_service.telecom.filter.FdUrlResult;
import com.bilibili.fd_service.telecom.filter.FdUrlRuleManager;

public class TelecomFreeData {
    public static boolean isActivated(Context context) {
        return TelecomStorage.isActivated(context);
    }

    @WorkerThread
    public static FreeDataResult resolveFreeUrl(String origUrl) {
        FreeDataResult freeDataResult = new FreeDataResult();
        freeDataResult.originUrl = origUrl;

        FdUrlEngine engine = FdUrlRuleManager.getInstance().getEngine("ct");
        // An empty rule set fails with 4002 before the IP check, which may go to the network, is
        // ever run.
        if (engine.hasRules()) {
            // Can make a blocking network request through TelecomIpChecker, which is why this
            // method is meant for a worker thread.
            if (TelecomStorage.isTelecomValid()) {
                FdUrlResult result = engine.replaceUrl("GET", freeDataResult.originUrl);
                // A replacement counts only when the engine reports one and produced a non-empty
                // URL; otherwise the code is 4000 and transUrl stays null.
                if (result.replaced && !TextUtils.isEmpty(result.url)) {
                    //一切都很顺利
                    freeDataResult.transUrl = result.url;
                    freeDataResult.resultType = FreeDataResult.ResultType.SUCCESS;
                } else {
                    //不能替换url
                    freeDataResult.resultType = FreeDataResult.ResultType.FAILED;
                    freeDataResult.setErrorCode(4000);
                }
            } else {
                //ip 不对
                freeDataResult.resultType = FreeDataResult.ResultType.FAILED;
                freeDataResult.setErrorCode(4004);
            }
        } else {
            //规则为空
            freeDataResult.resultType = FreeDataResult.ResultType.FAILED;
            freeDataResult.setErrorCode(4002);
        }

        // Runs for all three failure codes as well as for success, each tagged as a video
        // resource.
        reportResult(freeDataResult);
        return freeDataResult;
    }

    @WorkerThread
    public static FreeDataResult passThroughUrl(String url) {
        FreeDataResult freeDataResult = new FreeDataResult();
        freeDataResult.originUrl = url;
        // The unchanged URL is reported as a SUCCESS, so pass-throughs count as successes in the
        // tracer.
        freeDataResult.transUrl = url;
        freeDataResult.resultType = FreeDataResult.ResultType.SUCCESS;
        reportResult(freeDataResult);
        return freeDataResult;
    }

    public static boolean canHandleUrl(String url) {
        FdUrlEngine engine = FdUrlRuleManager.getInstance().getEngine("ct");
        // Returns the engine's shouldBreak verdict for a GET of this url, without the IP check
        // that resolveFreeUrl performs.
        return engine.shouldBreak("GET", url);
    }

    public static String getPhoneNumber(Context context) {
        return TelecomStorage.getPhoneNumber(context);
    }

    public static String getTelecomUserId(Context context) {
        return TelecomStorage.getTelecomUserId(context);
    }

    public static boolean clearActivation(Context context) {
        return TelecomStorage.clearActivation(context);
    }

    public static boolean saveCardType(Context context, String cardType) {
        // Passes the given context straight to the helper, not through
        // TelecomStorage.getAppContext like the other setters.
        return TelecomStorageHelper.updateColumn(context, "_card_type", cardType);
    }

    public static boolean setServiceStatus(Context context, boolean isOn) {
        return TelecomStorage.setServiceStatus(context, isOn);
    }

    /**
     * Reads the last cached IP verdict without any network call, unlike
     * TelecomStorage.isTelecomValid.
     */
    public static synchronized boolean isServiceEnabled() {
        return TelecomStorage.isIpValid();
    }

    /**
     * A failure also records its error code and original URL; the user id is read from storage on
     * every report.
     */
    private static void reportResult(FreeDataResult result) {
        Application application = BiliContext.getApplication();
        FreeDataQualityTracer.QualityResult qualityResult = new FreeDataQualityTracer.QualityResult();
        qualityResult.freeDataType = FreeDataQualityTracer.FreeDataType.TYPE_CT_CARD;
        qualityResult.resourceType = FreeDataQualityTracer.ResourceType.TYPE_VIDEO;
        qualityResult.userMob = getTelecomUserId(application);
        if (result.resultType == FreeDataResult.ResultType.SUCCESS) {
            qualityResult.freeDataResult = FreeDataQualityTracer.FreeDataResult.SUCCESS;
        } else {
            qualityResult.freeDataResult = FreeDataQualityTracer.FreeDataResult.FAIL;
            qualityResult.reason = result.errorCode;
            qualityResult.urlFail = result.originUrl;
        }
        FreeDataConfigs.getQualityTracer().trace(qualityResult);
    }
}
