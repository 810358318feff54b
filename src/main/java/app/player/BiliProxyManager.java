/*
 * Turns a media or static resource URL into a rewritten proxy URL and wraps the outcome in a
 * FreeDataResult. Each resolve method records the original URL and hands the rewrite to
 * VideoProxy, MusicProxy or StaticResourceProxy. It maps any thrown exception to an error code and
 * message, then sets SUCCESS or FAILED purely from whether a rewritten URL came back. The proxy
 * classes call isUnicomIpValid before rewriting, so an invalid IP shows up here as an FDException
 * code. Loading and refreshing rules is left to ProxyRulesManager.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataResult;

public class BiliProxyManager {

    public static void requestUnicomRules() {
        FreeDataConfigs.getLogger().info("freerule", "获取联通免流规则...");
        // Logs and hands the refresh to ProxyRulesManager; nothing is returned and no error
        // reaches the caller.
        ProxyRulesManager.refreshRulesDelayed();
    }

    @Nullable
    public static ProxyRule getRule(Context context) throws Exception{
        // Reads the rule stored under type 1, where VideoProxy uses 3 and MusicProxy uses 2; it
        // may return null, and load failures propagate.
        return ProxyRulesManager.loadStoredRule(context, 1);
    }

    @WorkerThread
    public static FreeDataResult resolveVideoUrl(Context context, String url) {
        FreeDataResult freeDataResult = new FreeDataResult();

        try {
            freeDataResult.originUrl = url;
            // If getProxiedUrl throws, transUrl stays null, and that is what turns the result into
            // FAILED below.
            freeDataResult.transUrl = VideoProxy.getProxiedUrl(context, freeDataResult.originUrl);
        } catch (Exception e) {
            // An FDException keeps the code set by the proxy layer, for example 3026 when the IP
            // check fails; any other exception is recorded as 3010.
            if (e instanceof FDException) {
                freeDataResult.setErrorCode(((FDException) e).getCode());
            } else {
                freeDataResult.setErrorCode(3010);
            }
            freeDataResult.appendMessageLine(e.getMessage());
        }

        // The result type depends only on transUrl. An empty or null rewrite is FAILED even if no
        // error code was set, and a rewrite equal to the input still counts as SUCCESS.
        freeDataResult.resultType =
                TextUtils.isEmpty(freeDataResult.transUrl) ? FreeDataResult.ResultType.FAILED : FreeDataResult.ResultType.SUCCESS;
        return freeDataResult;
    }

    @WorkerThread
    public static FreeDataResult resolveMusicUrl(Context context, String url) {
        FreeDataResult freeDataResult = new FreeDataResult();

        try {
            freeDataResult.originUrl = url;
            // MusicProxy applies its own rule; a URL whose host does not match comes back
            // unchanged and still yields SUCCESS.
            freeDataResult.transUrl = MusicProxy.getProxiedUrl(context, freeDataResult.originUrl);
        } catch (Exception e) {
            if (e instanceof FDException) {
                freeDataResult.setErrorCode(((FDException) e).getCode());
            } else {
                freeDataResult.setErrorCode(3010);
            }
            freeDataResult.appendMessageLine(e.getMessage());
        }
        freeDataResult.resultType =
                TextUtils.isEmpty(freeDataResult.transUrl) ? FreeDataResult.ResultType.FAILED : FreeDataResult.ResultType.SUCCESS;
        return freeDataResult;
    }

    @WorkerThread
    public static FreeDataResult resolveStaticUrl(Context context, String url) {
        FreeDataResult freeDataResult = new FreeDataResult();

        try {
            freeDataResult.originUrl = url;
            // StaticResourceProxy returns null for non-http(s) schemes without throwing, so such
            // URLs end up FAILED without setErrorCode being called.
            freeDataResult.transUrl = StaticResourceProxy.resolveUrl(freeDataResult.originUrl);
        } catch (Exception e) {
            if (e instanceof FDException) {
                freeDataResult.setErrorCode(((FDException) e).getCode());
            } else {
                freeDataResult.setErrorCode(3010);
            }
            freeDataResult.appendMessageLine(e.getMessage());
        }
        freeDataResult.resultType =
                TextUtils.isEmpty(freeDataResult.transUrl) ? FreeDataResult.ResultType.FAILED : FreeDataResult.ResultType.SUCCESS;
        return freeDataResult;
    }

    /**
     * Rewrites without the IP validity check. An exception is logged and the url is returned
     * unmodified, while a non-http(s) scheme makes StaticResourceProxy return null.
     */
    public static String processFileUrl(String url) {
        try {
            url = StaticResourceProxy.resolveUrlUnchecked(url);
        } catch (Exception e) {
            FreeDataConfigs.getLogger().error("FreeData-BiliProxyManager", "processFileUrl exception " + e.getMessage() + " url = " + url);
        }
        return url;
    }

    /**
     * Builds a SUCCESS result whose transUrl is the input unchanged; the context argument is not
     * used.
     */
    @WorkerThread
    public static FreeDataResult passThroughUrl(Context context, String url) {
        FreeDataResult freeDataResult = new FreeDataResult();
        freeDataResult.originUrl = url;
        freeDataResult.resultType = FreeDataResult.ResultType.SUCCESS;
        freeDataResult.transUrl = freeDataResult.originUrl;

        return freeDataResult;
    }

    /**
     * Synchronized on BiliProxyManager.class, so IP checks made by the three proxy classes, each
     * holding its own class lock at the time, run one at a time.
     */
    static synchronized boolean isUnicomIpValid() {
        return UnicomStorage.checkIpValid();
    }

    /**
     * Delegates to VideoProxy, which also answers true for hosts its rule does not cover, and
     * false while no video rule is loaded.
     */
    public static boolean isProxiedUrl(@NonNull String url) {
        return VideoProxy.isAlreadyProxied(url);
    }
}
