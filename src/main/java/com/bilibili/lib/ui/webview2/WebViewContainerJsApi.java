/*
 * Lets page JavaScript read device info from the container's share handler and close the browser;
 * both go through a context that proxy creates and skip the work when that context is null.
 */
package com.bilibili.lib.ui.webview2;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

@Deprecated
public final class WebViewContainerJsApi extends WebLifecycle.WebLifecycleBase {

    @JavascriptInterface
    public JSONObject getContainerInfo(JSONObject parameters) {
        WebProxy.WebProxyContext context = proxy.createContext();
        // With no context the page gets null and no callback runs.
        if (context == null) {
            return null;
        }
        WebViewProxy shareHandler = context.getShareHandler();
        JSONObject info = shareHandler.getDeviceInfo();
        String callbackId = WebJsHelper.getCallbackId(parameters);
        if (!TextUtils.isEmpty(callbackId)) {
            invokeNative(callbackId, info);
        }
        return info;
    }

    @JavascriptInterface
    public JSONObject closeBrowser(JSONObject parameters) {
        // Closing is posted to the UI thread, and the context is looked up again there, so the
        // null check reflects the state at the moment the code runs.
        runOnUi(() -> {
            WebProxy.WebProxyContext context = proxy.createContext();
            if (context != null) {
                context.getShareHandler().finishShare();
            }
        });
        return null;
    }
}
