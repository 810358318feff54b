/*
 * Ties a WebView, its activity, a JavaScript bridge and a ShareController together and forwards
 * lifecycle calls. ProxyBuilder exposes the bridge to page scripts as "biliapp" only when the
 * initial URI's host is trusted, and always supplies a ShareController. Once destroy clears the
 * web view and activity, isReleased turns true and lifecycle forwarding, context creation and UI
 * posts stop. The static helpers wrap a JavaScript call in try/catch and run it on the web view,
 * reporting the called name to window.biliapp.success or error.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.android.log.BLog;

public final class WebProxy {

    public static class ProxyBuilder {
        private AppCompatActivity activity;
        @NonNull
        private WebView webView;

        private JavaScriptBridge bridge;
        private ShareController shareController;
        private Uri initialUri;

        public ProxyBuilder(@Nullable AppCompatActivity activity, @NonNull WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        public ProxyBuilder setBridge(@NonNull JavaScriptBridge bridge) {
            this.bridge = bridge;
            return this;
        }

        public ProxyBuilder setInitialUri(@NonNull Uri uri) {
            this.initialUri = uri;
            return this;
        }

        public ProxyBuilder setShareController(@NonNull ShareController controller) {
            this.shareController = controller;
            return this;
        }

        public WebProxy build() {
            WebProxy proxy = new WebProxy(activity, webView);
            // Without an initial URI, or with an untrusted host, no bridge is attached. The
            // proxy's bridge stays null, and every bridge call on it is skipped.
            if (initialUri != null && isTrustedHost(initialUri)) {
                if (bridge == null) {
                    bridge = new JavaScriptBridge();
                }
                bridge.attach(proxy);
                proxy.setBridge(bridge);

                webView.removeJavascriptInterface("biliapp");
                webView.addJavascriptInterface(bridge, "biliapp");
            }

            if (shareController == null) {
                shareController = new ShareController(activity);
            }
            proxy.setShareController(shareController);

            return proxy;
        }
    }

    /**
     * Bundle of activity, web view and share controller made by obtainContext. It keeps these
     * references even after the proxy is destroyed.
     */
    public static class BridgeContext {
        @NonNull
        private final AppCompatActivity activity;

        @NonNull
        private final WebView webView;

        @NonNull
        private final ShareController shareController;

        public BridgeContext(@NonNull AppCompatActivity activity, @NonNull WebView webView, @NonNull ShareController bridge) {
            this.activity = activity;
            this.webView = webView;
            this.shareController = bridge;
        }

        @NonNull
        public AppCompatActivity getActivity() {
            return activity;
        }

        @NonNull
        public WebView getWebView() {
            return webView;
        }

        @NonNull
        public ShareController getShareController() {
            return shareController;
        }
    }

    private AppCompatActivity activity;
    private WebView webView;
    private JavaScriptBridge bridge;
    private ShareController shareController;

    private WebProxy(AppCompatActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public WebProxy setActivity(AppCompatActivity activity) {
        // Needs the share controller, so it works only on a built proxy. The controller is
        // repointed to the same activity.
        this.activity = activity;
        this.shareController.setActivity(activity);
        return this;
    }

    public WebProxy setBridge(JavaScriptBridge bridge) {
        this.bridge = bridge;
        return this;
    }

    public WebProxy setShareController(ShareController controller) {
        this.shareController = controller;
        return this;
    }

    public void onStart() {
        if (!isReleased() && bridge != null) {
            bridge.reset();
        }
    }

    public void onResume() {
        if (!isReleased() && bridge != null) {
            bridge.onStart();
        }
    }

    public void onPause() {
        if (!isReleased() && bridge != null) {
            bridge.onStop();
        }
    }

    public void onStop() {
        if (!isReleased() && bridge != null) {
            bridge.onResume();
        }
    }

    public void onDestroy() {
        if (!isReleased() && bridge != null) {
            bridge.onPause();
        }
    }

    public void destroy() {
        // The bridge is told first, then sharing is released, then the references are cleared,
        // which makes isReleased true for every later call.
        if (bridge != null) {
            bridge.onDestroy();
        }

        shareController.release();
        webView = null;
        activity = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return !isReleased() && bridge != null && bridge.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onBackPressed() {
        return !isReleased() && bridge != null && bridge.onBackPressed();
    }

    public boolean isReleased() {
        // A finishing activity also counts as released, so work stops as soon as finish() has been
        // called.
        return webView == null || activity == null || activity.isFinishing();
    }

    @Nullable
    public BridgeContext obtainContext() {
        // Returns null once released, and callers must handle that.
        return isReleased() ? null : new BridgeContext(activity, webView, shareController);
    }

    public void runOnUiThread(@NonNull Runnable job) {
        if (!isReleased()) {
            activity.runOnUiThread(job);
        }
    }

    public static void callJsonCallback(final WebView webView, final Object... args) {
        if (webView == null) {
            BLog.w("jsonCallback() null webview!");
            return;
        }

        // Posted through HandlerFactory with id 0 and then again to the web view, so the call
        // always runs asynchronously.
        HandlerFactory.post(0, new Runnable() {
            @Override
            public void run() {
                callJs(webView, "window._biliapp.callback", args);
            }
        });
    }

    public static void callJs(final WebView webView, final String callbackName, final Object... args) {
        StringBuilder callBuilder = new StringBuilder();
        callBuilder.append("javascript:")
                .append("try{")
                .append(callbackName)
                .append('(');
        // JSONObject args go in as JSON literals. Any other arg goes in as its toString in single
        // quotes, with backslashes and quotes escaped. For callJs(w, "f", "a'b", {"x":1}) the
        // script starts javascript:try{f('a\'b',{"x":1});window.biliapp.success('f');}.
        for (Object arg : args) {
            if (arg instanceof JSONObject) {
                callBuilder.append(((JSONObject) arg).toJSONString());
            } else {
                // escape so the value stays inside the quoted JS string
                callBuilder
                        .append('\'')
                        .append(arg.toString().replace("\\", "\\\\").replace("'", "\\'"))
                        .append('\'');
            }
            callBuilder.append(',');
        }
        // Drops the comma after the last argument.
        callBuilder.deleteCharAt(callBuilder.length() - 1);
        callBuilder.append(");")
                .append("window.biliapp.success('").append(callbackName).append("');")
                .append("}catch(error){")
                .append("console.error('biliapp:'+error.message);")
                .append("window.biliapp.error('").append(callbackName).append("');")
                .append("}");

        evaluateScript(webView, callBuilder.toString());
    }

    private static void evaluateScript(final WebView webView, final String script) {
        // Runs on the web view's thread through post. A script not starting with "javascript" gets
        // the "javascript:" prefix.
        webView.post(() -> {

            String s = script;
            if (!script.startsWith("javascript")) {
                s = "javascript:" + script;
            }

            // From KitKat on, evaluateJavascript runs with no result callback. If it throws, the
            // same script falls through to loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascript(s, null);
                    return;
                } catch (Exception e) {
                    BLog.w("WebProxy", "evaluateJavascript error", e);
                }
            }

            try {
                webView.loadUrl(s);
            } catch (NullPointerException e) {
                BLog.w("WebProxy", "loadUrl() to run Javascript error", e);
            }
        });
    }

    static boolean isTrustedHost(Uri uri) {
        String uriHost = uri.getHost();
        // An empty or missing host is never trusted.
        if (TextUtils.isEmpty(uriHost)) {
            return false;
        }
        Pattern p = DefaultUserAgent.hostPattern;
        Matcher m = p.matcher(uriHost);
        // find() accepts a match anywhere in the host, so how strict the check is depends on
        // anchors in DefaultUserAgent.hostPattern.
        return m.find();
    }
}
