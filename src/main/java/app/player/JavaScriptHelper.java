/*
 * Runs a JavaScript string in a WebView on the view's thread. evaluateJavascript is tried first on
 * API 19 and above, and loadUrl is the fallback.
 */
package app.player;

import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import tv.danmaku.android.log.BLog;

public class JavaScriptHelper {

    public static void evaluateScript(@NonNull final WebView webView, final String script) {
        webView.post(() -> {
            String javascript = script;
            // "foo()" becomes "javascript:foo()". Text already starting with "javascript" is left
            // alone.
            if (!javascript.startsWith("javascript")) {
                javascript = "javascript:" + javascript;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascript(javascript, null);
                    return;
                } catch (Exception e) {
                    BLog.w("kfc_JavaScriptHelper", "evaluateJavascript error", e);
                }
            }
            try {
                // Reached below API 19 or after evaluateJavascript throws. Only a
                // NullPointerException is caught here.
                webView.loadUrl(javascript);
            } catch (NullPointerException e) {
                BLog.w("kfc_JavaScriptHelper", "loadUrl() to run Javascript error", e);
            }
        });
    }
}
