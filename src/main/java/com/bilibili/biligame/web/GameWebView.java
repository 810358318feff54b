/*
 * Hosts game-center web pages in a hybrid web view, wiring up a WebProxy JavaScript bridge, a web
 * view client and a chrome client that pass page events on to listeners set by the host. openUrl
 * runs the setup in a fixed order: proxy, web view client, chrome client, then loadUrl, which adds
 * the status bar height to the URL. Each setup method builds its object on the first call and
 * reuses it after that, and destroy clears these objects. Listeners are read when each event
 * fires, so they can be set or swapped after setup. With no listener set, callbacks do nothing and
 * URL handling reports false.
 */
package com.bilibili.biligame.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.player.DefaultUserAgent;
import app.player.ErrorReporter2;
import app.player.FreeDataController;
import app.player.StatusBarUtils;

import com.bilibili.app.comm.hybrid.HybridWebView;
import com.bilibili.lib.ui.webview2.BaseImgChooserChromeClient;
import com.bilibili.lib.ui.webview2.BaseWebViewClient;
import com.bilibili.lib.ui.webview2.WebJsHelper;
import com.bilibili.lib.ui.webview2.WebProxy;
import com.bilibili.preload.PreloadCallback;

public class GameWebView extends HybridWebView implements PreloadCallback {
    private WebProxy webProxy;
    private ClientListener clientListener;
    private ChromeListener chromeListener;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    /**
     * Set only when the constructing context is an AppCompatActivity, otherwise null; it decides
     * whether a JS bridge extension is supplied and is passed to the free-data scene check.
     */
    private AppCompatActivity activity;
    /**
     * Set by startPreload and setPreload.
     */
    private boolean preload = false;

