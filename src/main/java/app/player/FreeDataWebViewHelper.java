package app.player;

import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataConfigs;

/**
 * Free data for the pages of a system WebView, as BiliWebViewBinder gives it to a BiliWebView: the
 * page's resources that the carrier's proxy rule covers are loaded through the proxy.
 */
public final class FreeDataWebViewHelper {

    /** Whether the carrier's proxy rule is there to serve the pages of this kind (the tag). */
    public static boolean checkCondition(String tag) {
        ProxyRule rule = null;
        try {
            rule = BiliWebViewBinder.getService(BiliContext.getApplication());
        } catch (Exception e) {
            FreeDataConfigs.getLogger().error("FreeDataWebViewHelper", tag + ": " + e.getMessage());
        }
        return rule != null && rule.isAvailable();
    }

    /**
     * The web view gets the free-data client, which hands every page event on to the page's own
     * client. One client serves http and https pages alike.
     */
    public static void setupWebView(String tag, boolean ssl, WebView webView, @Nullable WebViewClient client) {
        if (webView == null) {
            FreeDataConfigs.getLogger().error("FreeDataWebViewHelper", "init webview is null");
            return;
        }
        ProxyRule rule = null;
        try {
            rule = BiliWebViewBinder.getService(webView.getContext());
        } catch (Exception ignored) {
        }
        FreeDataWebViewClient freeDataClient = new FreeDataWebViewClient(tag, rule);
        if (client != null) {
            freeDataClient.setDelegate(client);
        }
        webView.setWebViewClient(freeDataClient);
    }
}
