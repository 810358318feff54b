package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.bh.interfaces.DownloadCallback;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.lib.biliweb.BaseSslErrorClient;
import com.bilibili.lib.biliweb.WebHost;
import com.bilibili.lib.biliweb.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a web view for a page: its settings, then a page client that asks the url clients in turn
 * whether they take a link and tells the page listener of the page's events, the activity client
 * as its chrome client, and the download callbacks.
 */
public abstract class BaseWebClient {
    @NonNull
    protected final BiliWebView webView;
    @Nullable
    protected final ProgressBar progressBar;
    @NonNull
    protected final WebHost host;
    @Nullable
    protected Uri uri;
    @Nullable
    protected WebPageListener listener;

    private final List<BaseUrlClient> urlClients = new ArrayList<>();
    private final List<DownloadCallback> downloadCallbacks = new ArrayList<>();
    @Nullable
    private BaseActivityClient activityClient;

    public BaseWebClient(@NonNull BiliWebView view, @Nullable ProgressBar progressBar) {
        this.webView = view;
        this.progressBar = progressBar;
        this.host = new WebHost(view);
    }

    public void attachContext(@Nullable Context context) {
        host.setContext(context);
    }

    public void setActivity(@Nullable AppCompatActivity activity) {
        host.setActivity(activity);
        attachContext(activity);
    }

    @NonNull
    public Context getContext() {
        return host.getContext();
    }

    @Nullable
    public AppCompatActivity getActivity() {
        return host.getActivity();
    }

    /** The page to open; the clients hear of it. */
    public void setUri(@Nullable Uri uri) {
        this.uri = uri;
        for (BaseUrlClient client : urlClients) {
            client.onUri(uri);
        }
        if (activityClient != null) {
            activityClient.onUri(uri);
        }
    }

    /** The page's settings, as the app's web pages have them. */
    public void configureSettings(@NonNull Uri uri) {
        WebViewHelper helper = new WebViewHelper(webView, progressBar);
        helper.init(uri, BiliConfig.getBuildNumber(), false);
        helper.setupWebSettings();
    }

    public void init() {
        configureSettings(uri != null ? uri : Uri.EMPTY);
        attachViews();
    }

    /** Gives the web view the page client. */
    public void attachViews() {
        webView.setWebViewClient(new PageClient());
    }

    public void start() {
        registerListeners();
    }

    /** Hands the page's downloads to the download callbacks. */
    public void registerListeners() {
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, length) -> {
            for (DownloadCallback callback : new ArrayList<>(downloadCallbacks)) {
                callback.onDownloadStart(url, userAgent, contentDisposition, mimeType, length);
            }
        });
    }

    public void addUrlClient(@NonNull BaseUrlClient client) {
        urlClients.add(client);
        client.onUri(uri);
    }

    /** The chrome client; the last one added answers. */
    public void addActivityClient(@NonNull BaseActivityClient client) {
        activityClient = client;
        client.onUri(uri);
        webView.setWebChromeClient(client);
    }

    public void addDownloadCallback(@NonNull DownloadCallback callback) {
        downloadCallbacks.add(callback);
    }

    public void setPageListener(@Nullable WebPageListener listener) {
        this.listener = listener;
    }

    /** Where the result of an activity that a client started (request code 255) goes. */
    @Nullable
    public BaseActivityClient getActivityResultHandler() {
        return activityClient;
    }

    /** Drops the clients and the listener; the web view's events then go nowhere. */
    public void release() {
        urlClients.clear();
        downloadCallbacks.clear();
        activityClient = null;
        listener = null;
        host.setActivity(null);
    }

    private void showProgress(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private class PageClient extends BaseSslErrorClient {
        @Override
        protected boolean handleUrl(BiliWebView view, String url) {
            for (BaseUrlClient client : new ArrayList<>(urlClients)) {
                if (client.shouldOverrideUrl(view, url)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageStartedWithFavicon(BiliWebView view, String url, Bitmap favicon) {
            showProgress(true);
            if (listener != null) {
                listener.onLoadingStarted(view, url);
            }
        }

        @Override
        public void onPageStarted(BiliWebView view, String url) {
            showProgress(false);
            if (listener != null) {
                listener.onPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(BiliWebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(BiliWebView view, int errorCode, String description, String failingUrl) {
            showProgress(false);
            if (listener != null) {
                listener.onReceivedError(view, errorCode);
            }
        }
    }
}
