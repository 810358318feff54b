/*
 * Ties one WebView and its host activity to a JavaScriptInvocation bridge, an optional JS callback
 * extension, named objects called by reflection, and a share handler. WebProxyBuilder assembles
 * it: it merges handler classes from WebBridgeRegistry. Only when the URI's host matches the
 * user-agent host pattern does it attach the extension, expose a JavaScriptBridgeUniversal under
 * the bridge name, and install clients that inject the support script. The activity forwards
 * lifecycle and result callbacks here, and most of them are skipped once isInvalid reports no
 * WebView, no activity, or a finishing activity. Native code reaches the page through callJs and
 * evaluateJs, which build a javascript: string and run it on the WebView's thread.
 */
package com.bilibili.lib.ui.webview2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.player.DefaultUserAgent;
import app.player.HandlerFactory;
import app.player.Pair2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.danmaku.android.log.BLog;

/**
 * WebView的代理
 *
 * <p>包含所有WebView相关的生命周期维护以及方法回调
 */
public class WebProxy {

    /**
     * Read by build only when loadDefaultHandlers is true.
     */
    private static WebClientRegistry defaultBridges;

    private final JavaScriptInvocation bridge;
    /**
     * Objects addressed by name from invokeObjectMethod; a second addJsObject with the same name
     * replaces the first.
     */
    private final Map<String, Object> jsObjects = new HashMap<>();
    private AppCompatActivity host;
    /**
     * Cleared by onDestroy, which makes isInvalid true from then on.
     */
    private WebView webView;
    /**
     * Only ever set to an object that is a JsCallbackListener; other WebLifecycle values leave it
     * unchanged.
     */
    private JsCallbackListener extension;
    private WebViewProxy shareHandler;

    private WebProxy(AppCompatActivity activity, WebView webView) {
        this.host = activity;
        this.webView = webView;
        // attachProxy runs before any handler is registered on the bridge.
        bridge = new JavaScriptInvocation();
        bridge.attachProxy(this);
    }

    public WebProxy setExtension(WebLifecycle ext) {
        if (ext instanceof JsCallbackListener) {
            extension = (JsCallbackListener) ext;
        }
        return this;
    }

    public WebProxy addJsObject(String name, Object obj) {
        jsObjects.put(name, obj);
        return this;
    }

    public WebProxy setShareHandler(WebViewProxy handler) {
        shareHandler = handler;
        return this;
    }

    //<editor-fold desc="Activity/Fragment生命周期">

    public void onResume() {
        // Each lifecycle method calls the extension first and then the bridge. Here both receive
        // onCreate; onStart and onRestart below likewise forward as onResume and onStart.
        if (isInvalid()) {
            return;
        }
        if (extension != null) {
            extension.onCreate();
        }

        bridge.onCreate();
    }

    public void onPause() {
        if (isInvalid()) {
            return;
        }
        if (extension != null) {
            extension.onPause();
        }

        bridge.onPause();
    }

    public void onStop() {
        if (isInvalid()) {
            return;
        }
        if (extension != null){
            extension.onStop();
        }

        bridge.onStop();
    }

    public void onStart() {
        if (isInvalid()) {
            return;
        }
        if (extension != null){
            extension.onResume();
        }

        bridge.onResume();
    }

    public void onRestart() {
        if (isInvalid()) {
            return;
        }

        if (extension != null){
            extension.onStart();
        }

        bridge.onStart();
    }