    public GameWebView(Context context) {
        super(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    public WebProxy getWebProxy() {
        return webProxy;
    }

    @Override
    public void loadUrl(String url) {
        // Stays 0 below KitKat, so the page still receives the parameter, just with zero.
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
        }
        // The page lays itself out below the status bar using this value
        String uri = Uri.parse(url).buildUpon().appendQueryParameter("statusBarHeight", String.valueOf(statusBarHeight)).build().toString();
        // A NullPointerException from the underlying load is reported and swallowed, so the page
        // just does not load.
        try {
            super.loadUrl(uri);
        } catch (NullPointerException e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * The clients are attached before loadUrl so that callbacks are in place for this load's first
     * page events.
     */
    public void openUrl(String url) {
        initProxy(url);
        setupWebViewClient();
        setupChromeClient();
        loadUrl(url);
    }

    /**
     * Only the first call's uri is used; later calls keep the existing proxy even if the URI
     * differs.
     */
    public void initProxy(String uri) {
        if (webProxy == null) {
            // The extension is the JS bridge created by a GameCenterWebActivity host, or null for
            // any other context; "ui" and "game" handlers are registered either way.
            webProxy = new WebProxy.WebProxyBuilder(null, this)
                    .setUri(Uri.parse(uri))
                    .setExtension((activity != null && (activity instanceof GameCenterWebActivity)) ? ((GameCenterWebActivity)activity).createJsBridge() : null)
                    .addHandler("ui", WebJsHelper.JsNavigationMethod.class)
                    .build();
            webProxy.registerHandler("game",BiliGameJsBridge.class);
        }
    }

    public void setupChromeClient() {
        if (webChromeClient == null) {
            webChromeClient = new BaseImgChooserChromeClient() {
                @Override
                protected boolean onShowFileChooser(Intent intent) {
                    // True only when a listener exists and reports that it handled the chooser
                    // intent.
                    return chromeListener != null && chromeListener.onShowFileChooser2(intent) || false;
                }

                @NonNull
                @Override
                protected Context getContext() {
                    // The context comes entirely from the listener, so it is null until one is
                    // set.
                    return chromeListener != null ? chromeListener.getContext2() : null;
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (chromeListener != null) {
                        chromeListener.onReceivedTitle2(view, title);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (chromeListener != null) {
                        chromeListener.onProgressChanged2(view, newProgress);
                    }
                }
            };
        }
        setWebChromeClient(webChromeClient);
    }

    public void setupWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new BaseWebViewClient() {
                @Override
                protected boolean handleUrl(WebView webView, String s) {
                    // With no listener this reports false, leaving the URL unhandled here.
                    boolean halded = clientListener != null ? clientListener.shouldOverrideUrl(webView,s) : false;
                    return halded;
                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    // For each page event the base client runs first, then the listener sees the
                    // event.
                    super.onPageStarted(webView, s, bitmap);
                    if (clientListener != null) {
                        clientListener.onPageStarted3(webView,s,bitmap);
                    }
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    if (clientListener != null) {
                        clientListener.onPageFinished3(webView,s);
                    }
                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    super.onReceivedError(webView, i, s, s1);
                    if (clientListener != null) {
                        clientListener.onReceivedError3(webView,i,s,s1);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Default handling only runs when the listener asks for it
                    boolean canContinue = clientListener != null ? clientListener.onReceivedSslError2(view, handler, error) : false;
                    if (canContinue) {
                        super.onReceivedSslError(view, handler, error);
                    }
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                    if (clientListener != null) {
                        clientListener.onVisitedHistoryUpdated(view,url,isReload);
                    }
                }
            };
        }
        // The plain client is installed when the free-data controller is not logged in or cannot
        // use the "web-game-center" scene; otherwise the controller binds this view with the same
        // client. Either branch runs on every call, even when the client was already built.
        if (!FreeDataController.getInstance().isLoggedIn() || !FreeDataController.getInstance().canUseScene(activity,"web-game-center")) {
            setWebViewClient(webViewClient);
        } else {
            FreeDataController.getInstance().bindWebView("web-game-center",true, this, webViewClient);
        }
    }

    /**
     * Despite its name, this applies the view's settings: zoom on with hidden on-screen controls,
     * wide viewport with overview mode, JavaScript on, file access off, and cookies accepted.
     */
    @Override
    public void release() {
        WebSettings webSettings = getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        String userAgent = webSettings.getUserAgentString();
        // An empty user agent falls back to the default constant before the suffix is added; for
        // example "UA" becomes "UA BiliApp/19".
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = DefaultUserAgent.USER_AGENT;
        }
        userAgent = userAgent + " " + "BiliApp/19";
        webSettings.setUserAgentString(userAgent);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The static debugging switch needs KitKat or later, which is why it is guarded by the
        // same version check used in loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        WebProxy.enableThirdPartyCookies(this);
        // Drops these three named JavaScript interfaces from the view.
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void startPreload(String url) {
        preload = true;
    }

    @Override
    public String resolveUrl(String url) {
        // URLs pass through unchanged.
        return url;
    }

    @Override
    public void cancelPreload(String url) {
        // Cancelling a preload falls back to a full openUrl of the same URL.
        openUrl(url);
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setWebChromeClientListener(ChromeListener chromeListener) {
        this.chromeListener = chromeListener;
    }

    public void setWebviewClientListener(ClientListener clientListener) {
        this.clientListener = clientListener;
    }

    /**
     * The base view is destroyed first, then the cached client, chrome client and proxy are
     * dropped so a later setup call would build fresh ones. Listeners are kept.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (webViewClient != null) {
            webViewClient = null;
        }
        if (webChromeClient != null) {
            webChromeClient = null;
        }
        if (webProxy != null) {
            webProxy = null;
        }
    }

    /**
     * Receives the web view client's events; shouldOverrideUrl supplies handleUrl's result, and
     * onReceivedSslError2 returning true lets the base client's SSL handling run.
     */
    public interface ClientListener{
        boolean shouldOverrideUrl(WebView view, String url);
        void onPageStarted3(WebView view, String url, Bitmap favicon);
        void onPageFinished3(WebView view, String url);
        void onReceivedError3(WebView view, int errorCode, String description, String failingUrl);
        boolean onReceivedSslError2(WebView view, SslErrorHandler handler, SslError error);
        void onVisitedHistoryUpdated(WebView view, String url, boolean isReload);
    }

    /**
     * Supplies the chrome client's file chooser handling and context, and receives title and
     * progress updates.
     */
    public interface ChromeListener{
        boolean onShowFileChooser2(Intent data);
        Context getContext2();
        void onReceivedTitle2(WebView view, String title);
        void onProgressChanged2(WebView view, int newProgress);
    }
}
