/*
 * Holds what bridge modules share about one WebView: the inject name, the callback expression, the
 * WebView itself, and the destroyed and ready flags. JsBridgeManager creates it, and
 * JsBridgeRegistry attaches it to each module it imports; destroy can only be called from inside
 * the library.
 */
package com.bilibili.common.webview.js;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.webkit.WebView;

public final class JsBridgeHost {
    @NonNull
    private final String injectName;
    @NonNull
    private final String callbackName;

    /**
     * volatile, so a flag written on one thread is seen by reads on another without locking.
     */
    private volatile boolean destroyed = false;
    private volatile boolean ready = false;

    @Nullable
    private WebView webView;

    JsBridgeHost(@NonNull WebView webView, @NonNull String injectName, @NonNull String callbackName) {
        this.webView = webView;
        this.injectName = injectName;
        this.callbackName = callbackName;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    void destroy() {
        destroyed = true;
        webView = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Null after destroy, so callers must check it before use.
     */
    @Nullable
    public WebView getWebView() {
        return webView;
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
