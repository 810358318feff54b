/*
 * Sets up an Android WebView for the app's hybrid pages and tracks per-page state for the clients
 * it creates. The holder keeps the view and an optional progress bar. configure, enableCookies and
 * build act on the view only until release nulls it; after that they do nothing, and build returns
 * null. Two flags are shared with the nested clients. progressMaxReported lets either the chrome
 * client or the page client report a loaded page at most once per holder. clearHistoryPending, set
 * by callers or by the bridge's openUri, makes the next finished page clear the back history.
 * build injects a script interface and a JsBridge whose handlers all reach the caller's
 * WebContainer through one DelegatingBridge.
 */
package com.bilibili.lib.biliweb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.player.BridgeCallHandler;
import app.player.WebClientBuilder;
import app.player.BuvidProvider;
import app.player.ClientBuilder;
import app.player.DefaultUserAgent;
import app.player.WebViewBuilder;
import app.player.JsBridge;
import app.player.OfflineLoadUrlHandler;
import app.player.PvInfoBridge;
import app.player.ShareWindowHandler;
import app.player.PvInfo;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.hybrid.BiliWebSettings;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.webview2.BaseImgChooserChromeClient;
import com.bilibili.lib.ui.webview2.BaseWebViewClient;

import java.util.function.Consumer;

/**
 * WebView配置辅助类
 * <ol>
 * <li>webView {@link #configure} 设置支持js，不支持文件访问，设置user-agent</li>
 * <li>{@link #enableCookies()} 设置允许cookie</li>
 * <li>{@link #setDebuggable(boolean)} 设置WebView内容调试</li>
 * <li>{@link #createChromeClient(ChromeEventListener)} 用于{@link WebView#setWebChromeClient}</li>
 * <li>{@link #createLegacyClient(WebClientListener)} @{@link Deprecated} 用于{@link WebView#setWebViewClient}</li>
 * <li>{@link #build} 注入JS桥接</li>
 * </ol>
 */
public final class BiliWebViewConfigHolder {
    /**
     * Null after release; each method that touches the view checks for this first.
     */
    @Nullable
    private WebView webView;
    /**
     * May be null. In that case progress updates and visibility changes are skipped, and the
     * chrome client never makes its 100% report.
     */
    @Nullable
    private ProgressBar progressBar;
    /**
     * Set true by whichever comes first: onProgressChanged at 100 with a URL, or onPageFinished.
     * Nothing in this class resets it, so only one of onShowWarningWhenProgressMax or onUrlLoaded
     * runs per holder.
     */
    private boolean progressMaxReported = false;
    /**
     * Consumed by BasePageClient.onPageFinished, which clears the view's history and then sets
     * this back to false.
     */
    private boolean clearHistoryPending = false;

    public BiliWebViewConfigHolder(@NonNull WebView webView, @Nullable ProgressBar progressBar) {
        this.webView = webView;
        this.progressBar = progressBar;
    }

