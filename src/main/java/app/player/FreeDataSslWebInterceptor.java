/*
 * Decides which web view requests take the free-data path and fetches them through the shared
 * OkHttp client, returning the body as an InterceptedResponse. A request qualifies when it is a
 * GET and either its host matches the proxy rule or the monitor reports telecom. Of those, only
 * images (PNG-class and GIF) are actually fetched. The target URL depends on network type:
 * rewritten onto the proxy host, replaced by the "ct" rule engine, or left unchanged. The state
 * field carries the resource kind from the URL check to the MIME and charset choice, which
 * mimeType and charset carry into the response.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse;
import com.bilibili.app.comm.bh.interfaces.WebRequest;
import com.bilibili.commons.StringUtils;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataStateMonitor;
import com.bilibili.fd_service.telecom.filter.FdUrlRuleManager;
import com.bilibili.fd_service.telecom.filter.FdUrlResult;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

final class FreeDataSslWebInterceptor {
    // kinds of resource the current request is treated as
    private static final int STATE_NORMAL = 0;
    /**
     * Covers png, jpg, jpeg, webp, ico and svg, not only PNG.
     */
    private static final int STATE_PNG = 1;
    private static final int STATE_JS = 2;
    private static final int STATE_CSS = 3;
    private static final int STATE_GIF = 4;
    private static final int STATE_VIDEO = 5;

    /**
     * Filled in by the apply methods while a response is handled, then passed into the
     * InterceptedResponse built from it.
     */
    private String charset;
    private int state = 0;
    private String mimeType;
    /**
     * Static, so each constructor call overwrites the tag and rule for every instance;
     * buildLogTag, the host checks and buildProxyUrl all read them.
     */
    private static String tag;
    private static ProxyRule service;

    static String getLogTag() {
        return buildLogTag();
    }

    FreeDataSslWebInterceptor(String tag, ProxyRule service) {
        FreeDataSslWebInterceptor.tag = tag;
        FreeDataSslWebInterceptor.service = service;
    }

    private static String buildLogTag() {
        return "FreeDataWebInterceptor-" + tag;
    }

    static boolean shouldInterceptRequest(@NonNull WebRequest request) {
        return "GET".equalsIgnoreCase(request.getMethod()) && shouldIntercept(request.getUri());
    }

    static boolean shouldIntercept(@NonNull Uri url) {
        // On telecom every URL qualifies, whatever its host; otherwise the host must match an
        // available rule.
        return isFreeDataUri(url) || FreeDataStateMonitor.getInstance().isTelecom();
    }

    /**
     * A null rule, as left when the binder failed to load it, or an unavailable rule means no host
     * matches.
     */
    private static boolean isFreeDataUri(@NonNull Uri url) {
        return service != null && service.isAvailable()
                && isFreeDataHost(url.getHost());
    }

    /**
     * An exception from matchesUrl is logged and counts as no match.
     */
    private static boolean isFreeDataHost(String host) {
        boolean match = false;
        try {
            match = service.matchesUrl(host);
        } catch (Exception e) {
            FreeDataConfigs.getLogger().error(buildLogTag(), e.getMessage());
        }
        return match;
    }

    /**
     * Serves the URL-only callback. No headers are forwarded, and the response carries only type,
     * charset and body, whatever its status code.
     */
    @Nullable
    InterceptedResponse interceptResource(@NonNull Uri url) {
        InterceptedResponse result = null;
        try {
            updateStateFromUri(url);
            // After classification only PNG-class and GIF reach the fetch; every other kind yields
            // null, so the request goes to the delegate.
            if (state != STATE_VIDEO && state != STATE_CSS && state != STATE_JS
                    && state != STATE_NORMAL) {
                String newRequestUrl = resolveUrl(url);
                // A null or empty URL, which buildProxyUrl returns for a non-http scheme, skips
                // the fetch.
                if (!TextUtils.isEmpty(newRequestUrl)) {
                    Request newRequest = new Request.Builder().url(newRequestUrl).build();
                    Response response = HttpClientHolder.getInstance().getClient()
                            .newCall(newRequest).execute();
                    if (response != null && response.body() != null) {
                        try {
                            applyContentType(response.body().contentType());
                        } catch (Exception e) {
                            FreeDataConfigs.getLogger().error(buildLogTag(), e.getMessage());
                            // If the response's content type can't be applied, the fixed defaults
                            // for the current kind are used instead.
                            applyDefaultType(state);
                        }
                        result = new InterceptedResponse(mimeType, charset, response.body().byteStream());
                    }
                }
            }
        } catch (Exception e) {
            // the request falls back to the normal loading
        } finally {
            // The kind is cleared after every call, including failed ones.
            state = STATE_NORMAL;
        }
        return result;
    }

    /**
     * Header-preserving variant used by routeRequest. It copies the web view's request headers
     * onto the OkHttp request and the response headers back. Only a 200 response is returned. Any
     * other code closes the response and returns null, as does any exception, so the delegate
     * takes over.
     */
    @Nullable
    InterceptedResponse interceptRequest(BiliWebView view, WebRequest request) {
        try {
            updateStateFromUri(request.getUri());
            if (state == STATE_VIDEO || state == STATE_CSS
                    || state == STATE_JS || state == STATE_NORMAL) {
                return null;
            }
            String newRequestUrl = resolveUrl(request.getUri());
            if (TextUtils.isEmpty(newRequestUrl)) {
                return null;
            }
            Request.Builder newRequestBuilder = new Request.Builder().url(newRequestUrl);
            Map<String, String> requestHeaders = request.getRequestHeaders();
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                newRequestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            Request newRequest = newRequestBuilder.build();
            Response response = HttpClientHolder.getInstance().getClient()
                    .newCall(newRequest).execute();
            if (response != null && response.body() != null) {
                try {
                    applyContentType(response.body().contentType());
                } catch (Exception e) {
                    FreeDataConfigs.getLogger().error(buildLogTag(), e.getMessage());
                    applyDefaultType(state);
                }
                // When a header name repeats, the last value wins, because the map holds one value
                // per name.
                Headers headers = response.headers();
                Map<String, String> responseHeaders = new HashMap<>();
                for (int i = 0; i < headers.size(); i++) {
                    responseHeaders.put(headers.name(i), headers.value(i));
                }
                int code = response.code();
                if (code == 200) {
                    String statusPhrase = response.message();
                    if (TextUtils.isEmpty(statusPhrase)) {
                        // A status reason can be empty, as on HTTP/2 responses, so "OK" is put in
                        // its place.
                        statusPhrase = "OK";
                    }
                    return new InterceptedResponse(mimeType, charset, code, statusPhrase, responseHeaders,
                            response.body().byteStream());
                }
                response.close();
            }
        } catch (Exception e) {
            FreeDataConfigs.getLogger().error("FreeData-FreeDataWebInterceptor", e.getMessage());
        }
        return null;
    }

    /**
     * The extension lookup decides first, and the suffix checks run only when it found no known
     * type. For a URL ending in x.png?v=1, the lookup yields png, while the suffix checks would
     * miss it because of the query.
     */
    private void updateStateFromUri(@NonNull Uri url) {
        String targetUrl = url.toString();
        String extensionName = MimeTypeMap.getFileExtensionFromUrl(targetUrl);
        updateStateFromExtension(extensionName);
        if (state == STATE_NORMAL) {
            if (targetUrl.endsWith(".png")
                    || targetUrl.endsWith(".jpg") || targetUrl.endsWith(".jpeg")
                    || targetUrl.endsWith(".webp") || targetUrl.endsWith(".ico")
                    || targetUrl.endsWith(".svg")) {
                state = STATE_PNG;
            } else if (targetUrl.endsWith(".gif")) {
                state = STATE_GIF;
            } else {
                state = STATE_NORMAL;
            }
        }
    }

    /**
     * Matching ignores case; anything else, null included, sets NORMAL.
     */
    private void updateStateFromExtension(String extensionName) {
        if ("png".equalsIgnoreCase(extensionName) || "jpg".equalsIgnoreCase(extensionName)
                || "jpeg".equalsIgnoreCase(extensionName) || "webp".equalsIgnoreCase(extensionName)
                || "ico".equalsIgnoreCase(extensionName) || "svg".equalsIgnoreCase(extensionName)) {
            state = STATE_PNG;
        } else if ("gif".equalsIgnoreCase(extensionName)) {
            state = STATE_GIF;
        } else {
            state = STATE_NORMAL;
        }
    }

    @Nullable
    private String resolveUrl(@NonNull Uri url) {
        return UrlResolver.selectUrl(url);
    }

    /**
     * Image and video kinds take the header's type as given, with UTF-8 as the fallback charset;
     * JS and CSS split the header text themselves.
     */
    private void applyContentType(MediaType contentType) {
        if (state == STATE_PNG) {
            applyPngType(contentType);
        } else if (state == STATE_JS || state == STATE_CSS) {
            parseContentType(contentType);
        } else if (state == STATE_GIF) {
            applyGifType(contentType);
        } else if (state == STATE_VIDEO) {
            applyVideoType(contentType);
        }
    }

    /**
     * Splits the type text by hand: "text/css; charset=GBK" gives mimeType "text/css" and charset
     * "GBK". Text without ';' is kept whole with utf-8. A null contentType throws here, and the
     * callers' catch turns that into the defaults.
     */
    private void parseContentType(MediaType contentType) {
        String contentTypeStr = contentType.toString();
        if (contentTypeStr != null && (!"".equals(contentTypeStr))) {
            if (contentTypeStr.contains(";")) {
                String[] contents = contentTypeStr.split(";");
                mimeType = contents[0];
                String charsetStr = contents[1].trim();
                String[] tmp = charsetStr.split("=");
                // Any other parameter falls back to utf-8; for example "text/css; foo=bar" keeps
                // text/css with utf-8.
                if (contents.length == 2 && tmp[0].trim().toLowerCase().equals("charset")) {
                    charset = tmp[1].trim();
                } else {
                    charset = "utf-8";
                }
            } else {
                mimeType = contentTypeStr;
                charset = "utf-8";
            }
        } else {
            applyDefaultType(state);
        }
    }

    /**
     * MediaType.toString keeps parameters, so mimeType may still include a charset part.
     * charset(...) returns UTF-8 when the header names none.
     */
    private void applyPngType(MediaType contentType) {
        if (contentType != null) {
            mimeType = contentType.toString();
            charset = contentType.charset(Charset.forName("UTF-8")).name();
        } else {
            mimeType = "image/png";
            charset = "UTF-8";
        }
    }

    /**
     * Works like applyPngType but falls back to image/gif.
     */
    private void applyGifType(MediaType contentType) {
        if (contentType != null) {
            mimeType = contentType.toString();
            charset = contentType.charset(Charset.forName("UTF-8")).name();
        } else {
            mimeType = "image/gif";
            charset = "UTF-8";
        }
    }

    /**
     * Works like applyPngType but falls back to video/mp4.
     */
    private void applyVideoType(MediaType contentType) {
        if (contentType != null) {
            mimeType = contentType.toString();
            charset = contentType.charset(Charset.forName("UTF-8")).name();
        } else {
            mimeType = "video/mp4";
            charset = "UTF-8";
        }
    }

    /**
     * Gives the fixed type for each kind, used when the response's own type can't be applied;
     * NORMAL sets nothing.
     */
    private void applyDefaultType(int state) {
        if (state == STATE_PNG) {
            mimeType = "image/png";
            charset = "UTF-8";
        } else if (state == STATE_JS) {
            mimeType = "application/javascript";
            charset = "utf-8";
        } else if (state == STATE_CSS) {
            mimeType = "text/css";
            charset = "utf-8";
        } else if (state == STATE_GIF) {
            mimeType = "image/gif";
            charset = "UTF-8";
        } else if (state == STATE_VIDEO) {
            mimeType = "video/mp4";
            charset = "UTF-8";
        }
    }

    /**
     * Builds the URL that is actually fetched for an intercepted request.
     */
    static class UrlResolver {
        /**
         * Asks the "ct" rule engine for a replacement. If it made none or returned an empty URL,
         * the original URL is fetched unchanged.
         */
        static String filterUrl(@NonNull Uri url) {
            if (FreeDataConfigs.isDebug()) {
                FreeDataConfigs.getLogger().info(getLogTag(), "origin url: %s ", url.toString());
            }
            FdUrlResult result = FdUrlRuleManager.getInstance().getEngine("ct")
                    .replaceUrl("GET", url.toString());
            if (result.replaced && !TextUtils.isEmpty(result.url)) {
                return result.url;
            }
            return url.toString();
        }

        static String buildProxyUrl(@NonNull Uri url) {
            String scheme = url.getScheme();
            String newRequestUrl = null;
            if (FreeDataConfigs.isDebug()) {
                FreeDataConfigs.getLogger().info(getLogTag(), "origin url: %s ", url.toString());
            }
            if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                StringBuilder newRequestUrlBuilder = new StringBuilder();
                newRequestUrlBuilder.append(scheme).append("://").append(service.getHost())
                        .append("/").append(encodeUrlPath(scheme, url.toString()));
                newRequestUrl = newRequestUrlBuilder.toString();
            }
            if (FreeDataConfigs.isDebug()) {
                FreeDataConfigs.getLogger().info(getLogTag(), "request url: %s ", newRequestUrl);
            }
            return newRequestUrl;
        }

        static String selectUrl(@NonNull Uri url) {
            String newUrl;
            // Net type 1 goes through the proxy host and type 4 through the rule engine; any other
            // type fetches the original URL as is.
            switch (FreeDataStateMonitor.getInstance().getNetType()) {
                case 1:
                    newUrl = buildProxyUrl(url);
                    break;
                case 4:
                    newUrl = filterUrl(url);
                    break;
                default:
                    newUrl = url.toString();
                    break;
            }
            return newUrl;
        }

        private static String encodeUrlPath(String scheme, String url) {
            // Drops the scheme plus "://", which is 7 characters for http and 8 for https.
            return Uri.encode(StringUtils.substring(url, scheme.length() + 3));
        }
    }
}
