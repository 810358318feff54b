/*
 * Rewrites video URLs onto the proxy host of the type-3 rule, encoding the original host and path
 * into the new path. getProxiedUrl requires a valid IP, and proxyUrl then loads the rule lazily
 * into the static proxyRule field shared by all calls. A new URL is built only for hosts that
 * match the rule's pattern and do not already contain the proxy host. BiliProxyManager also uses
 * isAlreadyProxied, which swallows errors instead of throwing, to decide whether a URL needs no
 * rewriting.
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

class VideoProxy {

    /**
     * Loaded once and kept; while it is null the helper checks throw 3030, which isAlreadyProxied
     * turns into false.
     */
    private static ProxyRule proxyRule;

    static synchronized String getProxiedUrl(Context context, String url) throws Exception {
        // Throws 3026 before any rule is loaded.
        if (!BiliProxyManager.isUnicomIpValid()) {
            throw new FDException(3026, "static resource proxy ip invalid");
        }

        return proxyUrl(context, url);
    }

    private static void ensureRule(Context context) throws Exception {
        try {
            if (proxyRule == null) {
                // Uses type 3, where MusicProxy uses 2 and BiliProxyManager.getRule uses 1.
                proxyRule = ProxyRulesManager.loadStoredRule(context, 3);
            }
        } catch (Exception e) {
            proxyRule = ProxyRulesManager.loadStoredRule(context, 3);
        }
    }

    private static synchronized String proxyUrl(Context context, @NonNull String origUrl) throws Exception {
        try {
            ensureRule(context);
            // A rule still missing after loading is reported as 3012 here, before the helpers
            // could throw 3030.
            if (proxyRule == null) {
                throw new FDException(3012, "proxy rule is empty");
            }

            Uri uri = Uri.parse(origUrl);
            String origHost = uri.getHost();

            FreeDataConfigs.getLogger().debug("FreeData-BiliVideoProxy", "origin url = %s ", origUrl);

            String finalUrl = origUrl;
            // Host-less URLs are rejected with 3000 instead of being returned.
            if (TextUtils.isEmpty(origHost)) {
                throw new FDException(3000,
                        "BiliVideoProxy#doBiliProxyWithRules url host is empty");
            }

            // Only the host is passed here, so the proxy host appearing in the path or query
            // does not count as already proxied.
            boolean alreadyProxied = isProxiedHost(origHost);
            if (alreadyProxied) {
                FreeDataConfigs.getLogger().debug("FreeData-BiliVideoProxy", "url already processed = %s ", origUrl);
            } else {
                // matches() must cover the whole host string for a rewrite to happen.
                boolean proxyHost = shouldProxyHost(origHost);
                if (proxyHost) {
                    finalUrl = buildInterceptedUrl(uri);
                } else {
                    // Hosts outside the rule pass through unchanged, and BiliProxyManager still
                    // reports SUCCESS for them.
                    finalUrl = uri.toString();
                }

            }

            return finalUrl;
        } catch (Exception e) {
            if (e instanceof FDException) {
                throw e;
            } else {
                // Any non-FDException becomes 3008; FDException codes from the helpers are
                // rethrown unchanged.
                throw new FDException(3008, e.getMessage());
            }
        }
    }

    @VisibleForTesting
    static String buildInterceptedUrl(@NonNull Uri uri) throws Exception {
        String protocol = uri.getScheme();
        try {
            String origUrl = uri.toString();
            // Non-http(s) schemes fail with 3004, and a null scheme lands there as well.
            if ("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol)) {
                StringBuilder builder = new StringBuilder();
                String host = proxyRule.getHost();
                builder.append(protocol)
                        .append("://")
                        .append(host)
                        .append("/")
                        .append(encodeUrl(protocol, origUrl));

                String interceptedUrl = builder.toString();

                FreeDataConfigs.getLogger().debug("FreeData-BiliVideoProxy", "intercepted url: %s ", interceptedUrl);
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
            // Skips the scheme length plus 3 for "://", so only host, path and query are encoded.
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
            throw new FDException(3030,
                    "#checkHostShouldProcess() video proxy rule is null");
        }
        return proxyRule.matchesUrl(host);
    }

    // true when the host already points at the proxy or is not covered by the rule
    static boolean isAlreadyProxied(@NonNull String url) {
        // Defaults to false, so an empty URL, a host-less URL or any exception, including a rule
        // not yet loaded, reports not proxied.
        boolean isProxied = false;
        String host = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        }
        try {
            if (!TextUtils.isEmpty(host)) {
                // The second clause treats a host the rule does not cover like a proxied one,
                // since neither needs a rewrite.
                if (isProxiedHost(host) || !shouldProxyHost(host)) {
                    isProxied = true;
                }
            }
        } catch (Exception e1) {
        }
        return isProxied;
    }

    // need to be visible for unit test
    @VisibleForTesting
    static boolean isProxiedHost(@NonNull String host) throws Exception {
        if (proxyRule == null) {
            throw new FDException(3030,
                    "#checkHostWithBiliProxy() video proxy rule is null");
        }
        // A substring test on the host only; with proxy host p.example, the host cdn.p.example
        // counts as proxied.
        return host.contains(proxyRule.getHost());
    }

}