    public void onDestroy() {
        // Unlike the other lifecycle methods, this runs even when the proxy is already invalid,
        // and the extension and bridge are told before the WebView goes away.
        if (extension != null) {
            extension.onDestroy();
        }

        bridge.onDestroy();
        shareHandler.release();
        if (webView != null) {
            // The WebView is detached from its parent and has its child views removed before
            // destroy is called.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        host = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInvalid()) {
            return false;
        }

        // The non-short-circuit | makes the bridge see the result even after the extension has
        // handled it; the method returns true if either one handled it.
        return (extension != null && extension.onActivityResult(requestCode, resultCode, data))
                |
                bridge.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onBackPressed() {
        if (isInvalid()) {
            return false;
        }

        // As in onActivityResult, | lets the bridge's handleBackPressed run even when the
        // extension returns true.
        return (extension != null && extension.handleBackPressed())
                | bridge.handleBackPressed();
    }

    public void reportError(String biliJsBridge) {
        if (isInvalid()) {
            return;
        }

        // The bridge is notified through onRestart before the extension's error callback receives
        // the bridge name.
        bridge.onRestart();

        if(extension != null) extension.error(biliJsBridge);
    }

    public void reportSuccess(String biliJsBridge) {
        if (isInvalid()) {
            return;
        }

        // onDestroyView on the bridge precedes the extension's success callback.
        bridge.onDestroyView();
        if(extension != null) extension.success(biliJsBridge);
    }
    //</editor-fold>

    /**
     * 判断当前代理是否已失效（无WebView或宿主Activity）
     */
    public boolean isInvalid() {
        return webView == null || host == null || host.isFinishing();
    }

    @Nullable
    public WebProxyContext createContext() {
        // Returns null once invalid, so callers must check the result; the context holds the same
        // references as this proxy.
        return isInvalid() ? null : new WebProxyContext(host, webView, shareHandler);
    }

    public void runOnUi(@NonNull Runnable runnable) {
        if (!isInvalid()) {
            // Dropped silently when the proxy is invalid.
            host.runOnUiThread(runnable);
        }
    }

    //<editor-fold desc="JS Bridging">
    public void registerHandler(final String method,
            Class<? extends WebLifecycle.WebLifecycleBase> cls) {
        bridge.registerHandler(method, cls);
    }

    void removeHandler(String handlerName) {
        bridge.loadHandlers(handlerName);
    }

    List<String> getHandlerNames() {
        return bridge.listJsMethods();
    }

    JSONObject invokeNative(String method, JSONObject arg) throws WebError {
        return bridge.invoke(method, arg);
    }

    @SuppressWarnings({"unchecked"})
    void invokeMethod(String name, String param) {
        // Copied to a local so the null check and the reflective calls see the same listener.
        final JsCallbackListener ext = extension;
        if (ext != null) {
            try {
                Method method;
                // An empty or null param selects a public no-argument method, otherwise a public
                // method taking one String. Lookup and invocation failures, such as no public
                // method of that name and shape, are logged as warnings and not rethrown.
                if (TextUtils.isEmpty(param)) {
                    method = ext.getClass().getMethod(name);
                    if (method != null) {
                        method.invoke(ext);
                    }
                } else {
                    method = ext.getClass().getMethod(name, String.class);
                    if (method != null) {
                        method.invoke(ext, param);
                    }
                }
            } catch (Exception e) {
                BLog.w("WebProxy", e);
            }
        }
    }

    /**
     * Same reflective dispatch as invokeMethod, but on the object registered under objectName; an
     * unknown name does nothing.
     */
    void invokeObjectMethod(String objectName, String name, String param) {
        Object object = jsObjects.get(objectName);
        if (object != null) {
            try {
                Method method;
                if (TextUtils.isEmpty(param)) {
                    method = object.getClass().getMethod(name);
                    if (method != null) {
                        method.invoke(object);
                    }
                } else {
                    method = object.getClass().getMethod(name, String.class);
                    if (method != null) {
                        method.invoke(object, param);
                    }
                }
            } catch (Exception e) {
                BLog.w("WebProxy", e);
            }
        }
    }

    /**
     * Builds a call like name('a',{...}) wrapped in try/catch, which reports success or error
     * through window.<biliJsBridge> with the function name. Validity is checked before posting and
     * again inside the runnable, since the proxy may be destroyed in between.
     */
    public void callJs(final String biliJsBridge, final String name, final Object... args) {
        if (!isInvalid()) {

            webView.post(() -> {
                if (!isInvalid()) {
                    StringBuilder js = new StringBuilder();
                    js.append("javascript:")
                            .append("try{")
                            .append(name).append('(');

                    // Null arguments are skipped entirely. JSONObject and JSONArray go in as JSON
                    // literals, and everything else as an escaped single-quoted string; for
                    // example, args ("x", null, {"k":1}) give ('x',{"k":1}).
                    for (Object arg : args) {
                        if (arg != null) {
                            if (arg instanceof JSONObject || arg instanceof JSONArray) {
                                js.append(JSON.toJSONString(arg));
                            } else {
                                js.append('\'').append(escapeJsString(arg.toString())).append('\'');
                            }
                            js.append(',');
                        }
                    }

                    // 去掉最后一个参数后的逗号
                    if (js.charAt(js.length() - 1) == ',') {
                        // With no arguments the last character is '(', so nothing is removed.
                        js.deleteCharAt(js.length() - 1);
                    }
                    js.append(");")
                            .append("window.").append(biliJsBridge).append(".success('").append(name).append("');")
                            .append("}catch(error){")
                            .append("console.error('").append(biliJsBridge).append(":'+error.message);")
                            .append("window.").append(biliJsBridge).append(".error('").append(name).append("');")
                            .append("}");
                    js.toString();
                    // evaluate posts to the WebView again, so the script runs one message after
                    // this runnable.
                    evaluate(webView, js.toString());
                }
            });
        }
    }

    // 直接执行外部传入的javascript脚本
    public void evaluateJs(final String js) {
        // Unlike callJs, this skips the isInvalid check and only needs a WebView; the script is
        // passed unchanged, and evaluate adds the javascript: prefix if it is missing.
        if (webView != null) {
            evaluate(webView, js);
        }
    }

    /**
     * 执行 biliapp 代码片段
     */
    @Deprecated
    public static void jsonCallback2(final WebView webView, final Object... args) {
        if (webView == null) {
            BLog.w("jsonCallback() null webview!");
            return;
        }

        // Defers to a runnable posted through HandlerFactory, which calls jsonCallbackNamed with
        // window._biliapp.callback as the function.
        HandlerFactory.post(0, new Runnable() {
            @Override
            public void run() {
                jsonCallbackNamed(webView, "window._biliapp.callback", args);
            }
        });
    }

    @Deprecated
    public static void jsonCallbackNamed(final WebView webView, final String name,
            final Object... args) {
        // Same script shape as callJs, but it reports through window.biliapp, and only JSONObject
        // is written as a JSON literal. No argument may be null, since every other value is
        // converted with toString.
        StringBuilder js = new StringBuilder();
        js.append("javascript:")
                .append("try{")
                .append(name).append('(');

        Object arg;
        for (Object obj : args) {
            arg = obj;
            if (arg instanceof JSONObject) {
                js.append(((JSONObject) arg).toJSONString());
            } else {
                js.append('\'').append(escapeJsString(arg.toString())).append('\'');
            }
            js.append(',');
        }

        // 去掉最后一个参数后的逗号
        if (js.charAt(js.length() - 1) == ',') {
            js.deleteCharAt(js.length() - 1);
        }
        js.append(");")
                .append("window.biliapp.success('").append(name).append("');")
                .append("}catch(error){")
                .append("console.error('biliapp:'+error.message);")
                .append("window.biliapp.error('").append(name).append("');")
                .append("}");
        evaluate(webView, js.toString());
    }

    /**
     * Escapes backslash, both quote kinds, CR, LF, %, U+2028, U+2029 and other control characters
     * below 0x20, so the text stays one single-quoted JS string literal. For example, a'b followed
     * by a newline becomes a\'b\n with a literal backslash-n.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '%':
                    sb.append("\\x25");
                    break;
                case 0x2028:
                    sb.append("\\u2028");
                    break;
                case 0x2029:
                    sb.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Always posted to the WebView. The javascript: prefix is added when missing, then
     * evaluateJavascript is used on API 19 and later; below that, or if it throws, loadUrl runs
     * instead and a NullPointerException from it is logged.
     */
    private static void evaluate(WebView webView, String js) {
        webView.post(() -> {

            String fullUrl = js;
            if (!fullUrl.startsWith("javascript")) {
                fullUrl = "javascript:" + fullUrl;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascript(fullUrl, null);
                    return;
                } catch (Exception e) {
                    BLog.w("WebProxy", "evaluateJavascript error", e);
                }
            }

            try{
                webView.loadUrl(fullUrl);
            } catch (NullPointerException e){
                BLog.w("WebProxy", "loadUrl() to run Javascript error", e);
            }
        });
    }

