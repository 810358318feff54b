/*
 * Rewrites a request URL for free-data delivery, choosing the path by file extension. Image URLs
 * are re-addressed to the fixed rules host, with the whole original host, path and query encoded
 * into one path segment. URLs ending in .apk are exchanged for a URL from the flow helper's
 * transformUrl. Unrecognised URLs and the rules host itself yield null, so the caller keeps the
 * original request. The static requestType is shared by rewriteRequest and detectRequestType and
 * is reset after every call, which is why rewriteRequest is synchronized.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.commons.StringUtils;
import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.unicom.UnicomFlowHelper;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * http 免流 请求处理类
 */

final class FreeDataRequestInterceptor {

    /**
     * Set at the start of each rewriteRequest and put back to -1 in its finally block, so
     * detectRequestType always sees -1 when called from there.
     */
    private static int requestType = -1;

    /**
     * Returns a copy of the request with the same headers, cache control, method, body and tag but
     * the new URL. Returns null when the URL is not a free-data type or no redirect URL was
     * produced.
     */
    @Nullable
    static synchronized Request rewriteRequest(Request request) throws IOException {
        Request redirectRequest = null;
        String requestUrl = null;
        String redirectUrl = null;
        HttpUrl httpUrl = request.url();
        try {
            requestType = detectRequestType(httpUrl);
            if (requestType <= 0) {
                return null;
            }

            if (requestType == 1) {
                redirectUrl = buildRedirectUrl(httpUrl);
            } else if (requestType == 2) {
                redirectUrl = fetchUnicomUrl(httpUrl);
            }

            if (TextUtils.isEmpty(redirectUrl)) {
                return null;
            }
            requestUrl = redirectUrl;
            redirectRequest = new Request.Builder()
                    .headers(request.headers())
                    .cacheControl(request.cacheControl())
                    .method(request.method(), request.body())
                    .url(requestUrl)
                    .tag(request.tag())
                    .build();
        } catch (Exception e) {
            // Image failures only log and return null, so the original request is used, while
            // installer failures are rethrown as IOException and fail the call. requestType is
            // read here before the finally block resets it.
            FreeDataConfigs.getLogger().error("FreeData-RequestInterceptor", e.getMessage());
            if (requestType == 2) {
                throw new IOException(e.getMessage());
            }
        } finally {
            resetRequestType();
        }
        return redirectRequest;
    }

    private static void resetRequestType() {
        requestType = -1;
    }

    /**
     * Returns -1 for the rules host and for unknown extensions, 1 for image extensions and 2 for
     * apk. Both http and https pass the scheme test, since each is contained in "https". The
     * parsed extension is compared case-insensitively, the suffix fallback case-sensitively.
     */
    @VisibleForTesting
    static int detectRequestType(HttpUrl url) {
        int type = -1;
        if (url != null && "https".contains(url.scheme())) {
            // 代理域名本身不做处理
            if (!TextUtils.isEmpty(url.host())
                    && "rules-cdn.example".equalsIgnoreCase(url.host())) {
                return type;
            }
            String fullUrl = url.url().toString();
            String extension = extractExtension(fullUrl);
            if ("png".equalsIgnoreCase(extension)
                    || "jpg".equalsIgnoreCase(extension)
                    || "jpeg".equalsIgnoreCase(extension)
                    || "webp".equalsIgnoreCase(extension)
                    || "ico".equalsIgnoreCase(extension)
                    || "svg".equalsIgnoreCase(extension)
                    || "gif".equalsIgnoreCase(extension)) {
                // 图片类requestType直接判断为免流图片
                type = 1;
            } else if ("apk".equalsIgnoreCase(extension)) {
                // apk类requestType直接判断为免流安装包
                type = 2;
            } else {
                if (requestType == -1) {
                    // requestType!=-1 说明已经判断过类型了，本次无需再判断
                    if (fullUrl.endsWith(".png") || fullUrl.endsWith(".jpg")
                            || fullUrl.endsWith(".jpeg") || fullUrl.endsWith(".webp")
                            || fullUrl.endsWith(".ico") || fullUrl.endsWith(".svg")
                            || fullUrl.endsWith(".gif")) {
                        type = 1;
                    } else if (fullUrl.endsWith(".apk")) {
                        type = 2;
                    }
                }
            }
        }
        return type;
    }

    private static String extractExtension(@NonNull String url) {
        if (!TextUtils.isEmpty(url)) {
            // 去除url中的hash部分
            String path = url;
            int hashIndex = path.lastIndexOf('#');
            if (hashIndex > 0) {
                path = StringUtils.substring(path, 0, hashIndex);
            }

            // 去除url中的query部分
            int queryIndex = path.lastIndexOf('?');
            if (queryIndex > 0) {
                path = StringUtils.substring(path, 0, queryIndex);
            }

            // 去除url中的路径部分
            int pathIndex = path.lastIndexOf('/');
            if (pathIndex >= 0) {
                path = StringUtils.substring(path, pathIndex + 1, path.length());
            }

            // 只保留文件名中 '@' 之后的部分
            int decoratorIndex = path.lastIndexOf('@');
            if (decoratorIndex > 0) {
                path = StringUtils.substring(path, decoratorIndex + 1, path.length());
            }

            if (!path.isEmpty()) {
                if (Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+", path)) {
                    // 提取扩展名
                    int index = path.lastIndexOf('.');
                    if (index >= 0) {
                        return path.substring(index + 1);
                    }
                }
            }
        }
        return "";
    }

    private static String buildRedirectUrl(@NonNull HttpUrl url) {
        String requestUrl = null;
        String host = "rules-cdn.example";
        String scheme = url.scheme();
        String fullUrl = url.url().toString();
        if (FreeDataConfigs.isDebug()) {
            FreeDataConfigs.getLogger()
                    .info("FreeData-RequestInterceptor", "origin url: %s ", fullUrl);
        }
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
            StringBuilder reqBuilder = new StringBuilder();
            reqBuilder.append(scheme);
            reqBuilder.append("://");
            reqBuilder.append(host);
            reqBuilder.append("/");
            reqBuilder.append(encodePath(scheme, fullUrl));
            requestUrl = reqBuilder.toString();
        }
        if (FreeDataConfigs.isDebug()) {
            FreeDataConfigs.getLogger()
                    .info("FreeData-RequestInterceptor", "request url: %s ", requestUrl);
        }
        return requestUrl;
    }

    private static String encodePath(String scheme, String fullUrl) {
        // For https this skips 8 characters, leaving host, path and query to be encoded together
        // as one segment.
        int startPos = scheme.length() + 3; // 3 is the length of "://"
        String path = StringUtils.substring(fullUrl, startPos);
        return Uri.encode(path);
    }

    /**
     * A failed transform becomes an FDException carrying the helper's error code, which
     * rewriteRequest turns into an IOException for apk requests.
     */
    private static String fetchUnicomUrl(@NonNull HttpUrl url) throws Exception {
        String fullUrl = url.url().toString();
        FreeDataResult result = UnicomFlowHelper.transformUrl(AppHolder.getApplication()
                , fullUrl, true);
        if (result.isSuccess()) {
            return result.transUrl;
        } else {
            throw new FDException(result.errorCode, result.getMessage());
        }
    }
}
