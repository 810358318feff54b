/*
 * Rewrites http(s) URLs onto a fixed static proxy host, placing the URL-encoded original host and
 * path after it. resolveUrl requires a valid IP first, while resolveUrlUnchecked skips that check;
 * both go through buildStaticUrl. Unlike the video and music proxies there is no rule or pattern:
 * every http(s) URL is rewritten, and other schemes yield null.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.bilibili.commons.StringUtils;
import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfigs;

final class StaticResourceProxy {

    static synchronized String resolveUrl(@NonNull String url) throws Exception {
        if (!BiliProxyManager.isUnicomIpValid()) {
            throw new FDException(3026, "static resource proxy ip invalid");
        }

        Uri uri = Uri.parse(url);
        return buildStaticUrl(uri);
    }

    static synchronized String resolveUrlUnchecked(@NonNull String url) throws Exception {
        Uri uri = Uri.parse(url);
        return buildStaticUrl(uri);
    }

    private static final String STATIC_RES_URL = "static.cdn-proxy.example";

    static synchronized String buildStaticUrl(@NonNull Uri uri) throws Exception {
        String protocol = uri.getScheme();
        FreeDataConfigs.getLogger().debug("FreeData-BiliStaticResourceProxy", "origin url: %s ", uri.toString());
        if ("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol)) {
            StringBuilder builder = new StringBuilder();
            builder.append(protocol)
                    .append("://")
                    .append(STATIC_RES_URL)
                    .append("/")
                    .append(encodeUrl(protocol, uri.toString()));

            String interceptedUrl = builder.toString();

            FreeDataConfigs.getLogger().debug("FreeData-BiliStaticResourceProxy", "intercepte url: %s ", interceptedUrl);
            return interceptedUrl;
        } else {
            // Returns null instead of throwing, so callers see an empty rewrite rather than an
            // FDException.
            return null;
        }
    }

    private static String encodeUrl(String protocol, String url) {
        String encodedUrl = StringUtils.substring(url, protocol.length() + 3);
        return Uri.encode(encodedUrl);
    }
}
