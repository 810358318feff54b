/*
 * Rewrites media and file URLs into signed gateway URLs. Each entry point builds a fresh
 * FreeDataResult holding the origin URL and the stored user id. It then runs
 * UnicomServiceChecker's IP check and, except on the direct file path, the user id check before
 * calling the matching request method. Those methods reject empty URLs, only verify URLs that
 * already carry the user id, and otherwise sign a gateway request, parse its JSON reply and verify
 * the returned URL with PlayUrlVerifier. Outcomes come back through the result's type, error code
 * and messages.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.FreeDataUtils;
import com.bilibili.fd_service.unicom.UnicomTransformTracer;

import okhttp3.Request;
import okhttp3.Response;

public final class UnicomTransformManager {

    /**
     * The IP check must come first because it normally fills result.checkedIp, which the request
     * embeds as userip. A failed user id check leaves transUrl as the new result had it, with
     * resultType as checkUserIdByNet set it.
     */
    static FreeDataResult transformMediaUrl(Context context, String originUrl) {
        FreeDataResult result = new FreeDataResult();
        Context application = FreeDataUtils.getAppContext(context);
        result.originUrl = originUrl;
        result.setUserId(getUserId(application));
        if (UnicomServiceChecker.checkIp(result)) {
            if (UnicomServiceChecker.checkUserId(result)) {
                // requestMediaTransform records its outcome in result and also returns the URL
                // stored here, so transUrl is assigned even when the request fails.
                result.transUrl = requestMediaTransform(application, result);
            }
        } else {
            result.resultType = FreeDataResult.ResultType.IP_INVALIDE;
        }
        return result;
    }

    static FreeDataResult transformFileUrl(Context context, String originUrl) {
        FreeDataResult result = new FreeDataResult();
        Context application = FreeDataUtils.getAppContext(context);
        result.originUrl = originUrl;
        result.setUserId(getUserId(application));
        if (UnicomServiceChecker.checkIp(result)) {
            if (UnicomServiceChecker.checkUserId(result)) {
              // On the file path, transUrl is written inside requestFileTransform rather than
              // returned.
              requestFileTransform(application, result);
            }
        } else {
            result.resultType = FreeDataResult.ResultType.IP_INVALIDE;
        }
        return result;
    }

    static FreeDataResult transformFileDirect(Context context, String originUrl) {
        FreeDataResult result = new FreeDataResult();
        Context application = FreeDataUtils.getAppContext(context);
        result.originUrl = originUrl;
        result.setUserId(getUserId(application));
        // Only the IP is checked here, so a user id rejection from checkUserIdByNet does not stop
        // a direct file transform.
        if (UnicomServiceChecker.checkIp(result)) {
            requestFileTransform(application, result);
        } else {
            result.resultType = FreeDataResult.ResultType.IP_INVALIDE;
        }
        return result;
    }

    /**
     * Returns "" for an empty origin, and the origin itself when it already carries the stored
     * user id. In every other case it returns the result's transUrl after the gateway exchange,
     * which is the gateway's url when the reply is accepted.
     */
    @WorkerThread
    private static String requestMediaTransform(Context context, FreeDataResult result) {
        int httpCode = 0;
        String resultCode = "0";

        Context application = FreeDataUtils.getAppContext(context);
        if (TextUtils.isEmpty(result.originUrl)) {
            FreeDataConfigs.getLogger().verbose("FreeData-UnicomTransformManager", "media origin url = " + result.originUrl);
            result.originUrl = "";
            result.resultType = FreeDataResult.ResultType.FAILED;
            result.setErrorCode(2044);
            resultCode = result.originUrl;
        } else if (isUserIdMatch(application, result, result.originUrl)) {
            // A URL whose userid query parameter equals the stored id is treated as already
            // rewritten, so it is only verified and no gateway request is made.
            result.transUrl = result.originUrl;
            if (PlayUrlVerifier.verifyUrlWithResult(result.transUrl, result)) {
                result.resultType = FreeDataResult.ResultType.SUCCESS;
            } else {
                result.resultType = FreeDataResult.ResultType.FAILED;
            }
            resultCode = result.originUrl;
        } else {
            try {
                Uri originUri = Uri.parse(result.originUrl);
                FreeDataConfigs.getLogger().info("FreeData-UnicomTransformManager", " media origin play url = %s ", originUri.toString());
                String host = originUri.getHost();
                String mediaIpPort;
                // Only http and https are handled. Removing the scheme, host and following slash
                // leaves the path and query: scheme https, host h, path v/a.mp4 and query q=1
                // leave v/a.mp4?q=1.
                if (TextUtils.equals(originUri.getScheme(), "https")) {
                    mediaIpPort = originUri.toString().replace("https://" + host + "/", "");
                } else if (TextUtils.equals(originUri.getScheme(), "http")) {
                    mediaIpPort = originUri.toString().replace("http://" + host + "/", "");
                } else {
                    // Any other scheme, or none, fails with 2020 before any request, and the
                    // returned value is whatever transUrl the result already held.
                    result.resultType = FreeDataResult.ResultType.FAILED;
                    result.setErrorCode(2020).appendMessageLine(originUri.toString());
                    return result.transUrl;
                }
                //check over
                StringBuilder contentBuilder = new StringBuilder();
                String PREVIEW = "1";

                // Parameters are joined with "&" straight after the path, so they continue any
                // query the origin URL already had. Their order matters because the whole string
                // is signed.
                contentBuilder.append("if5ax").append("/")
                        .append(mediaIpPort).append("&")
                        .append("videoname=").append(FreeDataParams.encodeUrlValue("normalvideo")).append("&")
                        .append("apptype=app").append("&")
                        .append("userid=").append(result.userId).append("&")
                        .append("userip=").append(result.checkedIp).append("&")
                        .append("spid=").append(FreeDataParams.getAppId()).append("&")
                        .append("pid=").append(FreeDataParams.getCarrierCode()).append("&")
                        .append("preview=").append(PREVIEW).append("&")
                        .append("portalid=").append(FreeDataParams.getOperatorCode()).append("&")
                        .append("spip=").append(host).append("&")
                        .append("spport=").append("80");
                // The signature covers the content built so far plus the sign key and is only then
                // appended as spkey, so spkey is not part of what it signs.
                String spkey = FreeDataParams.md5Digest(contentBuilder.toString() + FreeDataParams.getSignKey());
                contentBuilder.append("&spkey=").append(spkey);
                String transUrl = "http://dir.v.wo.cn:809/" + contentBuilder.toString();
                FreeDataConfigs.getLogger().info("FreeData-UnicomTransformManager", " media transform request url = %s ", transUrl);
                Request request = new Request.Builder().url(transUrl).get().build();
                // A blocking call on the shared client; the body is read in full as a string
                // before parsing.
                Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
                httpCode = response.code();
                String transResult = response.body().string();
                FreeDataConfigs.getLogger().info("FreeData-UnicomTransformManager", "request result = %s ", transResult);
                JSONObject jsonObject = JSON.parseObject(transResult);
                resultCode = jsonObject.getString("resultcode");
                String url = jsonObject.getString("url");
                String errorInfo = jsonObject.getString("errorinfo");
                String isVideo = jsonObject.getString("isvideo");
                // Acceptance needs all four conditions: no errorinfo, resultcode "0", isvideo "1"
                // and a non-empty url. Even then, PlayUrlVerifier can still mark the result
                // FAILED.
                if (TextUtils.isEmpty(errorInfo) && "0".equals(resultCode) && "1".equals(isVideo) && !TextUtils.isEmpty(url)) {
                    result.transUrl = url;
                    if (PlayUrlVerifier.verifyUrlWithResult(url, result)) {
                        result.resultType = FreeDataResult.ResultType.SUCCESS;
                    } else {
                        result.resultType = FreeDataResult.ResultType.FAILED;
                    }
                } else {
                    result.resultType = FreeDataResult.ResultType.FAILED;
                    // The full reply is added to the messages so a rejected request can be
                    // diagnosed.
                    result.setErrorCode(2012).appendMessageLine(jsonObject.toString());
                }
            } catch (Exception e) {
                // Network failures and malformed replies land here with 2014, and the tracer below
                // still runs.
                result.resultType = FreeDataResult.ResultType.FAILED;
                result.setErrorCode(2014).appendMessageLine(e.getMessage());
                FreeDataConfigs.getLogger().error("FreeData-UnicomTransformManager", e.getMessage());
            }
            // httpCode stays 0 when the request threw before a response arrived.
            FreeDataConfigs.getUnicomTracer().onTransformedByType(UnicomTransformTracer.TransformType.TYPE_VIDEO, httpCode, resultCode, result);
            resultCode = result.transUrl;
        }
        return resultCode;
    }

    /**
     * Follows the media path with its own error codes (2042 for an empty URL, 2016 for a rejected
     * reply, 2018 for an exception) and a different gateway host. It writes the outcome only into
     * result.
     */
    @WorkerThread
    private static void requestFileTransform(Context context, FreeDataResult result) {
        int httpCode = 0;
        String resultCode = "0";

        Context application = FreeDataUtils.getAppContext(context);
        if (TextUtils.isEmpty(result.originUrl)) {
            FreeDataConfigs.getLogger().verbose("FreeData-UnicomTransformManager", "file origin url = " + result.originUrl);
            result.originUrl = "";
            result.resultType = FreeDataResult.ResultType.FAILED;
            result.setErrorCode(2042);
            return ;
        } else if (isUserIdMatch(application, result, result.originUrl)) {
            result.transUrl = result.originUrl;
            if (PlayUrlVerifier.verifyUrlWithResult(result.transUrl, result)) {
                result.resultType = FreeDataResult.ResultType.SUCCESS;
            } else {
                result.resultType = FreeDataResult.ResultType.FAILED;
            }
            return ;
        } else {
            try {
                Uri originUri = Uri.parse(result.originUrl);
                FreeDataConfigs.getLogger().info("FreeData-UnicomTransformManager", " origin file url = %s ", originUri.toString());
                String host = originUri.getHost();
                String mediaIpPort;
                if (TextUtils.equals(originUri.getScheme(), "https")) {
                    mediaIpPort = originUri.toString().replace("https://" + host + "/", "");
                } else if (TextUtils.equals(originUri.getScheme(), "http")) {
                    mediaIpPort = originUri.toString().replace("http://" + host + "/", "");
                } else {
                    result.resultType = FreeDataResult.ResultType.FAILED;
                    result.setErrorCode(2020).appendMessageLine(originUri.toString());
                    return;
                }
                //check over

                //生成鉴权信息
                StringBuilder contentBuilder = new StringBuilder();
                String PREVIEW = "1";
                // Here the query starts with "?" after the path, and videoname is not included.
                contentBuilder.append("if5ax").append("/")
                        .append(mediaIpPort).append("?")
                        .append("apptype=app").append("&")
                        .append("userid=").append(result.userId).append("&")
                        .append("userip=").append(result.checkedIp).append("&")
                        .append("spid=").append(FreeDataParams.getAppId()).append("&")
                        .append("pid=").append(FreeDataParams.getCarrierCode()).append("&")
                        .append("preview=").append(PREVIEW).append("&")
                        .append("portalid=").append(FreeDataParams.getOperatorCode()).append("&")
                        .append("spip=").append(host).append("&")
                        .append("spport=").append("80");
                String spkey = FreeDataParams.md5Digest(contentBuilder.toString() + FreeDataParams.getSignKey());
                contentBuilder.append("&spkey=").append(spkey);
                //生成地址
                String transUrl = "http://dir1.v.wo.cn:809/" + contentBuilder.toString();
                FreeDataConfigs.getLogger().info("FreeData-UnicomTransformManager", " file transform request url = %s ", transUrl);
                Request request = new Request.Builder().url(transUrl).get().build();
                Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
                httpCode = response.code();
                String transResult = response.body().string();
                FreeDataConfigs.getLogger().info("FreeData-UnicomTransformManager", "request result = %s ", transResult);
                JSONObject jsonObject = JSON.parseObject(transResult);
                resultCode = jsonObject.getString("resultcode");
                String url = jsonObject.getString("url");
                String errorInfo = jsonObject.getString("errorinfo");

                // Files need no isvideo flag; a reply without errorinfo, with resultcode "0" and
                // with a url is enough before verification.
                if (TextUtils.isEmpty(errorInfo) && "0".equals(resultCode) && !TextUtils.isEmpty(url)) {
                    result.transUrl = url;
                    if (PlayUrlVerifier.verifyUrlWithResult(url, result)) {
                        result.resultType = FreeDataResult.ResultType.SUCCESS;
                    } else {
                        result.resultType = FreeDataResult.ResultType.FAILED;
                    }
                } else {
                    result.resultType = FreeDataResult.ResultType.FAILED;
                    result.setErrorCode(2016).appendMessageLine(jsonObject.toString());
                }
            } catch (Exception e) {
                result.resultType = FreeDataResult.ResultType.FAILED;
                result.setErrorCode(2018).appendMessageLine(e.getMessage());
                FreeDataConfigs.getLogger().error("FreeData-UnicomTransformManager", e.getMessage());
            }
            // Reported with TYPE_FILE so the tracer can tell file transforms from video ones.
            FreeDataConfigs.getUnicomTracer().onTransformedByType(UnicomTransformTracer.TransformType.TYPE_FILE, httpCode, resultCode, result);
            return ;
        }
    }

    /**
     * Returns false for an empty URL or when parsing throws; in the second case 2004 and the
     * exception message are added to result. The stored id is re-read from storage on each call.
     */
    static boolean isUserIdMatch(Context context, FreeDataResult result, String transUrl) {
        boolean match = false;
        if (!TextUtils.isEmpty(transUrl)) {
            try {
                Uri uri = Uri.parse(transUrl);
                String urlUserId = uri.getQueryParameter("userid");
                match = TextUtils.equals(urlUserId, getUserId(context));
            } catch (Exception e) {
                result.setErrorCode(2004);
                result.appendMessageLine("check trans : ").appendMessageLine(e.getMessage());
            }
        }
        return match;
    }


    /**
     * Reads the decrypted user id through UnicomStorage; the same value is set on results and
     * compared against URLs in isUserIdMatch.
     */
    static String getUserId(Context context) {
        String userId = UnicomStorage.getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            userId = UnicomStorage.getUserId(context);
        }
        return userId;
    }

}
