package app.player;

import android.support.annotation.Nullable;

import com.bilibili.app.comm.hybrid.BiliWebView;

/**
 * A web client's page events (see BaseWebClient): a page that starts loading, is started and
 * finished (the web view wrapper's names), fails, or a link that calls up another app.
 */
public class WebPageListener {

    public void onLoadingStarted(@Nullable BiliWebView view, @Nullable String url) {
    }

    public void onPageStarted(@Nullable BiliWebView webView, @Nullable String url) {
    }

    public void onPageFinished(@Nullable BiliWebView webView, @Nullable String url) {
    }

    /** Whether the app that a link named was opened. */
    public void onCallUp(boolean openSuccess, @Nullable String uri) {
    }

    protected void onReceivedError(@Nullable BiliWebView webView, int errorCode) {
    }
}
