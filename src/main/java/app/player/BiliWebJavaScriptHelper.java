/*
 * Runs a JavaScript string in a BiliWebView on the view's own thread.
 * evaluateJavascriptWithCallback is tried first, and loadUrl is the fallback.
 */
package app.player;

import android.os.Build;
import android.support.annotation.NonNull;

import com.bilibili.app.comm.hybrid.BiliWebView;

import tv.danmaku.android.log.BLog;

public class BiliWebJavaScriptHelper {

    public static void evaluateScript(@NonNull final BiliWebView webView, final String script) {
        webView.post(() -> {
            String javascript = script;
            // The check is for "javascript" without a colon. "foo()" becomes "javascript:foo()",
            // while "javascript:foo()" is left as is.
            if (!javascript.startsWith("javascript")) {
                javascript = "javascript:" + javascript;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascriptWithCallback(javascript, null);
                    return;
                } catch (Exception e) {
                    BLog.w("kfc_JavaScriptHelper", "evaluateJavascript error", e);
                }
            }
            try {
                webView.loadUrl(javascript);
            } catch (NullPointerException e) {
                BLog.w("kfc_JavaScriptHelper", "loadUrl() to run Javascript error", e);
            }
        });
    }
}
