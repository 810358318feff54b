package com.bilibili.common.webview.js;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/**
 * One namespace of native methods that a page calls through the bridge. The registry attaches it
 * to the host and hands it each call of a method that getMethodNames lists; destroy releases it
 * once.
 */
public abstract class JsBridgeModule {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Nullable
    private volatile JsBridgeHost host;
    private volatile boolean destroyed;

    void attach(@NonNull JsBridgeHost host) {
        this.host = host;
    }

    void invoke(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) throws JsBridgeException {
        if (!Arrays.asList(getMethodNames()).contains(method)) {
            throw new JsBridgeException("Method not found: " + getHandlerName() + "." + method, JsBridgeException.ERROR_INVALID_METHOD);
        }
        invokeMethod(method, params, callback);
    }

    void destroy() {
        if (!destroyed) {
            destroyed = true;
            release();
            host = null;
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Alive while it is attached to a host that still has its web view. */
    public boolean isAlive() {
        JsBridgeHost current = host;
        return !destroyed && current != null && !current.isDestroyed();
    }

    @Nullable
    protected JsBridgeHost getHost() {
        return host;
    }

    /** Runs the block on the main thread, if the module is still alive then. */
    protected void postToHost(@NonNull final Runnable block) {
        MAIN.post(() -> {
            if (isAlive()) {
                block.run();
            }
        });
    }

    /** Calls the page's callback function with the arguments, each as JSON. */
    public void sendCallback(Object... args) {
        QualityVipViewHolder.callbackToJs(host, args);
    }

    @NonNull
    protected abstract String[] getMethodNames();

    /** The module's name in error messages: its class's, unless it gives its namespace. */
    @NonNull
    protected String getHandlerName() {
        return getClass().getSimpleName();
    }

    protected abstract void invokeMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) throws JsBridgeException;

    protected abstract void release();
}