    public static void enableThirdPartyCookies(WebView webView) {
        // setAcceptThirdPartyCookies exists from API 21; older versions are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }
    //</editor-fold>

    public static boolean isTrustedHost(Uri uri) {
        String host = uri.getHost();
        // Requires a non-empty host that contains a match for DefaultUserAgent.HOST_PATTERN
        // anywhere, because find is used rather than matches; a URI without a host gives false.
        return !TextUtils.isEmpty(host) && DefaultUserAgent.HOST_PATTERN.matcher(host).find();
    }

    /**
     * 宿主Activity、WebView与分享处理的上下文
     */
    public static class WebProxyContext {

        private final AppCompatActivity activity;
        private final WebView webView;
        private final WebViewProxy shareHost;

        public WebProxyContext(AppCompatActivity activity, WebView webView, WebViewProxy shareHost) {
            this.activity = activity;
            this.webView = webView;
            this.shareHost = shareHost;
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
        public WebViewProxy getShareHandler() {
            return shareHost;
        }
    }

    public static class WebProxyBuilder {

        private Uri uri;
        private WebViewProxy shareHost;
        private AppCompatActivity activity;
        private WebView webView;
        /**
         * Starts as the shared immutable empty list; ensureObjectList swaps in an ArrayList before
         * the first add.
         */
        private List<Pair2<Object, String>> injectedObjects = Collections.emptyList();
        /**
         * Name under which the JavaScriptBridgeUniversal is added to the WebView.
         */
        private String bridgeName = "biliInject";
        private String injectUrl;
        private JsCallbackListener extension;
        private boolean loadDefaultHandlers = false;
        private boolean injectScript = true;

        /**
         * Maps a method name to a set of handler classes, so adding the same class twice for one
         * method registers it once.
         */
        private final Map<String, Set<Class<? extends WebLifecycle.WebLifecycleBase>>> handlers = new HashMap<>();
        /**
         * Load progress, in percent, at which the support script is injected by the chrome client
         * set in build.
         */
        private int progressThreshold = 20;

        public WebProxyBuilder(@Nullable AppCompatActivity activity, @NonNull WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        @Deprecated
        public WebProxyBuilder setExtension(@NonNull WebLifecycle extension) {
            if (extension instanceof JsCallbackListener) {
                this.extension = (JsCallbackListener) extension;
            }
            return this;
        }

        @Deprecated
        public WebProxyBuilder addBridgeArg(Object object, String name) {
            ensureObjectList();
            this.injectedObjects.add(new Pair2<>(object, name));
            return this;
        }

        public WebProxyBuilder addHandler(String method, Class<? extends WebLifecycle.WebLifecycleBase> cls) {
            Set<Class<? extends WebLifecycle.WebLifecycleBase>> sets = handlers.get(method);
            if (null == sets) {
                sets = new HashSet<>();
                handlers.put(method, sets);
            }
            sets.add(cls);
            return this;
        }

        public WebProxyBuilder setUri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        public WebProxyBuilder setShareHandler(@NonNull WebViewProxy shareHandler) {
            this.shareHost = shareHandler;
            return this;
        }

        /**
         * The steps run in order. Registry handlers are merged first, then the proxy is made and
         * injected objects are added. The bridge is wired only for a matching host, a share
         * handler is created if none was given, and handler classes are registered last.
         */
        public WebProxy build() {
            // 额外注册进入的handler
            Map<String, Class<? extends WebLifecycle.WebLifecycleBase>> registryHandlers = WebBridgeRegistry.getInstance().getHandlers();
            if (registryHandlers != null) {
                for (String handlerName : registryHandlers.keySet()) {
                    // A registry entry is skipped when the builder already has that method, so the
                    // builder's classes take precedence; for example, a builder entry for foo
                    // hides the registry's class for foo.
                    if (handlerName != null && !handlers.containsKey(handlerName)) {
                        addHandler(handlerName, registryHandlers.get(handlerName));
                    }
                }
            }

            final WebProxy biliJsBridge = new WebProxy(activity, webView);
            for (Pair2<Object, String> object : injectedObjects) {
                // Pair2 holds the object first and the name second, so the order swaps here.
                biliJsBridge.addJsObject(object.second, object.first);
            }

            // 仅对可信域名注入 JS bridge
            if(uri != null && isTrustedHost(uri)){
                // A builder-supplied extension is kept; otherwise the registry's factory is asked,
                // which with the default registry yields null.
                if (extension == null) {
                    extension = WebBridgeRegistry.getInstance().getExtension();
                }

                if (extension != null)  {
                    extension.attachProxy(biliJsBridge);
                    biliJsBridge.setExtension(extension);
                }

                final JavaScriptBridgeUniversal javaScriptInterface = new JavaScriptBridgeUniversal(bridgeName);
                javaScriptInterface.attachProxy(biliJsBridge);

                // Any earlier interface under the same name is removed first, so building again
                // for the same WebView leaves one bridge object.
                webView.removeJavascriptInterface(bridgeName);
                webView.addJavascriptInterface(javaScriptInterface, bridgeName);

                if (injectScript) {
                    if (injectUrl == null) {
                        injectUrl = "https://s1.hdslb.com/bfs/static/activity/misc/app/biliapp-inject-bridging.js";
                    }

                    // Injects the support script once progress reaches the threshold, and re-arms
                    // when progress drops below it so a new load can inject again. With threshold
                    // 20, progress 10, 30, 80 injects once at 30, and a later 5 then 25 injects
                    // again.
                    webView.setWebChromeClient(new BaseWebView.WebChromeClientWrapper() {
                        private final WebProxy webProxy = biliJsBridge;
                        private final int threshold = progressThreshold;
                        private boolean injected = false;

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            if (newProgress < threshold) {
                                if (injected) {
                                    injected = false;
                                }
                            } else if (!injected) {
                                injected = true;
                                javaScriptInterface.injectSupportJS(injectUrl);
                            }

                            super.onProgressChanged(view, newProgress);
                        }
                    });
                    webView.setWebViewClient(new BaseWebView.WebViewClientWrapper() {
                        private final WebProxy webProxy = biliJsBridge;

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Each finished page also calls checkAndInjectSupportJS with the same
                            // script location.
                            javaScriptInterface.checkAndInjectSupportJS(injectUrl);
                            super.onPageFinished(view, url);
                        }
                    });
                }
            }

            // Without a supplied handler, a WebViewProxy is made for the activity, which asks
            // WebBridgeRegistry for its host handler.
            if (shareHost == null) {
                shareHost = new WebViewProxy(activity);
            }
            biliJsBridge.setShareHandler(shareHost);

            //处理注册的handlers
            for (Map.Entry<String, Set<Class<? extends WebLifecycle.WebLifecycleBase>>> entry :
                    handlers.entrySet()) {

                String method = entry.getKey();
                for (Class<? extends WebLifecycle.WebLifecycleBase> cls : entry.getValue()) {
                    biliJsBridge.registerHandler(method, cls);
                }
                biliJsBridge.removeHandler(method);
            }

            // Default handlers are added after the builder's and registry's ones.
            if (loadDefaultHandlers && defaultBridges != null) {
                // Add default handlers
                final Map<String, Set<Class<? extends WebLifecycle.WebLifecycleBase>>>
                        clientClasses = defaultBridges.getClientClasses();
                for (Map.Entry<String, Set<Class<? extends WebLifecycle.WebLifecycleBase>>>
                        entry : clientClasses.entrySet()) {
                    String method = entry.getKey();
                    Set<Class<? extends WebLifecycle.WebLifecycleBase>> cs = entry.getValue();
                    for (Class<? extends WebLifecycle.WebLifecycleBase> c : cs) {
                        biliJsBridge.registerHandler(method, c);
                    }
                }
            }

            return biliJsBridge;
        }

        private void ensureObjectList() {
            // Only an empty list is replaced, so an ArrayList that already has items is kept
            // across calls.
            if (injectedObjects.isEmpty()) {
                injectedObjects = new ArrayList<>();
            }
        }
    }
}
