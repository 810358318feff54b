package com.bilibili.common.webview.js;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * The object that a page sees under the bridge's inject name. The page imports a namespace,
 * invokes its methods (params as a JSON object, and the id its callback function is to be called
 * with) and may list them; replies go back through the host's callback function.
 */
final class QualityVipViewHolder {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final JsBridgeHost host;
    private final JsBridgeRegistry registry;
    private volatile boolean destroyed;

    QualityVipViewHolder(JsBridgeHost host, JsBridgeRegistry registry) {
        this.host = host;
        this.registry = registry;
    }

    @JavascriptInterface
    public void importModule(String namespace) {
        if (!destroyed && !TextUtils.isEmpty(namespace)) {
            registry.importModule(namespace);
        }
    }

    /** A failed call answers its callback id with error_code and error_msg. */
    @JavascriptInterface
    public void invoke(String namespace, String method, @Nullable String params, @Nullable String callbackId) {
        if (destroyed || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(method)) {
            return;
        }
        try {
            registry.invoke(namespace, method, TextUtils.isEmpty(params) ? null : JSON.parseObject(params), callbackId);
        } catch (JsBridgeException e) {
            sendError(callbackId, e.code, e.getMessage());
        } catch (JSONException e) {
            sendError(callbackId, JsBridgeException.ERROR_INVALID_METHOD, "Invalid params: " + params);
        }
    }

    @JavascriptInterface
    public String getMethodNames() {
        return JSON.toJSONString(registry.getMethodNames());
    }

    private void sendError(@Nullable String callbackId, int code, String message) {
        if (!TextUtils.isEmpty(callbackId)) {
            callbackToJs(callbackId, error(code, message));
        }
    }

    /** {"code": code, "message": message}, the answer to a failed call. */
    static JSONObject error(int code, String message) {
        JSONObject error = new JSONObject(true);
        error.put(JsBridgeException.KEY_CODE, code);
        error.put(JsBridgeException.KEY_MESSAGE, message);
        return error;
    }

    void callbackToJs(Object... args) {
        callbackToJs(host, args);
    }

    /** Calls host's callback function, callbackName(arg, ...), on the main thread. */
    static void callbackToJs(@Nullable final JsBridgeHost host, Object... args) {
        if (host == null) {
            return;
        }
        final String call = callScript(host.getCallbackName(), args);
        MAIN.post(() -> {
            WebView webView = host.getWebView();
            if (!host.isDestroyed() && webView != null) {
                webView.evaluateJavascript(call, null);
            }
        });
    }

    /** The script callbackName(arg, ...), each argument as JSON. */
    static String callScript(String callbackName, Object... args) {
        StringBuilder script = new StringBuilder(callbackName).append('(');
        for (int i = 0; i < args.length; i++) {
            script.append(i == 0 ? "" : ",").append(JSON.toJSONString(args[i]));
        }
        return script.append(')').toString();
    }

    void destroy() {
        destroyed = true;
    }
}
