package com.bilibili.comic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.lib.biliweb.WebViewHelper;
import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * Base of the comic web screens: the subclass's layout holds a web view ({@code webview}, with an
 * optional {@code progress_horizontal}); {@link #readUriFromIntent()} gives the page that it shows.
 * A link to a chapter (the reader's address) goes to {@link #handleCustomUrl(String)}.
 */
public abstract class BaseWebActivity extends BaseToolbarActivity {

    protected BiliWebView webView;
    /** The page to show, read from the intent. */
    protected String uri;
    /** The page that finished loading last, null before the first one. */
    protected String currentUrl;
    private WebViewHelper webHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        readUriFromIntent();
        prepare();
        initViews();
        initListeners();
        loadContent();
    }

    protected abstract int layoutId();

    protected abstract void readUriFromIntent();

    /** The toolbar, with its back arrow. */
    protected void prepare() {
        showBackButton();
    }

    /** Sets the web view up and loads the page. */
    protected void initViews() {
        webView = (BiliWebView) findViewById(R.id.webview);
        webHelper = new WebViewHelper(webView, (ProgressBar) findViewById(R.id.progress_horizontal));
        webHelper.init(uri == null ? null : Uri.parse(uri), 1, false);
        webHelper.setupWebSettings();
        if (uri != null) {
            webView.loadUrl(uri);
        }
    }

    /** Follows the page: the loaded address, and the chapter links. */
    protected void initListeners() {
        webView.setWebViewClient(new WebViewHelper.BaseWebViewClient(webHelper) {
            @Override
            protected void onLoadUri(Uri loaded) {
                currentUrl = loaded.toString();
                showShareButton();
            }

            @Override
            protected boolean interceptUrl(BiliWebView view, String url) {
                return url != null && url.contains("manga.bilibili.com/m/mc") && handleCustomUrl(url);
            }
        });
    }

    /** What the screen shows beside the page: nothing here. */
    protected void loadContent() {
    }

    /** Whether the screen takes a chapter link itself; otherwise the web view loads it. */
    protected boolean handleCustomUrl(String url) {
        return false;
    }

    /** A page has loaded, which can be shared. */
    public void showShareButton() {
    }

    /** Shares the page shown. */
    protected void showShareMenu() {
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, currentUrl);
        startActivity(Intent.createChooser(send, getTitle()));
    }

    @Override
    protected void onDestroy() {
        if (webHelper != null) {
            webHelper.release();
        }
        super.onDestroy();
    }
}
