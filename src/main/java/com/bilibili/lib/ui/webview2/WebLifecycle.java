package com.bilibili.lib.ui.webview2;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.danmaku.android.log.BLog;

/**
 * The host page's lifecycle, as a web proxy passes it on to its extension and its JS handlers.
 */
public interface WebLifecycle {

    void attachProxy(@NonNull WebProxy proxy);

    void onCreate();

    void onStart();

    default void onRestart() {
    }

    void onResume();

    void onPause();

    void onStop();

    default void onDestroyView() {
    }

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    boolean handleBackPressed();

    /**
     * A JS handler: its public {@code @JavascriptInterface} methods taking and giving a JSONObject
     * are what a page calls. It answers the page through {@link #invokeNative}; the host's
     * destruction releases it.
     */
    abstract class WebLifecycleBase implements WebLifecycle {
        @Nullable
        protected WebProxy proxy;

        @Override
        public void attachProxy(@NonNull WebProxy proxy) {
            this.proxy = proxy;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
            release();
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            return handleActivityResult(requestCode, resultCode, data);
        }

        @Override
        public boolean handleBackPressed() {
            return false;
        }

        public void release() {
        }

        public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            return false;
        }

        /** Runs the job on the host's UI thread while the proxy is valid; else drops it. */
        protected void runOnUi(@NonNull Runnable job) {
            WebProxy current = proxy;
            if (current != null) {
                current.runOnUi(job);
            }
        }

        /** Calls the page's callback with the arguments (the first is the page's callback id). */
        protected void invokeNative(Object... args) {
            WebProxy current = proxy;
            WebProxy.WebProxyContext context = current != null ? current.createContext() : null;
            if (context != null) {
                WebProxy.jsonCallback2(context.getWebView(), args);
            }
        }

        protected void reportError(String message) {
            BLog.w(getClass().getSimpleName(), message);
        }
    }
}
