/*
 * Router action that rewrites a URL for free-data use. It always returns a JSON string with the
 * fields result, origin_url, trans_url and message. transformUrl checks the input and resolves an
 * application-level context. dispatchTransform then chooses a FreeDataController call by target,
 * and toResultCode turns that call's result type into 1 to 4. The action itself uses -1 for a
 * missing context or extras, or an unmatched target, and 4 for an empty origin_url.
 */
package app.player;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

/**
 * 通过参数匹配以及资源集合请求的方式进行url的transform处理
 */
@Deprecated
public class FreeDataUrlTransformAction2 implements Action<String> {
    @Override
    public String act(RouteRequest2 request) {
        return transformUrl(request);
    }

    public String transformUrl(RouteRequest2 request) {
        Bundle extras = request.extras;
        JSONObject jsonObject = new JSONObject();
        if (request.context == null || extras == null) {
            BLog.e("FreeDataUrlTransformAction : extras = " + request.extras + " context = " + request.context);
            // For example, this returns
            // {"result":-1,"origin_url":"","trans_url":"","message":"context is null or extras is
            // null"}.
            putResult(jsonObject, -1, "", "", "context is null or extras is null");
            return jsonObject.toJSONString();
        }
        String url = extras.getString("origin_url");
        if (TextUtils.isEmpty(url)) {
            BLog.e(" FreeDataUrlTransformAction : origin_url is empty!");
            // Code 4 is also what toResultCode returns for any unlisted result type, so only the
            // message tells these two cases apart.
            putResult(jsonObject, 4, "", "", "origin_url is empty");
            return jsonObject.toJSONString();
        }
        final Context context = resolveAppContext(request.context);
        dispatchTransform(context, jsonObject, extras, url);
        return jsonObject.toJSONString();
    }

    /**
     * Called exactly once on each path, so every returned JSON string holds all four keys.
     */
    private void putResult(JSONObject jsonObject, int result, String originUrl, String transformedUrl, String mes) {
        jsonObject.put("result", result);
        jsonObject.put("origin_url", originUrl);
        jsonObject.put("trans_url", transformedUrl);
        jsonObject.put("message", mes);
    }

    private int toResultCode(FreeDataResult result) {
        // The mapping is SUCCESS to 1, FAILED to 2, IP_INVALIDE to 3, and any other type to 4.
        return result.resultType == FreeDataResult.ResultType.SUCCESS
                ? 1
                : result.resultType == FreeDataResult.ResultType.FAILED
                ? 2
                : result.resultType == FreeDataResult.ResultType.IP_INVALIDE
                ? 3
                : 4;
    }

    private void dispatchTransform(Context context, JSONObject jsonObject, Bundle extras, String url) {
        String target = extras.getString("freedata.bundle.key.invoke.target");
        // Fewer targets are accepted here than in FreeDataConditionAction2. Scene targets such as
        // "web-column" reach the final else and return -1.
        if ("music".equalsIgnoreCase(target)) {
            // "music" is the only target that goes through verifyUrl, which receives no target
            // name.
            transformByTarget(context, url, jsonObject);
        } else if ("live-watch".equalsIgnoreCase(target)) {
            transformByName(context, "live-watch", url, jsonObject);
        } else if ("live-push".equalsIgnoreCase(target)) {
            transformByName(context, "live-push", url, jsonObject);
        } else if ("live-round".equalsIgnoreCase(target)) {
            transformByName(context, "live-round", url, jsonObject);
        } else if ("live-clipvideo".equalsIgnoreCase(target)) {
            transformByName(context, "live-clipvideo", url, jsonObject);
        } else if ("column".equalsIgnoreCase(target)) {
            // "column" uses the order-code request with code 1, matching the order-code check in
            // FreeDataConditionAction2.
            transformByType(context, 1, url, jsonObject);
        } else {
            // Unlike the early errors, this echoes the given url in origin_url.
            putResult(jsonObject, -1, url, "", "no invoke target matched!");
        }
    }

    private void transformByName(Context context, String name, String url, JSONObject jsonObject) {
        FreeDataResult result = FreeDataController.getInstance().transformUrl(context, name, url);
        // The result's originUrl, transUrl and message are copied straight into the JSON, so the
        // result must be non-null.
        putResult(jsonObject, toResultCode(result), result.originUrl, result.transUrl, result.getMessage());
    }

    private void transformByType(Context context, int type, String url, JSONObject jsonObject) {
        FreeDataResult result = FreeDataController.getInstance().requestByCode(context, type, url);
        putResult(jsonObject, toResultCode(result), result.originUrl, result.transUrl, result.getMessage());
    }

    private void transformByTarget(Context context, String url, JSONObject jsonObject) {
        FreeDataResult result = FreeDataController.getInstance().verifyUrl(context, url);
        putResult(jsonObject, toResultCode(result), result.originUrl, result.transUrl, result.getMessage());
    }

    /**
     * Uses the same rule as in FreeDataConditionAction2: an Application or Service is kept, and
     * any other context is replaced by its application context.
     */
    static Context resolveAppContext(Context context) {
        return (context instanceof Application) || (context instanceof Service)
                ? context
                : context.getApplicationContext();
    }
}
