/*
 * Rewrites music URLs so the proxy host from the type-2 rule replaces the original host, with the
 * original host and path URL-encoded into the new path. getProxiedUrl first requires a valid IP;
 * proxyUrl then loads the rule lazily into the static proxyRule field shared by every call. A URL
 * already containing the proxy host is returned as is, a host that does not match the rule's
 * pattern passes through, and only matching hosts are rewritten. Every failure is turned into an
 * FDException code.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.bilibili.commons.StringUtils;
import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfigs;

final class MusicProxy {

    /**
     * Kept once non-null and never cleared in this class, so rules stored after the first
     * successful load are not seen here.
     */
    private static ProxyRule proxyRule;

    static synchronized String getProxiedUrl(Context context, String url) throws Exception {
        // The IP check runs before any rule is loaded, so with an invalid IP the caller gets 3026
        // even when no rule is stored.
        if (!BiliProxyManager.isUnicomIpValid()) {
            throw new FDException(3026, "static resource proxy ip invalid");
        }

        return proxyUrl(context, url);
    }

    private static void ensureRule(Context context) throws Exception {
        try {
            if (proxyRule == null) {
                // Loads only when nothing is cached; a null return leaves the field null, and
                // proxyUrl then reports 3012.
                proxyRule = ProxyRulesManager.loadStoredRule(context, 2);
            }
        } catch (Exception e) {
            proxyRule = ProxyRulesManager.loadStoredRule(context, 2);
        }
    }


    private static synchronized String proxyUrl(Context context, @NonNull String origUrl) throws Exception {
        try {
            ensureRule(context);

            if (proxyRule == null) {
                throw new FDException(3012, "proxy rule is empty");
            }

            Uri uri = Uri.parse(origUrl);
            String origHost = uri.getHost();
            FreeDataConfigs.getLogger().debug("FreeData-BiliMusicProxy", "origin url: %s ", origUrl);

            String finalUrl = origUrl;
            // A URL without a host, such as a relative path, is rejected with 3000 rather than
            // passed through.
            if (TextUtils.isEmpty(origHost)) {
                throw new FDException(3000,
                        "BiliMusicProxy#doBiliProxyWithRules url host is empty");
            }

            // Checks the whole URL string, so the proxy host anywhere in it, even in the query,
            // counts as already proxied; VideoProxy checks the host alone.
            boolean alreadyProxied = isAlreadyProxied(origUrl);
            if (alreadyProxied) {
                FreeDataConfigs.getLogger().debug("FreeData-BiliMusicProxy", " already processed url = %s ", origUrl);
            } else {
                boolean shouldProxy = shouldProxyHost(origHost);
                if (shouldProxy) {
                    finalUrl = buildInterceptedUrl(uri);
                } else {
                    // Non-matching hosts pass through, and the returned string is the parsed URL
                    // text unchanged.
                    finalUrl = uri.toString();
                }
                FreeDataConfigs.getLogger().debug("FreeData-BiliMusicProxy", "bili proxy url = %s ", finalUrl);
            }

            return finalUrl;
        } catch (Exception e) {
            // FDExceptions from the helpers keep their codes; any other exception becomes 3008.
            if (e instanceof FDException) {
                throw e;
            } else {
                throw new FDException(3008, e.getMessage());
            }
        }
    }

    private static String buildInterceptedUrl(@NonNull Uri uri) throws Exception {
        String protocol = uri.getScheme();
        try {
            String origUrl = uri.toString();
            // Only http and https are accepted, ignoring case; the scheme is copied as written, so
            // HTTP stays uppercase in the result.
            if ("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol)) {
                StringBuilder builder = new StringBuilder();
                String host = proxyRule.getHost();
                builder.append(protocol)
                        .append("://")
                        .append(host)
                        .append("/")
                        .append(encodeUrl(protocol, origUrl));

                String interceptedUrl = builder.toString();

                FreeDataConfigs.getLogger().debug("FreeData-BiliMusicProxy", "intercepted url: %s ", interceptedUrl);
                return interceptedUrl;
            } else {
                throw new FDException(3004,
                        "protocol " + protocol + " not support");
            }
        } catch (Exception e) {
            if (e instanceof FDException) {
                throw e;
            } else {
                throw new FDException(3006, e.getMessage());
            }
        }
    }

    private static String encodeUrl(String protocol, String url) throws FDException {
        try {
            // Skips the scheme plus the three characters of "://"; for "https" that is 8
            // characters, leaving host, path and query to encode.
            String encodedUrl = StringUtils.substring(url, protocol.length() + 3);
            return Uri.encode(encodedUrl);
        } catch (Exception e) {
            throw new FDException(3002, e.getMessage());
        }
    }

    // need to be visible for unit test
    @VisibleForTesting
    static boolean shouldProxyHost(@NonNull String host) throws Exception {
        if (proxyRule == null) {
            throw new FDException(3032,
                    "#checkHostShouldProcess() music proxy rule is null");
        }
        // matches() requires the pattern to cover the entire host, not just part of it.
        return proxyRule.matchesUrl(host);
    }

    // need to be visible for unit test
    @VisibleForTesting
    static boolean isAlreadyProxied(@NonNull String url) throws Exception {
        if (proxyRule == null) {
            throw new FDException(3032,
                    "#checkHostWithBiliProxy() music proxy rule is null");
        }
        // A plain substring test on the full URL rather than on the parsed host.
        return url.contains(proxyRule.getHost());
    }
}
