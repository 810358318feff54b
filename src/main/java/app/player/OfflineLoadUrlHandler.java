/*
 * Serves "loadUrl" on the older JsBridgeModule base, working on a plain android.webkit.WebView. A
 * URL passes only with an http or https scheme; the callback, when a callbackId is given, gets
 * code 0 or -1, and a passing URL is then loaded with the current page sent as Referer. Both steps
 * are handed to postToHost.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class OfflineLoadUrlHandler extends JsBridgeModule {

    @Override
    protected void invokeMethod(
            @NonNull String method, @Nullable JSONObject config, @Nullable String callbackId
    ) {
        switch (method) {

            case "loadUrl":
                loadUrl2(config, callbackId);
                break;

        }
    }

    @Override
    @NonNull
    protected String[] getMethodNames() {
        return new String[] {
                "loadUrl",
        };
    }

    public static final class OfflineHandlerFactory implements JsBridgeModuleFactory {
        @NonNull
        @Override
        public JsBridgeModule createModule() {
            return new OfflineLoadUrlHandler();
        }
    }

    @Override
    protected void release() {
        // do nothing
    }

    @Override
    @NonNull
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerOffline";
    }

    private void loadUrl2(@Nullable JSONObject config, @Nullable String callbackId) {
        if (config == null) {
            return;
        }

        try {
            String url = config.getString("url");
            String scheme = Uri.parse(url).getScheme();

            int code;
            if ("http".equals(scheme) || "https".equals(scheme)) {
                code = 0;
            } else {
                code = -1;
            }

            if (!TextUtils.isEmpty(callbackId)) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                if (code != 0) {
                    result.put("message", "invalid url: " + url);
                }

                // The reply is sent even for a rejected URL, which is then not loaded.
                postToHost(() -> sendCallback(callbackId, result));
            }

            if (code == 0) {
                postToHost(() -> {
                    Map<String, String> extraHeaders = new HashMap<>(1);
                    // With no WebView the load is skipped; otherwise the Referer header takes the
                    // page's current URL and webView.post runs the load on the view's queue.
                    WebView webView = getHost().getWebView();
                    if (webView != null) {
                        extraHeaders.put("Referer", webView.getUrl());
                        webView.post(() -> webView.loadUrl(url, extraHeaders));
                    }
                });
            }
        } catch (Exception e) {
            // Failures, such as a missing url, are logged with the config and reported, and no
            // reply follows.
            BLog.w(getHandlerName(), "Invalid args: #loadUrl(" + config + ")");
            ErrorReporter2.report(e);
        }
    }

}
