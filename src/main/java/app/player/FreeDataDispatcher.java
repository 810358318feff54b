/*
 * Maps controller requests onto FreeDataManager's URL rewriting calls and chooses the call by
 * order code; serviceId is not consulted when transforming.
 */
package app.player;

import android.content.Context;

import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;

final class FreeDataDispatcher {

    static FreeDataResult transformUrl(Context context, String serviceId, String url) {
        return FreeDataManager.getInstance().transformUrl(context, url);
    }

    /**
     * Verification is done by restoring the URL through FreeDataManager.restoreUrl.
     */
    static FreeDataResult verifyUrl(Context context, String url) {
        return FreeDataManager.getInstance().restoreUrl(context, url);
    }

    static FreeDataResult requestByCode(Context context, int orderCode, String url) {
        FreeDataResult result;
        // Codes 1 and 3 use the non-forced transformUrlMode and codes 2 and 4 use
        // transformUrlForced. Any other code, such as 0 or 5, yields a FAILED result whose
        // transUrl is the unchanged url.
        if (1 == orderCode || 3 == orderCode) {
            result = new FreeDataResult();
            result.originUrl = url;
            result = FreeDataManager.getInstance().transformUrlMode(context, url, false);
        } else if (2 == orderCode || 4 == orderCode) {
            result = FreeDataManager.getInstance().transformUrlForced(context, url);
        } else {
            result = new FreeDataResult();
            result.originUrl = url;
            result = buildResult(false, url, result);
        }
        return result;
    }

    private static FreeDataResult buildResult(boolean transSuccess, String url, FreeDataResult result) {
        result.transUrl = url;
        result.resultType = transSuccess ? FreeDataResult.ResultType.SUCCESS : FreeDataResult.ResultType.FAILED;
        return result;
    }
}
