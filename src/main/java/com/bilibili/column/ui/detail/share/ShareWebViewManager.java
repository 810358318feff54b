/*
 * Keeps one off-screen WebView, made from the application context, for rendering an article that
 * is shared as a picture, along with the intent that opens the full share screen. init must run
 * before loadArticle, which needs both the WebView and the activity. loadArticle wires the article
 * JS handler and loads the page, and release drops the activity reference. The instance is a
 * process-wide singleton, so each init replaces the previous WebView and intent.
 */
package com.bilibili.column.ui.detail.share;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.player.JsBridge;

import com.bilibili.column.ui.detail.ArticlePage;
import com.bilibili.column.ui.detail.ColumnDetailActivity;
import com.bilibili.column.web.ColumnDetailJsHandler;
import com.bilibili.column.web.ColumnDetailWebCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>离线分享到图片,独立出来一个管理类
 * </p>
 */
public class ShareWebViewManager {
    private List<WebView> webViews;
    private JsBridge bridge;
    private Intent shareIntent;
    private volatile static ShareWebViewManager instance;

    private ColumnDetailActivity activity;


    private ShareWebViewManager() {
    }

    /**
     * Double-checked locking on the class; the volatile field makes the created instance visible
     * to other threads.
     */
    public static ShareWebViewManager getInstance() {
        if (instance == null) {
            synchronized (ShareWebViewManager.class) {
                if (instance == null) {
                    instance = new ShareWebViewManager();
                }
            }
        }
        return instance;
    }

    public void init(ColumnDetailActivity activity, ArticlePage detailPage) {
        this.activity = new WeakReference<>(activity).get();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the WebView draw the whole document rather than only the visible part; Android
            // requires this before any WebView is created, so it comes before the new one below.
            WebView.enableSlowWholeDocumentDraw();
        }
        shareIntent = ColumnPictureShareActivity.createFullShareIntent(activity, detailPage);
        // Destroys the WebViews left from an earlier init before the list is replaced.
        if (webViews != null) {
            for (WebView old : webViews) {
                old.destroy();
            }
        }
        webViews = new ArrayList<>();
        WebView webView = new WebView(activity.getApplicationContext());
        webViews.add(webView);
        configureWebView();
    }

    private void configureWebView() {
        WebSettings setting = webViews.get(0).getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setUseWideViewPort(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setDisplayZoomControls(false);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViews.get(0).setVerticalScrollBarEnabled(false);
        webViews.get(0).setHorizontalScrollBarEnabled(false);
        // Consumes long presses so the page's default long-press handling does not run.
        webViews.get(0).setOnLongClickListener(v -> true);
    }

    public void loadArticle(String url) {
        // Does nothing until init has run, or after release has cleared the activity.
        if (webViews == null || webViews.size() == 0 || activity == null) {
            return;
        }
        bridge = new JsBridge.Builder(webViews.get(0))
                .putHandler("article", new ColumnDetailJsHandler.ColumnDetailJsHandlerFactory(
                        new ColumnDetailWebCallback(activity, getWebView())), false)
                .build();
        webViews.get(0).loadUrl(url);
    }

    public WebView getWebView() {
        return webViews != null && webViews.size() >= 1 ? webViews.get(0) : null;
    }

    public Intent getShareIntent() {
        return shareIntent;
    }

    public void release() {
        if (bridge != null) {
            bridge.start();
        }
        if (activity != null) {
            activity = null;
        }
    }
}
