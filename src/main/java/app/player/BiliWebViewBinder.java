/*
 * Wraps a web view's client in a free-data client so that its requests can be rerouted, and caches
 * the proxy rule those clients use. install loads the rule through getService and builds a
 * FreeDataWebViewClient3 around it. Any caller client is chained behind it as the delegate. A null
 * web view throws in debug builds and is only logged otherwise.
 */
package app.player;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.BiliWebViewClient;
import com.bilibili.fd_service.FreeDataConfigs;

public final class BiliWebViewBinder {
    private static ProxyRule service;

    public static void install(String tag, boolean ssl, BiliWebView webView,
                               @Nullable BiliWebViewClient client) {
        if (webView != null) {
            try {
                // A failure to load the rule is swallowed, so service keeps its previous value
                // (null on first use) and the client is built with that.
                getService(webView.getContext());
            } catch (Exception ignored) {
            }
            // One free-data client serves both kinds of page: its interceptor proxies what the
            // rule covers, whether the page is http or https.
            FreeDataWebViewClient3 webViewClient = new FreeDataWebViewClient3(tag, service);
            if (client != null) {
                webViewClient.setDelegate(client);
            }
            webView.setWebViewClient(webViewClient);
        } else if (FreeDataConfigs.isDebug()) {
            throw new IllegalArgumentException("init webview is null!");
        } else {
            FreeDataConfigs.getLogger().error("FreeDataWebViewHelper", "init webview is null");
        }
    }

    /**
     * Loads the rule lazily and keeps it once it is non-null. It is synchronized so concurrent
     * callers share one load; if getRule returns null, the next call tries again.
     */
    @Nullable
    synchronized static ProxyRule getService(Context context) throws Exception {
        if (service == null) {
            service = BiliProxyManager.getRule(toAppContext(context));
        }
        return service;
    }

    static Context toAppContext(Context context) {
        // Application and Service contexts are passed through unchanged; any other context, such
        // as an Activity, is replaced by its application context before it reaches getRule.
        return (context instanceof Application) || (context instanceof Service) ? context :
                context.getApplicationContext();
    }
}