    /**
     * Detaches the view from its parent, which is cast to ViewGroup, before destroying it. Nulling
     * the field makes later calls do nothing, and a second release call does nothing.
     */
    public void release() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public void setClearHistoryPending(boolean clearHistoryPending) {
        this.clearHistoryPending = clearHistoryPending;
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing after release. Otherwise it forwards the live view's wrapped settings, its
     * removeJavascriptInterface and its context to the static overload.
     */
    public void configure(Uri uri, int versionCode, boolean enableCache) {
        if (webView != null) {
            configure(new BiliWebSettings(webView.getSettings()), webView::removeJavascriptInterface, webView.getContext(), uri, versionCode, enableCache);
        }
    }

    /**
     * A page's settings, for a system WebView or a BiliWebView alike (through BiliWebSettings);
     * removeInterface takes the view's script interfaces that are to go.
     */
    static void configure(BiliWebSettings webSettings, Consumer<String> removeInterface, Context context, Uri uri, int versionCode, boolean enableCache) {
            // Zoom works by gesture with the on-screen controls hidden; wide viewport plus
            // overview mode fits wide pages to the screen width. Scripts are enabled and file
            // access is turned off.
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            // An empty agent from the settings falls back to DefaultUserAgent.AGENT, so the suffix
            // always follows a base agent.
            String webUserAgent = webSettings.getUserAgentString();
            if (TextUtils.isEmpty(webUserAgent)) {
                webUserAgent = DefaultUserAgent.AGENT;
            }
            webSettings.setUserAgentString(webUserAgent + userAgentSuffix(versionCode));
            // Without enableCache, the cache mode is left as the settings already had it.
            if (enableCache) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            // Storage is switched on when caching is requested or the URI's host matches the host
            // pattern. For example, enableCache false with an empty host gives neither DOM storage
            // nor a database.
            if (enableCache || isTrustedHost(uri)) {
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                // Before KITKAT the database location is set explicitly from the files directory
                // and the package name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webSettings.setDatabasePath(
                            context.getFilesDir().getPath()
                                    + AppHolder.getApplication().getPackageName()
                                    + "/databases/");
                }
            }
            // These named script interfaces are removed from the view for every page, after all
            // the settings are applied.
            removeInterface.accept("searchBoxJavaBridge_");
            removeInterface.accept("accessibility");
            removeInterface.accept("accessibilityTraversal");
    }

    /** The app's part of a web page's user agent, after the web view's own agent. */
    static String userAgentSuffix(int versionCode) {
        // Starts with a space so it can be appended straight onto the base agent. For example,
        // versionCode 5 gives " BiliApp/5 mobi_app/…" followed by the channel, Buvid and internal
        // version fields. Each call queries these values again, including resolving the Buvid.
        return " BiliApp/" + versionCode
                + " mobi_app/" + BiliConfig.getAppSecret()
                + " channel/" + BiliConfig.getAppKey()
                + " Buvid/" + BuvidProvider.getInstance().resolveBuvid()
                + " internal_version/" + String.valueOf(Foundation.obtain().getAppInfo().getInternalVersionCode());
    }

    /**
     * Cookie acceptance is process-wide through the CookieManager singleton. Third-party cookies
     * are allowed only for this view and only from LOLLIPOP. Nothing happens after release.
     */
    public void enableCookies() {
        if (webView != null) {
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }
    }

    /**
     * Applies to every WebView in the process and needs no view, so it works even after release;
     * it is ignored below KITKAT.
     */
    public void setDebuggable(boolean debug) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(debug);
        }
    }

    /**
     * Returns a chrome client bound to this holder that forwards title, chooser and warning events
     * to the listener.
     */
    @Deprecated
    public BiliWebChromeClient createChromeClient(@NonNull ChromeEventListener listener) {
        return new BiliWebChromeClientLegacy(listener);
    }

    @Deprecated
    public BasePageClient createLegacyClient(@NonNull WebClientListener listener) {
        return new LegacyWebViewClient(listener);
    }

    /**
     * Returns null after release. The PvInfoBridge is exposed to pages as biliSpInject. Each
     * JsBridge handler factory then gets a callback adapted from one shared DelegatingBridge, so
     * handler calls reach the container, and any openUri passing through it updates
     * clearHistoryPending.
     */
    @Nullable
    public JsBridge build(@NonNull android.support.v7.app.AppCompatActivity activity, @NonNull WebContainer container) {
        JsBridge jsBridge = null;
        if (webView != null) {
            webView.addJavascriptInterface(new PvInfoBridge(wrapInjectCallback(container)), "biliSpInject");
            DelegatingBridge delegating = new DelegatingBridge(container);
            jsBridge = new JsBridge.Builder(webView)
                    .setGlobalHandler(new WebViewBuilder.Factory(new MainsiteContainerCallback(activity, ExtraInfoAdapter.wrap(delegating))))
                    .setAbilityHandler(new BridgeCallHandler.Factory(new LoginRouteCallback(activity, UriResultAdapter.wrap(delegating))))
                    .setAuthHandler(new WebClientBuilder.Factory(new LoginOnlyCallback(activity, UriResultAdapterV2.wrap(delegating))))
                    .setShareHandler(new ShareWindowHandler.ShareWindowHandlerFactory(new ShareCallbackBehavior(activity, createShareHost(delegating))))
                    .setOfflineHandler(new OfflineLoadUrlHandler.OfflineHandlerFactory())
                    .setNetHandler(new ClientBuilder.Factory())
                    .build();
        }
        return jsBridge;
    }

    @NonNull
    private ShareCallbackBehavior.ShareHost createShareHost(final DelegatingBridge delegating) {
        return new ShareCallbackBehavior.ShareHost() {
            @Override
            public void onEvent(Object... args) {
                delegating.invokeCallback(args);
            }

            @Override
            public void onReset() {
                delegating.dismiss();
            }
        };
    }

    @NonNull
    private PvInfoBridge.PvInfoCallback wrapInjectCallback(WebContainer container) {
        return ContainerEventAdapter.wrap(container);
    }

    /**
     * Base chrome client that drives the holder's progress bar and reports the first full load;
     * subclasses supply the warning and the file-chooser launch.
     */
    public abstract static class BiliWebChromeClient extends BaseImgChooserChromeClient {
        @NonNull
        protected final BiliWebViewConfigHolder holder;

        public BiliWebChromeClient(@NonNull BiliWebViewConfigHolder holder) {
            this.holder = holder;
        }

        @Override
        protected final boolean onShowFileChooser(Intent intent) {
            try {
                onStartFileChooserForResult(intent);
                return true;
            } catch (ActivityNotFoundException e) {
            }
            return false;
        }

        @NonNull
        @Override
        protected Context getContext() {
            // Returns the application context rather than an activity context.
            return BiliContext.getAppContext();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Nothing happens without a progress bar. At 100 the report fires once. If the view
            // has no URL yet, the flag stays clear, so a later callback or onPageFinished can
            // still report.
            if (holder.progressBar != null) {
                holder.progressBar.setProgress(newProgress);
                if (newProgress == 100 && !holder.progressMaxReported) {
                    String url = view.getUrl();
                    if (url != null) {
                        holder.progressMaxReported = true;
                        onShowWarningWhenProgressMax(Uri.parse(url));
                    }
                }
            }
        }

        protected abstract void onShowWarningWhenProgressMax(Uri uri);

        protected abstract void onStartFileChooserForResult(Intent intent);
    }

    /**
     * Base page client that shows the progress bar while a page loads, resets sharing on each
     * start, applies any pending history clear, and reports the first finished page through
     * onUrlLoaded.
     */
    public abstract static class BasePageClient extends BaseWebViewClient {
        @NonNull
        protected final BiliWebViewConfigHolder holder;

        public BasePageClient(@NonNull BiliWebViewConfigHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            holder.setProgressVisible(true);
            // Each page start opens the router's share-reset action with the view's context.
            Router.getGlobal().withContext(view.getContext()).open("action://main/share/reset/");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            holder.setProgressVisible(false);
            // Clearing only after the load finishes keeps the new page while dropping the entries
            // behind it.
            if (holder.clearHistoryPending) {
                view.clearHistory();
                holder.clearHistoryPending = false;
            }
            // Skipped if the chrome client already reported at 100%; the URL string is parsed as
            // given.
            if (!holder.progressMaxReported) {
                holder.progressMaxReported = true;
                onUrlLoaded(Uri.parse(url));
            }
        }

        protected abstract void onUrlLoaded(Uri uri);
    }

    /**
     * Callbacks for BiliWebChromeClientLegacy: received titles, chooser intents to launch, and the
     * one-time warning at full progress.
     */
    @Deprecated
    public interface ChromeEventListener {
        void onTitleReceived(String title);

        void onFileChooser(Intent intent);

        void onShowWarning2(Uri uri);
    }

    /**
     * Callbacks for LegacyWebViewClient. onShowWarning receives the URI of the first finished
     * page; shouldOverrideUrl answers handleUrl; the rest follow the page start, finish and error
     * events.
     */
    @Deprecated
    public interface WebClientListener {
        boolean shouldOverrideUrl(WebView view, String url);

        void onShowWarning(Uri uri);

        void onReceivedError2(WebView view, int errorCode, String description);

        void onPageFinished2(WebView view, String url);

        void onPageStarted2(WebView view, String url);
    }
    /**
     * An inner class, so openUri can write the holder's clearHistoryPending. Other calls pass
     * straight to the wrapped container, except handleMessage, which hands this wrapper itself to
     * WebContainerHelper.
     */
    class DelegatingBridge implements WebContainer {
        private WebContainer delegate;

        private DelegatingBridge(@NonNull WebContainer delegate) {
            this.delegate = delegate;
        }

        @Override
        public JSONObject getExtraInfoContainerInfo() {
            return delegate.getExtraInfoContainerInfo();
        }

        @Override
        public void openUri(Uri uri, boolean needResult) {
            // Set before delegating, so an open that expects a result clears history at the next
            // page finish, while a false needResult cancels a clear that was already pending.
            clearHistoryPending = needResult;
            delegate.openUri(uri, needResult);
        }

        @Override
        public void invokeCallback(Object... args) {
            delegate.invokeCallback(args);
        }

        @Override
        public void dismiss() {
            delegate.dismiss();
        }

        @Override
        public void handleMessage(PvInfo params) {
            WebContainerHelper.dispatchEvent(this, params);
        }
    }

    @Deprecated
    private final class BiliWebChromeClientLegacy extends BiliWebChromeClient {
        private ChromeEventListener listener;

        private BiliWebChromeClientLegacy(@NonNull ChromeEventListener listener) {
            super(BiliWebViewConfigHolder.this);
            this.listener = listener;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            listener.onTitleReceived(title);
        }

        @Override
        protected void onStartFileChooserForResult(Intent intent) {
            listener.onFileChooser(intent);
        }

        @Override
        protected void onShowWarningWhenProgressMax(Uri uri) {
            listener.onShowWarning2(uri);
        }
    }

    @Deprecated
    private final class LegacyWebViewClient extends BasePageClient {
        private WebClientListener listener;

        private LegacyWebViewClient(WebClientListener listener) {
            super(BiliWebViewConfigHolder.this);
            this.listener = listener;
        }

        @Override
        protected boolean handleUrl(WebView view, String url) {
            return listener.shouldOverrideUrl(view, url);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            listener.onPageStarted2(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // super runs first, so the pending history clear and onUrlLoaded, and with it
            // onShowWarning, come before onPageFinished2.
            super.onPageFinished(view, url);
            listener.onPageFinished2(view, url);
        }

        @Override
        protected void onUrlLoaded(Uri uri) {
            listener.onShowWarning(uri);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            listener.onReceivedError2(view, errorCode, description);
        }
    }

    /**
     * False for a URI with no host or an empty host. Otherwise find() accepts a match of
     * TRUSTED_HOST_PATTERN anywhere within the host unless the pattern anchors itself.
     */
    public static boolean isTrustedHost(Uri uri) {
        String host = uri.getHost();
        return (!TextUtils.isEmpty(host)) && DefaultUserAgent.TRUSTED_HOST_PATTERN.matcher(host).find();
    }
}
