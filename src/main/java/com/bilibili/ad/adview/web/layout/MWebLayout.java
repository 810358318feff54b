/*
 * Lighter web layout that loads a url exactly as given into the web view from its own layout, with
 * no ad reporting or macro expansion. loadAd validates and parses the url, builds a
 * WebNavigationClient with no ad config, and starts the spinner and page callbacks. It then sets
 * up the bridges and keeps their two handlers for destroy and activity results.
 * handleActivityResult offers a result to those handlers in turn before falling back to the
 * client.
 */
package com.bilibili.ad.adview.web.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import app.player.FeedItemValidator;
import app.player.JsBridge2;
import app.player.LegacyJsBridge;
import app.player.ResourceIds13;
import app.player.WebNavigationClient;
import app.player.WebPageListener;

import com.bilibili.ad.adview.web.AdWebViewConfig;
import com.bilibili.app.comm.hybrid.BiliWebView;

public class MWebLayout extends BaseWebLayout {

    @Nullable
    private LegacyJsBridge permissionHandler;
    @Nullable
    private JsBridge2 resultHandler;
    @Nullable
    private WebNavigationClient webPresenter;
    private Uri uri;

    public MWebLayout(@NonNull Context context) {
        super(context);
    }

    public MWebLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MWebLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getWebRootLayout() {
        return ResourceIds13.Layout2.layout_imax_webcontent;
    }

    @Override
    protected void onContentInflated(@NonNull View inflated) {
        // Runs inside the base constructor and fills the inherited webView field that
        // setupWebPresenter and loadAd use.
        webView = inflated.findViewById(ResourceIds13.Id.webview);
    }

    /**
     * Returns early on a null activity, an invalid url, or a parse failure with no uri left from
     * an earlier call.
     */
    public void loadAd(@Nullable AppCompatActivity activity, @Nullable String url) {
        if (activity == null || !FeedItemValidator.isValidUri(url)) {
            return;
        }
        try {
            uri = Uri.parse(url);
        } catch (Exception ignored) {
        }


        if (uri == null) {
            return;
        }

        // The client and page callbacks are set up before loading, so the spinner and back-state
        // updates cover the first page.
        setupWebPresenter(activity, uri);

        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Each handler is called only if setupWebPresenter assigned it, so calling destroy before
     * loadAd does nothing.
     */
    public void destroy() {
        if (resultHandler != null) {
            resultHandler.onDestroy();
        }
        if (permissionHandler != null) {
            permissionHandler.start();
        }
        if (webPresenter != null) {
            webPresenter.release();
        }
    }

    private void setupWebPresenter(@NonNull AppCompatActivity activity, @NonNull Uri uri) {
        // Every loadAd call builds a new client around the same web view.
        webPresenter = new WebNavigationClient(webView, null);
        webPresenter.setActivity(activity);
        webPresenter.setUri(uri);
        webPresenter.init();
        webPresenter.start();
        // The null config is cast so the AdWebViewConfig overload of initClients is chosen.
        webPresenter.initClients((AdWebViewConfig) null);

        setShowLoading(true);

        webPresenter.setPageListener(new WebPageListener() {
            @Override
            public void onPageStarted(@Nullable BiliWebView webView, @Nullable String url) {
                // Only the back state is announced here; no url is recorded or reported.
                super.onPageStarted(webView, url);
                if (canGoBackListener != null) {
                    canGoBackListener.onBackStateChanged();
                }
            }

            @Override
            protected void onReceivedError(@Nullable BiliWebView webView, int errorCode) {
                super.onReceivedError(webView, errorCode);
                // The spinner is hidden on error here as well as on finish.
                finishLoading();
            }

            @Override
            public void onPageFinished(@Nullable BiliWebView webView, @Nullable String url) {
                super.onPageFinished(webView, url);
                finishLoading();
                if (canGoBackListener != null) {
                    canGoBackListener.onBackStateChanged();
                }
            }
        });

        // Handlers are read only after setupBridges(); destroy and onActivityResult use these
        // references.
        webPresenter.setupBridges();
        resultHandler = webPresenter.getBridge();
        permissionHandler = webPresenter.getHandler();
    }

    /**
     * Returns true when the permission handler or the result bridge consumes the result, checked
     * in that order so the first to accept stops the search, or when the code is 255. Any other
     * code falls through to false. For example, code 255 unclaimed by both bridges goes to the
     * client's activity-result handler if one exists, and it still returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean processed = true;
        if (permissionHandler != null && permissionHandler.onActivityResult(requestCode, resultCode, data)) {
        } else if (resultHandler != null && resultHandler.onActivityResult(requestCode, resultCode, data)) {
        } else {
            if (requestCode == 255) {
                if (webPresenter != null && webPresenter.getActivityResultHandler() != null) {
                    webPresenter.getActivityResultHandler().onActivityResult(resultCode, data);
                }
            } else {
                processed = false;
            }
        }

        return processed;
    }
}
