package com.bilibili.common.webview.js;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.app.comm.hybrid.WebViewWrapper;

import tv.danmaku.android.log.BLog;

/**
 * The bridge of one WebViewWrapper: its modules (JsBridgeModuleV2) by namespace, and the object
 * that the page sees under the inject name (import a namespace, invoke its methods, list them).
 */
public final class JsBridgeManagerV2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final JsBridgeHostV2 host;
    private final JsBridgeRegistryV2 registry;
    private volatile boolean debug;

    public JsBridgeManagerV2(@NonNull WebViewWrapper web) {
        // The default names expose the bridge to page scripts as window.biliInject.
        this.host = new JsBridgeHostV2(web, "biliInject", "window.biliInject.biliCallbackReceived");
        this.registry = new JsBridgeRegistryV2(host);
        web.removeJavascriptInterface(host.getInjectName());
        web.addJavascriptInterface(this, host.getInjectName());
    }

    @JavascriptInterface
    public void importModule(String namespace) {
        if (!host.isDestroyed() && !TextUtils.isEmpty(namespace)) {
            registry.importModule(namespace);
        }
    }

    /** A failed call answers its callback id with error_code and error_msg. */
    @JavascriptInterface
    public void invoke(String namespace, String method, @Nullable String params, @Nullable String callbackId) {
        if (host.isDestroyed() || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(method)) {
            return;
        }
        if (debug) {
            BLog.d("JsBridgeInvocation", namespace + "." + method + "(" + params + ", " + callbackId + ")");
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
            sendCallback(callbackId, QualityVipViewHolder.error(code, message));
        }
    }

    public void register(@NonNull String namespace, @NonNull JsBridgeModuleFactoryV2 factory) {
        registry.register(namespace, factory);
    }

    /** If the namespace is already registered, the old factory stays and is the one imported. */
    public void registerAndImport(@NonNull String namespace, @NonNull JsBridgeModuleFactoryV2 factory) {
        registry.register(namespace, factory);
        registry.importModule(namespace);
    }

    public void sendCallback(Object... args) {
        callbackToJs(host, args);
    }

    /** Logs each call of the page when on. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @UiThread
    public boolean dispatchEvent(@NonNull String type, @Nullable Object... data) {
        return registry.dispatchEvent(type, data);
    }

    @UiThread
    public void destroy() {
        // The host drops its web view before the modules are released.
        host.destroy();
        registry.destroy();
    }

    /** Calls host's callback function, callbackName(arg, ...), on the main thread. */
    static void callbackToJs(@Nullable final JsBridgeHostV2 host, Object... args) {
        if (host == null) {
            return;
        }
        final String call = QualityVipViewHolder.callScript(host.getCallbackName(), args);
        MAIN.post(() -> {
            WebViewWrapper web = host.getWebView();
            if (!host.isDestroyed() && web != null) {
                // The wrappers' one-argument evaluateJavascript loads a URL; a script goes here.
                web.evaluateJavascriptWithCallback(call, null);
            }
        });
    }
}
