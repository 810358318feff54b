package app.player;

import android.support.annotation.Nullable;

import com.bilibili.app.comm.hybrid.BiliWebView;

/**
 * Callbacks from a web panel. Any web view or url argument may be null, so handlers must check
 * before using them.
 */
public interface WebPanelListener {

    /**
     * called on page created
     */
    void onPageCreated(@Nullable BiliWebView webView);

    /**
     * called on progress change
     */
    void onProgressChanged(@Nullable BiliWebView webView, int progress);

    /**
     * called on back icon clicked
     */
    void onBackClicked(@Nullable BiliWebView webView, @Nullable String url);

    /**
     * called on result of page loading
     */
    void onLoadResult(boolean result, @Nullable String url);

    /**
     * called on close icon clicked
     */
    void onCloseClicked(@Nullable BiliWebView webView, @Nullable String url);

    /**
     * called on url changed
     */
    void onUrlChanged(@Nullable BiliWebView webView, @Nullable String url);
}
