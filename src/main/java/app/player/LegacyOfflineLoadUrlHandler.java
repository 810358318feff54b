/*
 * Serves the bridge call "loadUrl" on the JsBridgeModuleV2 base. It accepts only http or https
 * URLs, replies with the check's code when a callbackId is given, and loads an accepted URL in the
 * host's WebViewWrapper with the current page as Referer. Both the reply and the load are handed
 * to postToHost.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.hybrid.WebViewWrapper;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class LegacyOfflineLoadUrlHandler extends JsBridgeModuleV2 {

    @Override
    protected void handleMethod(
            @NonNull String method, @Nullable JSONObject config, @Nullable String callbackId
    ) {
        switch (method) {

            case "loadUrl":
                loadUrl3(config, callbackId);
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

    public static final class LegacyOfflineHandlerFactory implements JsBridgeModuleFactoryV2 {
        @NonNull
        @Override
        public JsBridgeModuleV2 createModule() {
            return new LegacyOfflineLoadUrlHandler();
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

    private void loadUrl3(@Nullable JSONObject config, @Nullable String callbackId) {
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

                // The reply goes out either way; a rejected URL is never loaded.
                postToHost(() -> sendCallback(callbackId, result));
            }

            if (code == 0) {
                postToHost(() -> {
                    Map<String, String> extraHeaders = new HashMap<>(1);
                    // Nothing is loaded when the host has no WebView; otherwise Referer is set to
                    // the page's current URL and webView.post queues the load on the view.
                    WebViewWrapper webView = getHost().getWebView();
                    if (webView != null) {
                        extraHeaders.put("Referer", webView.getUrl());
                        webView.post(() -> webView.loadUrl(url, extraHeaders));
                    }
                });
            }
        } catch (Exception e) {
            // A missing url or any other failure is logged with the raw config and reported, with
            // no reply sent.
            BLog.w(getHandlerName(), "Invalid args: #loadUrl(" + config + ")");
            ErrorReporter2.report(e);
        }
    }

}
