package com.bilibili.lib.biliweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.player.AuthCallHandler;
import app.player.GlobalCallHandler;
import app.player.JsBridgeCallHandler;
import app.player.LegacyJsBridge;
import app.player.LegacyOfflineLoadUrlHandler;
import app.player.ShareContentHandler;

import com.bilibili.app.comm.hybrid.BiliCookieManager;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.base.BiliContext;

/**
 * What BiliWebViewConfigHolder does for a system WebView, for a BiliWebView and its V2 bridge:
 * the page's settings and user agent, cookies, the progress bar, and the bridge's modules wired
 * to the page's container.
 */
public final class WebViewHelper {
    @Nullable
    private BiliWebView webView;
    @Nullable
    private final ProgressBar progressBar;
    @Nullable
    private Uri uri;
    private int versionCode;
    private boolean enableCache;

    public WebViewHelper(@NonNull BiliWebView webView, @Nullable ProgressBar progressBar) {
        this.webView = webView;
        this.progressBar = progressBar;
    }

    /** The page, the app version that its user agent names, and whether it is loaded past the cache. */
    public void init(@Nullable Uri uri, int versionCode, boolean enableCache) {
        this.uri = uri;
        this.versionCode = versionCode;
        this.enableCache = enableCache;
    }

    /** As BiliWebViewConfigHolder.configure and enableCookies, for the page given to init. */
    public void setupWebSettings() {
        if (webView == null) {
            return;
        }
        BiliWebViewConfigHolder.configure(webView.getBiliWebSettings(), webView::removeJavascriptInterface, webView.getContext(), uri, versionCode, enableCache);
        BiliCookieManager.getCookieManager().setAcceptCookie(true);
        BiliCookieManager.getCookieManager().setAcceptThirdPartyCookies2(webView, true);
    }

    /** Lets the pages be debugged (for every web view of the process). */
    public void setDebugEnabled(boolean debug) {
        BiliWebView.setWebContentsDebuggingEnabled(debug);
        if (webView != null) {
            webView.setDebuggable(debug);
        }
    }

    public void showProgress(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The bridge with the global, ability, auth, share and offline modules, which answer to the container; null after release. */
    @Nullable
    public LegacyJsBridge createJsBridge(@NonNull AppCompatActivity activity, @NonNull WebContainer container) {
        if (webView == null) {
            return null;
        }
        return new LegacyJsBridge.LegacyBuilder(webView)
                .setGlobalHandler(new GlobalCallHandler.GlobalHandlerFactory(
                        new MainsiteContainerCallbackV2(activity, container::getExtraInfoContainerInfo)))
                .setAbilityHandler(new JsBridgeCallHandler.HandlerFactory(new UriLoginRouteCallback(activity, container::openUri)))
                .setAuthHandler(new AuthCallHandler.AuthHandlerFactory(new LoginFallbackCallback(activity, container::openUri)))
                .setShareHandler(new ShareContentHandler.ShareContentHandlerFactory(
                        new ShareCallbackBehaviorV2(activity, new ShareCallbackBehaviorV2.ShareHostV2() {
                            @Override
                            public void onReset() {
                                container.dismiss();
                            }

                            @Override
                            public void onEvent(Object... args) {
                                container.invokeCallback(args);
                            }
                        })))
                .setOfflineHandler(new LegacyOfflineLoadUrlHandler.LegacyOfflineHandlerFactory())
                .build();
    }

    /** Takes the web view off its parent and destroys it; the helper then does nothing. */
    public void release() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    /** A chrome client that shows the load in the helper's progress bar and starts the page's file choosers. */
    public abstract static class BaseChromeClient extends BaseFileChooserClient {
        @NonNull
        protected final WebViewHelper helper;

        public BaseChromeClient(@NonNull WebViewHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onProgressChanged(BiliWebView view, int newProgress) {
            if (helper.progressBar != null) {
                helper.progressBar.setProgress(newProgress);
            }
        }

        @Override
        protected boolean startChooserActivity(Intent intent) {
            handleIntent(intent);
            return true;
        }

        @NonNull
        @Override
        protected Context getHostContext() {
            return BiliContext.getAppContext();
        }

        /** A page the chrome asks to open. */
        protected abstract void handleUri(Uri data);

        /** A chooser the page asks for, to be started for its result. */
        protected abstract void handleIntent(Intent data);
    }

    /** A page client that shows the progress bar while a page loads and lets the subclass take the links. */
    public abstract static class BaseWebViewClient extends BaseSslErrorClient {
        @NonNull
        protected final WebViewHelper helper;

        public BaseWebViewClient(@NonNull WebViewHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onPageStartedWithFavicon(BiliWebView view, String url, Bitmap favicon) {
            helper.showProgress(true);
        }

        /** The wrappers' page-finished event (see InterceptingWebView). */
        @Override
        public void onPageStarted(BiliWebView view, String url) {
            helper.showProgress(false);
            if (url != null) {
                onLoadUri(Uri.parse(url));
            }
        }

        @Override
        protected boolean handleUrl(BiliWebView webView, String url) {
            return interceptUrl(webView, url);
        }

        /** A page that finished loading. */
        protected abstract void onLoadUri(Uri uri);

        /** Whether the subclass takes the link instead of the web view. */
        protected abstract boolean interceptUrl(BiliWebView view, String uri);
    }
}
