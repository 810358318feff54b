/*
 * Shared state for V2 bridge modules built around a WebViewWrapper rather than a bare WebView: the
 * inject and callback names, the wrapper, and the destroyed and ready flags. JsBridgeRegistryV2
 * attaches it to each module it imports, setReady lets package code change readiness, and destroy
 * ends the host's use.
 */
package com.bilibili.common.webview.js;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.bilibili.app.comm.hybrid.WebViewWrapper;

public final class JsBridgeHostV2 {
    @NonNull
    private final String injectName;
    @NonNull
    private final String callbackName;

    /**
     * volatile, so writes on one thread are visible to readers on other threads; destroyed is
     * never cleared once set.
     */
    private volatile boolean destroyed = false;
    private volatile boolean ready = false;

    @Nullable
    private WebViewWrapper host;

    public JsBridgeHostV2(@NonNull WebViewWrapper host, @NonNull String injectName, @NonNull String callbackName) {
        this.host = host;
        this.injectName = injectName;
        this.callbackName = callbackName;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    void destroy() {
        // Once destroyed, getWebView returns null for good; nothing here sets the host again, so
        // callers must null-check it.
        destroyed = true;
        host = null;
    }

    /**
     * Package-private, so only classes in this package change readiness, while modules read it
     * through isReady.
     */
    void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isReady() {
        return ready;
    }

    @Nullable
    public WebViewWrapper getWebView() {
        return host;
    }

    @NonNull
    public String getInjectName() {
        return injectName;
    }

    @NonNull
    public String getCallbackName() {
        return callbackName;
    }
}
