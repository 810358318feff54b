/*
 * Connects an article WebView with native share handling in both directions. Native code runs page
 * functions through evaluateScript. The page answers through a JavaScript interface object
 * registered under one name, and that object reposts each call to the listener given to
 * setListener. injectBridge must come before setListener, because setListener does nothing while
 * no bridge exists; removeBridge detaches both. The long-image script is read from assets in the
 * background and kept in a static field for later injections.
 */
package com.bilibili.column.ui.detail.share;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.TaskExecutors2;

import bolts.Task;

import com.bilibili.column.base.UrlConstants;
import com.bilibili.commons.io.IoUtils;

import java.io.InputStream;
import java.nio.charset.Charset;

import tv.danmaku.android.log.BLog;

public class ColumnWebShareHelper {
    public interface ScriptLoadCallback {
        void onResult(String script);
    }

    public interface ShareWebListener {
        void onSharePageContent(String content);

        void onSelectHtml2(String html);
    }

    public static class ShareJsBridge {

        private ShareWebListener listener;

        public void setListener(ShareWebListener listener) {
            this.listener = listener;
        }

        /**
         * Page script calls this on the WebView's bridge thread; the listener call is reposted
         * through HandlerFactory and reads the listener only when it runs, so a listener cleared
         * in between is skipped.
         */
        @JavascriptInterface
        public void getSharePageContent(final String content) {
            HandlerFactory.post(0, () -> {
                if (listener != null) {
                    listener.onSharePageContent(content);
                }
            });
        }

        @JavascriptInterface
        public void onSelectHtml(final String content) {
            HandlerFactory.post(0, () -> {
                if (listener != null) {
                    listener.onSelectHtml2(content);
                }
            });
        }

        public void clearListener() {
            listener = null;
        }
    }

    private ShareJsBridge bridge;


    public void injectBridge(@NonNull WebView webView) {
        // Removes any earlier registration under the same name so only the new bridge receives
        // page calls.
        webView.removeJavascriptInterface("biliColumn");
        bridge = new ShareJsBridge();
        webView.addJavascriptInterface(bridge, "biliColumn");
    }

    public void removeBridge(@NonNull WebView webView) {
        webView.removeJavascriptInterface("biliColumn");
        if (bridge != null) {
            bridge.clearListener();
            bridge = null;
        }
    }

    public void setListener(ShareWebListener listener) {
        if (bridge != null) {
            bridge.setListener(listener);
        }
    }

    public void requestSharePage(@NonNull WebView webView) {
        evaluateScript(webView, "javascript:_columnGetSharePage()");
    }

    public void requestSelectHtml(@NonNull WebView webView) {
        evaluateScript(webView, "javascript:_columnGetSelectHtml()");
    }


    /**
     * Shared by all instances; it stays empty until the first asset load succeeds.
     */
    private static String cachedScript;

    public static void injectShareScript(@NonNull WebView webView) {
        if (!TextUtils.isEmpty(cachedScript)) {
            evaluateScript(webView, cachedScript);
        } else {
            // Calls made before the first load finishes each start their own asset read; each
            // result is stored and then run in the WebView passed to that call.
            loadShareScript(webView.getContext().getApplicationContext(), script -> {
                cachedScript = script;
                evaluateScript(webView, cachedScript);
            });
        }
    }

    public static void evaluateScript(@NonNull WebView webView, String script) {
        if (!TextUtils.isEmpty(script)) {
            // Adds the prefix only when it is missing, so callers may pass scripts with or without
            // it.
            if (!script.startsWith(UrlConstants.ProtocolPrefixes.javascriptPrefix)) {
                script = UrlConstants.ProtocolPrefixes.javascriptPrefix + script;
            }
            // Above KITKAT evaluateJavascript is tried first; older versions, or an exception from
            // it, fall back to loading the script as a URL.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascript(script, null);
                    return;
                } catch (Exception e) {
                    BLog.w("ColumnPictureShareHelper", "evaluateJavascript error", e);
                }
            }
            try {
                webView.loadUrl(script);
            } catch (NullPointerException npe) {
                BLog.w("ColumnPictureShareHelper", "loadUrl() to run Javascript error", npe);
            }
        }
    }

    /**
     * 动态拼接文章生成长图的 js 逻辑
     */
    private static void loadShareScript(Context context, ScriptLoadCallback callback) {
        // The asset is read off the main thread, and an empty or missing script gives null; the
        // continuation on the UI executor calls back only with a non-empty result.
        Task.callInBackground(() -> {
            String script = readAsset(context, "column_share_image.js");
            return TextUtils.isEmpty(script) ? null : "javascript:" + script;
        }).continueWith(t -> {
            if (t.isCompleted() && !TextUtils.isEmpty(t.getResult()) && callback != null) {
                callback.onResult(t.getResult());
            }
            return null;
        }, TaskExecutors2.uiExecutor());
    }

    private static String readAsset(Context context, String filename) {
        InputStream input = null;
        try {
            input = context.getResources().getAssets().open(filename);
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8
            // from only the bytes read; a zero size, a zero count or any exception yields null.
            int size = input.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                int count = input.read(buffer);
                if (count > 0) {
                    return new String(buffer, 0, count, Charset.forName("UTF-8"));
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        } finally {
            IoUtils.closeQuietly(input);
        }
        return null;
    }
}
