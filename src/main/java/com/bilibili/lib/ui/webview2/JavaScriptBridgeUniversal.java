package com.bilibili.lib.ui.webview2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * The object a page sees under the proxy's bridge name: it reaches the proxy's JS handlers
 * ("namespace.method" with a JSON argument), its extension's and its added objects' methods, and
 * hears back whether the callbacks the proxy ran succeeded.
 */
final class JavaScriptBridgeUniversal {
    private final String bridgeName;
    @Nullable
    private WebProxy proxy;

    JavaScriptBridgeUniversal(@NonNull String bridgeName) {
        this.bridgeName = bridgeName;
    }

    void attachProxy(@NonNull WebProxy proxy) {
        this.proxy = proxy;
    }

    /** Gives the handler's result as JSON text; a failure as {"code": ..., "message": ...}. */
    @JavascriptInterface
    public String invokeNative(String method, @Nullable String arg) {
        WebProxy current = proxy;
        if (current == null || current.isInvalid() || TextUtils.isEmpty(method)) {
            return null;
        }
        try {
            JSONObject result = current.invokeNative(method, TextUtils.isEmpty(arg) ? new JSONObject() : JSON.parseObject(arg));
            return result == null ? null : result.toJSONString();
        } catch (WebError e) {
            JSONObject error = new JSONObject();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            return error.toJSONString();
        } catch (Exception e) {
            BLog.w("JavaScriptBridgeUniversal", "Invalid args: #" + method + "(" + arg + ")");
            return null;
        }
    }

    @JavascriptInterface
    public void invokeMethod(String name, @Nullable String param) {
        WebProxy current = proxy;
        if (current != null && !current.isInvalid()) {
            current.invokeMethod(name, param);
        }
    }

    @JavascriptInterface
    public void invokeObjectMethod(String objectName, String name, @Nullable String param) {
        WebProxy current = proxy;
        if (current != null && !current.isInvalid()) {
            current.invokeObjectMethod(objectName, name, param);
        }
    }

    @JavascriptInterface
    public String getHandlerNames() {
        WebProxy current = proxy;
        return current == null ? "[]" : JSON.toJSONString(current.getHandlerNames());
    }

    @JavascriptInterface
    public void success(String name) {
        WebProxy current = proxy;
        if (current != null) {
            current.reportSuccess(name);
        }
    }

    @JavascriptInterface
    public void error(String name) {
        WebProxy current = proxy;
        if (current != null) {
            current.reportError(name);
        }
    }

    /** Adds the page-side support script to the page. */
    void injectSupportJS(@NonNull String url) {
        WebProxy current = proxy;
        if (current != null) {
            current.evaluateJs(injectScript(url));
        }
    }

    /** Adds the support script unless the page already holds it. */
    void checkAndInjectSupportJS(@NonNull String url) {
        WebProxy current = proxy;
        if (current != null) {
            current.evaluateJs("if(!document.querySelector('script[src=\"" + url + "\"]')){" + injectScript(url) + "}");
        }
    }

    private String injectScript(String url) {
        return "(function(){var s=document.createElement('script');s.src='" + url
                + "';s.setAttribute('data-bridge','" + bridgeName + "');document.head.appendChild(s);})();";
    }
}
