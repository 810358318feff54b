/*
 * Ties a web view to its hosting activity and forwards lifecycle, back-press and activity-result
 * events to a script bridge object while both are alive. The Builder registers that bridge as the
 * page's JavaScript interface only for an allowed host, and always attaches a share controller.
 * Native code answers the page through callJsFunction. It wraps the call in try/catch and reports
 * success or failure to the object registered under the interface name used in build. onDestroy
 * clears the view and activity, after which every guarded call does nothing.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.hybrid.WebViewWrapper;

import tv.danmaku.android.log.BLog;

public final class JsBridge2 {
    private android.support.v7.app.AppCompatActivity activity;
    private WebViewWrapper webView;
    private JavaScriptBridge2 callback;
    private ShareController resolver;

    private JsBridge2(android.support.v7.app.AppCompatActivity activity, WebViewWrapper webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public JsBridge2 setActivity(android.support.v7.app.AppCompatActivity activity) {
        this.activity = activity;
        resolver.setActivity(activity);
        return this;
    }

    public JsBridge2 setCallback(JavaScriptBridge2 callback) {
        this.callback = callback;
        return this;
    }

    public JsBridge2 setResolver(ShareController processor) {
        resolver = processor;
        return this;
    }

    public void reset() {
        // Each lifecycle forwarder runs only while isInvalid is false and a callback exists.
        // callback stays null when the builder saw no allowed host, so those pages get no
        // forwarding.
        if (!isInvalid() && callback != null) {
            callback.reset();
        }
    }

    public void onStart() {
        if (!isInvalid() && callback != null) {
            callback.onStart();
        }
    }

    public void onResume() {
        if (!isInvalid() && callback != null) {
            callback.onResume();
        }
    }

    public void onPause() {
        if (!isInvalid() && callback != null) {
            callback.onPause();
        }
    }

    public void onStop() {
        if (!isInvalid() && callback != null) {
            callback.onStop();
        }
    }

    public void onDestroy() {
        // Unlike the other forwarders, this one ignores isInvalid, so the callback is told about
        // destruction even when the activity is already finishing.
        if (callback != null) {
            callback.onDestroy();
        }
        resolver.release();
        // Clearing both references makes isInvalid return true from now on, so later lifecycle
        // calls, createContext and runOnUi do nothing.
        webView = null;
        activity = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return !isInvalid() && callback != null && callback.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onBackPressed() {
        return !isInvalid() && callback != null && callback.onBackPressed3();
    }

    public boolean isInvalid() {
        return webView == null || activity == null || activity.isFinishing();
    }

    @Nullable
    public BridgeContext createContext() {
        // Returns a snapshot of the current references; the context keeps them even after
        // onDestroy clears this bridge's fields.
        return isInvalid() ? null : new BridgeContext(activity, webView, resolver);
    }

    public void runOnUi(@NonNull final Runnable runnable) {
        if (!isInvalid()) {
            activity.runOnUiThread(runnable);
        }
    }

    // 构造JsonCallback模板
    public static void sendJsCallback(final WebViewWrapper webView, final Object... args) {
        // A null view is logged and the callback discarded; otherwise the arguments go to
        // callJsFunction, aimed at the page's fixed callback function.
        if (webView == null) {
            BLog.w("jsonCallback() null webview!");
            return;
        }
        HandlerFactory.post(0, new Runnable() {
            @Override
            public void run() {
                callJsFunction(webView, "window._biliapp.callback", args);
            }
        });
    }

    public static void callJsFunction(final WebViewWrapper webView, String function, final Object... args) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:")
                .append("try{")
                .append(function).append('(');
        // Backslashes must be doubled before quotes are escaped; in the other order the backslash
        // added before each quote would itself be doubled, and the quote would end the literal.
        for (Object arg : args) {
            if (arg instanceof JSONObject) {
                builder.append(((JSONObject) arg).toJSONString());
            } else {
                // escape the value so it stays inside the quoted JS string literal
                String value = arg.toString().replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                builder.append('\'').append(value).append('\'');
            }
            builder.append(',');
        }
        // Each argument was followed by a comma, so the last one is removed. With function f and
        // the args "a" and a JSON object {"x":1}, the call reads f('a',{"x":1}); with no args it
        // stays f();
        if (args.length > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(");")
                .append("window.biliapp.success('").append(function).append("');")
                .append("}catch(error){")
                .append("console.error('biliapp:'+error.message);")
                .append("window.biliapp.error('").append(function).append("');}");
        evaluateJavascript(webView, builder.toString());
    }

    private static void evaluateJavascript(WebViewWrapper webView, final String script) {
        webView.post(() -> {
            String js = script;
            // Scripts built by callJsFunction already carry the prefix, so it is added only to
            // bare scripts.
            if (!js.startsWith("javascript")) {
                js = "javascript:" + js;
            }
            // From KitKat on, the script runs through evaluateJavascriptWithCallback; if that
            // throws, control falls through to loadUrl, which older versions use directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascriptWithCallback(js, null);
                    return;
                } catch (Exception e) {
                    BLog.w("WebProxy", "evaluateJavascript error", e);
                }
            }
            try {
                webView.loadUrl(js);
            } catch (NullPointerException e) {
                BLog.w("WebProxy", "loadUrl() to run Javascript error", e);
            }
        });
    }

    static boolean isAllowedHost(Uri uri) {
        String host = uri.getHost();
        // An empty or missing host is refused; find accepts a match anywhere in the host rather
        // than requiring the whole host to match.
        return !TextUtils.isEmpty(host) && DefaultUserAgent.hostPattern.matcher(host).find();
    }

    public static class Builder {
        private android.support.v7.app.AppCompatActivity activity;
        private WebViewWrapper webView;
        private JavaScriptBridge2 bridge;
        private ShareController resolver;
        private Uri uri;

        public Builder(@Nullable android.support.v7.app.AppCompatActivity activity, @NonNull WebViewWrapper webView) {
            this.activity = activity;
            this.webView = webView;
        }

        public Builder setBridge(@NonNull JavaScriptBridge2 bridge) {
            this.bridge = bridge;
            return this;
        }

        public Builder setUri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setResolver(@NonNull ShareController resolver) {
            this.resolver = resolver;
            return this;
        }

        public JsBridge2 build() {
            JsBridge2 jsBridge2 = new JsBridge2(activity, webView);
            // The JavaScript bridge is created and wired both ways only for an allowed host;
            // otherwise the built instance has no callback.
            if (uri != null && isAllowedHost(uri)) {
                if (bridge == null) {
                    bridge = new JavaScriptBridge2();
                }
                bridge.setHost(jsBridge2);
                jsBridge2.setCallback(bridge);
                // Clears any object already registered under that name before adding this one.
                webView.removeJavascriptInterface("biliapp");
                webView.addJavascriptInterface(bridge, "biliapp");
            }
            if (resolver == null) {
                // A default controller is made from the builder's activity, so every built bridge
                // has a resolver for setActivity, onDestroy and createContext.
                resolver = new ShareController(activity);
            }
            jsBridge2.setResolver(resolver);
            return jsBridge2;
        }
    }

    public static class BridgeContext {
        private final android.support.v7.app.AppCompatActivity activity;
        private final WebViewWrapper webView;
        private final ShareController resolver;

        public BridgeContext(android.support.v7.app.AppCompatActivity activity, WebViewWrapper webView, ShareController resolver) {
            this.activity = activity;
            this.webView = webView;
            this.resolver = resolver;
        }

        @NonNull
        public android.support.v7.app.AppCompatActivity getActivity() {
            return activity;
        }

        @NonNull
        public WebViewWrapper getWebView() {
            return webView;
        }

        @NonNull
        public ShareController getResolver() {
            return resolver;
        }
    }
}
