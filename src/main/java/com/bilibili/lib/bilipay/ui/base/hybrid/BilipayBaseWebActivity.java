/*
 * Base web screen for payment pages. It reads the URL, title and access key from the launching
 * intent, configures the WebView, stores the access key as a cookie and loads the URL.
 * configureWebSettings and then setupToolbar run before the load, so subclasses can change
 * settings or attach bridges before the first page. The toolbar title prefers the intent's title
 * and falls back to the page's own. Back steps through WebView history before leaving, and
 * onDestroy tears the WebView down, then kills the app process.
 */
package com.bilibili.lib.bilipay.ui.base.hybrid;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.player.DefaultUserAgent;

import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.bilibili.lib.bilipay.ui.base.view.ToolbarActivity;
import com.bilibili.lib.bilipay.utils.AppUtils;

/**
 * Function: 支付webActivity基地
 */

public class BilipayBaseWebActivity extends ToolbarActivity {
    protected String loadUrl;
    protected WebView webView;
    protected String pageTitle;
    protected String accessKey;
    /**
     * When true, configureWebSettings uses LOAD_DEFAULT and, on debuggable builds from KitKat on,
     * enables WebView remote debugging. It must be set before onCreate calls configureWebSettings.
     */
    protected boolean cacheEnabled = true;

    protected FrameLayout webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarMode(StatusBarMode.IMMERSIVE_FULL_TRANSPARENT);
        Intent intent = getIntent();
        // Any of these extras may be absent. A missing title lets the chrome client show the
        // page's own title instead.
        loadUrl = intent.getStringExtra("load_url");
        pageTitle = intent.getStringExtra("page_title");
        accessKey = intent.getStringExtra("accessKey");
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        webView = (WebView) findViewById(R.id.web_content);
        if (webView == null) {
            finish();
        }
        // Settings come before setupToolbar, so a subclass hook sees JavaScript already
        // configured. Both come before loadUrl, so the first load uses them.
        configureWebSettings();
        setupToolbar();
        // Runs before loadUrl so the first request to the pay domain already carries the
        // access_key cookie. An empty key sets no cookie.
        syncCookie("access_key", accessKey);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(loadUrl);
        setToolbarTitle(pageTitle);
    }

    /**
     * Writes "name=value;path=/;domain=..." for the pay domain, then flushes it to persistent
     * storage.
     */
    private void syncCookie(String accessTokenName, String accessToken) {
        if (!TextUtils.isEmpty(accessToken)) {
            CookieManager cookieManager = CookieManager.getInstance();
            setCookieEnabled(true);
            cookieManager.setCookie("pay.shop.example", accessTokenName +
                    "=" + accessToken + ";path=/;domain=pay.shop.example");
            flushCookies();
        }
    }

    private void setCookieEnabled(boolean accept) {
        // Below API 20, CookieSyncManager has to be created before CookieManager is used. Later
        // versions skip it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    private void flushCookies() {
        // From Lollipop, CookieManager.flush persists cookies. Older versions sync through
        // CookieSyncManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(this).sync();
        }
    }

    /**
     * Empty hook that onCreate calls after configureWebSettings and before loading.
     * BilipayCommonPaymentWebActivity uses it to attach its JavaScript bridge.
     */
    protected void setupToolbar() {

    }

    @SuppressWarnings("deprecation")
    protected void configureWebSettings() {
        WebSettings mWebSettings = webView.getSettings();
        // JavaScript starts off here. Subclasses that need it turn it on after calling super.
        mWebSettings.setJavaScriptEnabled(false);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setDomStorageEnabled(true);
        //database
        mWebSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat, the web database path must be set explicitly. Here it goes under the
            // app's files directory.
            mWebSettings.setDatabasePath(getFilesDir().getPath() + "/databases/");
        }
        //zoom
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Pinch zoom from setBuiltInZoomControls still works, but the on-screen zoom buttons
            // are hidden.
            mWebSettings.setDisplayZoomControls(false);
        }
        //cross domain
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Beyond blocking file access, these stop file URLs from reading other files or other
            // origins.
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        //user agent
        String userAgent = mWebSettings.getUserAgentString();
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = DefaultUserAgent.USER_AGENT;
        }
        // Appends a space, a fixed token and the app's version code to the current user agent.
        // DefaultUserAgent is used when the WebView reports none.
        mWebSettings.setUserAgentString(userAgent + " BiliApp/" + AppUtils.getVersionCode(this, AppUtils.getCurrentProcessName(this)));
        //cookie
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        //cache
        if (cacheEnabled) {
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                //remote debug enabled for debuggable builds
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        //remove built-in javascript interfaces
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes interfaces that older WebViews inject on their own, so page script cannot
            // call them.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * A plain WebViewClient keeps link navigation inside this WebView rather than handing it to
     * another app.
     */
    protected WebViewClient webViewClient = new WebViewClient();
    protected WebChromeClient webChromeClient = new WebChromeClient() {

        public void onReceivedTitle(WebView view, String title) {
            // The intent's title always wins. The page's title is shown only when the intent gave
            // none.
            setToolbarTitle(TextUtils.isEmpty(pageTitle) ? title : pageTitle);
        }

        // Called for window.open when multiple windows are enabled, as the subclass does. A child
        // WebView is returned through the WebViewTransport message, and its navigation is
        // redirected into the main webView, so popups open in place.
        public boolean onCreateWindow(final WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(view.getContext());
            view.addView(newWebView);
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Loads the popup's target in the main WebView and returns true, so the child
                    // never loads it itself.
                    webView.loadUrl(request.getUrl().toString());
                    return true;
                }
            });
            newWebView.setWebChromeClient(webChromeClient);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

    };

    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        // Inflates the layout that holds web_container and web_content, which onCreate looks up.
        return getLayoutInflater().inflate(R.layout.bilipay_activity_web, parent);
    }

    @Override
    protected String getToolbarTitle() {
        return pageTitle;
    }

    @Override
    public void onBackPressed() {
        boolean canBack = webView != null && webView.canGoBack();
        if (canBack) {
            webView.goBack();
            // goBack completes asynchronously, so the title is read 1000 ms later, after the
            // earlier page is back.
            webView.postDelayed(new Runnable() {
                public void run() {
                    String title = webView.getTitle();
                    setToolbarTitle(TextUtils.isEmpty(pageTitle) ? title : pageTitle);
                }
            }, 1000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.clearHistory();
            // The WebView is detached from its parent and cleared before destroy is called.
            ViewGroup parent = ((ViewGroup) webView.getParent());
            parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
