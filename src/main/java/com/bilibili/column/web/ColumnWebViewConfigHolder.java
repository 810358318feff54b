/*
 * Builds the JS bridge for a WebView. createJsBridge registers a biliSpInject interface and wraps
 * the container in a DelegatingJsBridge, whose adapters feed the handler factories of the JsBridge
 * builder. DelegatingJsBridge forwards to the container but records the openUri flag on the
 * holder. BiliWebChromeClient subclasses share the holder to drive its optional progress bar and
 * report reaching 100% once.
 */
package com.bilibili.column.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.player.BridgeCallHandler;
import app.player.JsBridge;
import app.player.OfflineLoadUrlHandler;
import app.player.PvInfo;
import app.player.PvInfoBridge;
import app.player.ShareWindowHandler;
import app.player.WebClientBuilder;
import app.player.WebViewBuilder;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.biliweb.LoginRouteCallback;
import com.bilibili.lib.biliweb.MainsiteContainerCallback;
import com.bilibili.lib.biliweb.ShareCallbackBehavior;
import com.bilibili.lib.biliweb.WebContainer;
import com.bilibili.lib.biliweb.WebContainerHelper;
import com.bilibili.lib.ui.webview2.BaseImgChooserChromeClient;

/**
 * WebView 配置持有类
 */
public final class ColumnWebViewConfigHolder {

    /**
     * Only ever set to true here, so the max-progress warning fires at most once per holder.
     */
    private boolean progressMaxReported = false;
    @Nullable
    private WebView webView;
    @Nullable
    private ProgressBar progressBar;
    /**
     * Last boolean passed to openUri through DelegatingJsBridge.
     */
    private boolean externalOpenRequested = false;

    public ColumnWebViewConfigHolder(@NonNull WebView webView, @Nullable ProgressBar progressBar) {
        this.webView = webView;
        this.progressBar = progressBar;
    }

    /**
     * Returns null when the holder has no WebView. Otherwise biliSpInject is added first, then
     * every handler factory receives a callback adapted from one DelegatingJsBridge.
     */
    @Nullable
    public JsBridge createJsBridge(@NonNull AppCompatActivity activity,
                                   @NonNull WebContainer container, @NonNull ColumnWebView.ActivityProvider provider) {
        JsBridge jsBridge = null;
        if (webView != null) {
            webView.addJavascriptInterface(new PvInfoBridge(createSpInjectAdapter(container)), "biliSpInject");
            DelegatingJsBridge bridgeCallback = new DelegatingJsBridge(container);
            jsBridge = new JsBridge.Builder(webView)
                    .setGlobalHandler(new WebViewBuilder.Factory(new MainsiteContainerCallback(activity, ExtraInfoProvider.create(bridgeCallback))))
                    .setAbilityHandler(new BridgeCallHandler.Factory(new LoginRouteCallback(activity, ColumnWebUriCallback.create(bridgeCallback))))
                    .setAuthHandler(new WebClientBuilder.Factory(new ColumnLoginDelegate(provider, ColumnWebUriCallbackWrapper.create(bridgeCallback))))
                    .setShareHandler(new ShareWindowHandler.ShareWindowHandlerFactory(new ShareCallbackBehavior(activity, createInjectCallback(bridgeCallback))))
                    .setOfflineHandler(new OfflineLoadUrlHandler.OfflineHandlerFactory())
                    .build();
        }
        return jsBridge;

    }

    @NonNull
    private ShareCallbackBehavior.ShareHost createInjectCallback(final DelegatingJsBridge delegate) {
        return new ShareCallbackBehavior.ShareHost() {
            @Override
            public void onEvent(Object... args) {
                delegate.invokeCallback(args);
            }

            @Override
            public void onReset() {
                delegate.dismiss();
            }
        };
    }

    @NonNull
    private PvInfoBridge.PvInfoCallback createSpInjectAdapter(WebContainer container) {
        return ColumnWebMessageCallback.create(container);
    }

    @Deprecated
    private final class BiliWebChromeClientLegacy extends BiliWebChromeClient {
        private ChooserCallback callbacks;

        private BiliWebChromeClientLegacy(@NonNull ChooserCallback callback) {
            super(ColumnWebViewConfigHolder.this);
            callbacks = callback;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            callbacks.onChooserTitle(title);
        }

        @Override
        protected void onStartFileChooserForResult(Intent intent) {
            callbacks.onChooserIntent(intent);
        }

        @Override
        protected void onShowWarningWhenProgressMax(Uri uri) {
            callbacks.onChooserUri(uri);
        }
    }

    public abstract static class BiliWebChromeClient extends BaseImgChooserChromeClient {
        @NonNull
        protected final ColumnWebViewConfigHolder holder;

        public BiliWebChromeClient(@NonNull ColumnWebViewConfigHolder holder) {
            this.holder = holder;
        }


        /**
         * Returns true once the chooser is started; only ActivityNotFoundException is turned into
         * false, other exceptions propagate.
         */
        @Override
        protected final boolean onShowFileChooser(Intent intent) {
            try {
                onStartFileChooserForResult(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @NonNull
        @Override
        protected Context getContext() {
            // Returns the application context, not the WebView's.
            return BiliContext.getApplication();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Nothing happens without a progress bar. At 100 with a null URL the flag stays unset,
            // so a later 100 can still trigger the warning.
            if (holder.progressBar != null) {
                holder.progressBar.setProgress(newProgress);
                //是否是第一次show warning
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

    @Deprecated
    public interface ChooserCallback {

        void onChooserIntent(Intent intent);

        void onChooserUri(Uri uri);

        void onChooserTitle(String title);
    }

    /**
     * Forwards every call to the container; openUri also records its flag, and handleMessage
     * dispatches with this wrapper as the container.
     */
    class DelegatingJsBridge implements WebContainer {

        private WebContainer delegate;

        private DelegatingJsBridge(@NonNull WebContainer delegate) {
            this.delegate = delegate;
        }

        @Override
        public JSONObject getExtraInfoContainerInfo() {
            return delegate.getExtraInfoContainerInfo();
        }

        @Override
        public void openUri(Uri uri, boolean b) {
            externalOpenRequested = b;
            delegate.openUri(uri, b);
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
        public void handleMessage(PvInfo data) {
            WebContainerHelper.dispatchEvent(this, data);
        }
    }
}
