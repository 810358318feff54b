/*
 * Shows an ad landing page in an MWebLayout inside a toolbar activity. onCreate may first replace
 * the intent data with a "url" extra. It then lets subclasses swap the data through onExtraInit.
 * It finishes if no data is left; otherwise it inflates the layout and loads the resulting URI.
 * Back presses walk the web history before leaving, activity results go to the layout first, and
 * the overflow button opens a share menu built from the URI and the page title. A finishing stop
 * gives the layout an empty URL, and onDestroy broadcasts a close action before reporting the page
 * destroyed.
 */
package com.bilibili.ad.adview.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.player.AdActionReceiver;
import common.R;
import app.player.ShareData;
import app.player.ShareMenuBuilder;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.ToolbarThemeHelper;

import com.bilibili.ad.adview.basic.ShareHelper;
import com.bilibili.ad.adview.web.layout.MWebLayout;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.lib.ui.webview2.WebViewReporter;

import tv.danmaku.android.log.BLog;

/**
 * 用于展示广告的webview
 */
public class AdMWebActivity extends BaseToolbarActivity implements View.OnClickListener {

    private static final String TAG = "AdMWebActivity";

    /**
     * The URI that was loaded; shareWebPage reuses it as the shared link, or shares an empty
     * string when it is null.
     */
    private Uri uri;
    @Nullable protected ProgressBar progressBar;
    private View contentFrame;
    private ImageView overflowButton;

    private Snackbar snackbar;

    private MWebLayout webLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        WebViewReporter.onPageCreate(TAG);
        super.onCreate(savedInstanceState);
        // Runs before the data is read below, so onExtraInit and the load both see the rewritten
        // URL.
        redirectIntentUrl();

        // Kept only to detect whether onExtraInit replaced the data; the comparison is by
        // reference and only decides whether to log.
        Uri previousIntent = getIntent().getData();
        onExtraInit();
        Uri currentIntent = getIntent().getData();
        // Without data there is nothing to load, so the activity closes before any layout is
        // inflated.
        if (currentIntent == null) {
            BLog.w(TAG, "Intent data is null!!!");
            finish();
            return;
        }
        if (currentIntent != previousIntent) {
            BLog.ifmt(TAG, "Change url %s to %s", previousIntent, currentIntent);
        }

        uri = currentIntent;
        setContentView(R.layout.bili_ad_activity_admweb);
        initViews();

        webLayout.loadAd(this, uri.toString());
    }

    // Hook for subclasses; it may replace the intent data.
    protected void onExtraInit() {
    }

    private void redirectIntentUrl() {
        Uri extraData = getIntent().getData();
        if (extraData == null || extraData.toString().toLowerCase().startsWith("bilibili://browser")) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                getIntent().setData(Uri.parse(url));
            }
        }
    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A color of 0 makes the status bar fully transparent on Lollipop and later.
            getWindow().setStatusBarColor(0);
        }
        prepareWindow();
        initToolbar();
        // The window resizes for the soft keyboard and starts with the keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setOverflowVisible(false);
        webLayout = (MWebLayout) findViewById(R.id.ad_mweb);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);

        contentFrame = findViewById(R.id.content_frame);

        overflowButton = (ImageView) findViewById(R.id.overflow);
        overflowButton.setOnClickListener(this);
    }

    @Override protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the toolbar only once. It reuses a nav_top_bar already in the layout, or else
     * inflates the ad top bar into the content root. Inflating with a root attaches the view and
     * returns the root, hence the lookup by id afterwards.
     */
    @Override protected void initToolbar() {
        if (mToolbar == null) {
            View toolbar = findViewById(R.id.nav_top_bar);
            if (toolbar == null) {
                toolbar = getLayoutInflater().inflate(R.layout.bili_ad_layout_navigation_top_bar_adweb, (ViewGroup) findViewById(android.R.id.content));
                mToolbar = (Toolbar) toolbar.findViewById(R.id.nav_top_bar);
            } else {
                mToolbar = (Toolbar) toolbar;
            }
            mToolbar.setContentInsetsAbsolute(0, 0);
            setupToolbar(mToolbar);
            // On an AdWebToolbar, the close button finishes the activity.
            if (mToolbar instanceof AdWebToolbar) {
                ((AdWebToolbar) mToolbar).setOnMWebClickListener(() -> finish());
            }
        }
    }

    private void setOverflowVisible(boolean visible) {
        if (overflowButton != null) {
            // INVISIBLE rather than GONE, so the button keeps its space in the toolbar.
            overflowButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Lets content draw under the status bar. Status bar icons go dark or light by night theme, or
     * the bar is tinted with colorPrimary where its color can't be set. The toolbar then grows by
     * the status bar height.
     */
    @Override protected void applyWindowInsets() {
        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int newFlags = w.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            w.getDecorView().setSystemUiVisibility(newFlags);
        }

        if (StatusBarUtils.isStatusBarColorSupported()) {
            if (ToolbarThemeHelper.isNightTheme(this)) {
                StatusBarUtils.setStatusBarDarkMode(this);
            } else {
                StatusBarUtils.clearStatusBarDarkMode(this);
            }
        } else {
            StatusBarUtils.applyStatusBarTintOnly(this, ThemeUtils.getThemeAttrColor(this, R.attr.colorPrimary));
        }

        StatusBarUtils.addStatusBarHeightToView(this, mToolbar);

        // When the toolbar is showing, the content frame moves down by the status bar height on
        // KitKat and later; the height is added to the current top margin on every call.
        if (mToolbar.getVisibility() != View.GONE) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
            lp.topMargin += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StatusBarUtils.getStatusBarHeight(this) : 0);
            contentFrame.requestLayout();
        }
    }

    private void shareWebPage() {
        // The page title is read at tap time, so it reflects the page currently shown.
        String title = webLayout.getTitle();

        ShareData shareData = new ShareData();
        shareData.title = "分享链接";
        shareData.url = uri == null ? "" : uri.toString();
        // The text is the page title, or the fixed share title when the page has none.
        shareData.text = TextUtils.isEmpty(title) ? shareData.title : title;
        shareData.type = "web";

        ShareMenuBuilder.create(this)
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(this)
                        .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                        .getGroups())
                .setShareCallback(new ShareHelper(AppHolder.getApplication(), shareData))
                .setScene("h5")
                .show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The layout gets the result first; super handles it only when there is no layout yet or
        // the layout did not consume it.
        if (webLayout == null || !webLayout.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onBackPressed() {
        if (webLayout != null) {
            BiliWebView webView = webLayout.getWebView();
            // Goes back one page while the WebView has history; only with no history does the
            // default back handling run.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a finishing stop hands the layout an empty URL; a stop from going to the background
        // leaves the page loaded.
        if (isFinishing() && webLayout != null) {
            webLayout.loadAd(this, "");
        }
    }

    @Override protected void onDestroy() {
        // The close broadcast is sent first during teardown, carrying the AdActionReceiver remove
        // action and no extras.
        sendCloseBroadcast();
        // A snackbar that is still showing or queued is dismissed and the reference dropped.
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
            snackbar = null;
        }
        if (webLayout != null) {
            webLayout.hideLoading();
        }

        super.onDestroy();
        WebViewReporter.onPageDestroy(TAG);
    }

    private void sendCloseBroadcast() {
        Intent intent = new Intent();
        intent.setAction(AdActionReceiver.callbackRemoveAction);
        sendBroadcast(intent);
    }

    @Override public void onClick(View v) {
        // Only the overflow button is handled; clicks from other views are ignored.
        if (v == overflowButton) {
            shareWebPage();
        }
    }
}
