/*
 * Shows an ad landing page in an AdWebLayout. The page is driven by a BaseInfoItem passed under
 * "ad_model" next to the URL in the intent data, the pair createIntent builds. parseIntent reads
 * the URI, the item, its extra, the download and open whitelists and the share settings. onCreate
 * hands these to the layout, loads the URL, and for special-industry ads overlays a risk notice
 * and reports it. Layout callbacks show the share button once a page finishes and keep the web
 * event client's URL current. A global-layout listener shrinks the web view by the keyboard
 * height. Start and stop broadcast page-in and page-out actions.
 */
package com.bilibili.ad.adview.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ImageFileLoader;
import app.player.InstallActionReceiver;
import common.R;
import app.player.ShareData;
import app.player.ShareMenuBuilder;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.ToolbarThemeHelper;

import com.bilibili.ad.adview.basic.ShareHelper;
import com.bilibili.ad.adview.web.layout.AdWebLayout;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.basic.model.ShareInfo;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.lib.ui.webview2.WebViewReporter;

import java.io.File;
import java.util.ArrayList;

import tv.danmaku.android.log.BLog;

public class AdWebActivity extends BaseToolbarActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdWebLayout.AdWebLayoutListener {

    private Uri uri;
    private AdWebLayout webLayout;
    private View contentFrame;
    private ImageView overflowButton;

    /**
     * Ad model from the intent; its callback string tags every reported event.
     */
    private BaseInfoItem adItem;
    @Nullable private FeedExtra feedExtra;
    /**
     * Copied from the ad extra; decides whether the share button appears once a page finishes, and
     * stays false without an extra.
     */
    private boolean enableShare;

    /**
     * These three are captured on the first layout pass only and serve as the baseline for
     * measuring the keyboard in onGlobalLayout.
     */
    private int rootViewHeight;
    private int bottomInset;
    private int webHeight;
    private boolean firstLayout = true;

    /**
     * Path of the preloaded share image file; null until that load succeeds, so a share before
     * then carries no image.
     */
    private String shareImagePath;
    @Nullable private ShareInfo shareInfo;
    /**
     * Passed to the web layout as is; null when the extra has no list or the cast in parseIntent
     * failed.
     */
    @Nullable private ArrayList<WhiteApk> downloadWhitelist = null;
    @Nullable private ArrayList<String> openWhitelist = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        WebViewReporter.onPageCreate("AdWebActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_ad_activity_adweb);

        parseIntent();
        // parseIntent has already called finish when there is no URI; returning here skips view
        // setup and loading.
        if (uri == null) {
            return;
        }
        initViews();
        // Registered after initViews has set webLayout; onDestroy removes it again.
        webLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        webLayout.setAdWebLayoutListener(this);
        webLayout.setWhiteApkList(downloadWhitelist);
        webLayout.setWhiteOpenList(openWhitelist);
        webLayout.setAdReportInfo(adItem);
        webLayout.loadAd(this, uri.toString());

        // The notice needs the special-industry flag and non-empty tips; the tips are read again
        // here for the null check before showing.
        if (isSpecialIndustry()) {
            String tips = (feedExtra != null ? feedExtra.specialIndustryTips : null);
            if (tips != null) {
                showRiskTips(tips);
                UiEvents.reportEventWithUrl("H5_risk_show", getAdCallback(), uri.toString());
            }
        }

    }

    private boolean isSpecialIndustry() {
        return feedExtra != null &&
                feedExtra.specialIndustry &&
                !TextUtils.isEmpty(feedExtra.specialIndustryTips);
    }

    private void initViews() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0);
        }
        prepareWindow();
        initToolbar();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setOverflowVisible(false);
        // onGlobalLayout gives this view FrameLayout params, so its parent must accept them.
        webLayout = (AdWebLayout) findViewById(R.id.web_content);
        contentFrame = findViewById(R.id.content_frame);
        overflowButton = (ImageView) findViewById(R.id.overflow);
        overflowButton.setOnClickListener(this);

    }

    /**
     * Finishes and leaves uri null when the intent or its data is missing. Otherwise every extra
     * is optional, and adItem, feedExtra and both lists may stay null.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Uri currentIntent = intent.getData();
        if (currentIntent == null) {
            BLog.w("AdWebActivity", "Intent data is null!!!");
            finish();
            return;
        }

        uri = currentIntent;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            adItem = bundle.getParcelable("ad_model");
        }
        if (adItem != null) {
            feedExtra = adItem.getExtra();
        }
        if (feedExtra != null) {
            try {
                // The unchecked casts expect ArrayLists and any exception is swallowed: if the
                // first cast fails both lists stay null, and if only the second fails just the
                // download list is set.
                downloadWhitelist = (ArrayList<WhiteApk>) feedExtra.downloadWhitelist;
                openWhitelist = (ArrayList<String>) feedExtra.openWhitelist;
            } catch (Exception e) {
            }
        }

        applyAdItem(adItem);

    }

    /**
     * Does nothing without an item or extra; otherwise copies the share flag and share info and
     * starts loading the share image as a file, whose path arrives through the callback.
     */
    private void applyAdItem(@Nullable BaseInfoItem item) {
        if (item == null || item.extra == null) {
            return;
        }
        enableShare = item.extra.enableShare;
        shareInfo = item.extra.shareInfo;
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.getShareImg())) {
            ImageFileLoader.loadFile(this, shareInfo.getShareImg(), new ImageFileLoader.SimpleImageFileCallback() {
                @Override public void onSuccess(@NonNull File file) {
                    shareImagePath = file.getAbsolutePath();
                }
            });
        }
    }

    /**
     * Fills gaps in the share info and returns it. A passed object is changed in place, so the
     * filled values stay in this.shareInfo for later shares. The title falls back to a fixed
     * string; the subtitle falls back to the page title, then to the title. Example: an info with
     * empty fields on page "Sale" gets the fixed title and subtitle "Sale", and a later share
     * keeps "Sale" even after the page changes.
     */
    @NonNull
    private ShareInfo fillShareInfo(@Nullable ShareInfo shareInfo) {
        ShareInfo fillShareInfo = null;
        if (shareInfo == null) {
            fillShareInfo = new ShareInfo();
        } else {
            fillShareInfo = shareInfo;
        }
        String title = fillShareInfo.getShareTitle();
        if (TextUtils.isEmpty(title)) {
            title = "分享链接";
        }
        fillShareInfo.setShareTitle(title);

        String subtitle = fillShareInfo.getShareSubtitle();
        if (TextUtils.isEmpty(subtitle)) {
            if (!TextUtils.isEmpty(webLayout.getTitle())) {
                subtitle = webLayout.getTitle();
            } else {
                subtitle = title;
            }
        }
        fillShareInfo.setShareSubtitle(subtitle);

        return fillShareInfo;
    }

    private void showRiskTips(@NonNull String tips) {
        // Inflating with contentFrame as root attaches the notice over the web content at once,
        // and the returned view is the frame itself.
        View riskView = LayoutInflater.from(this).inflate(R.layout.bili_ad_dialog_risk, (ViewGroup) contentFrame);
        RelativeLayout root = (RelativeLayout) riskView.findViewById(R.id.ad_risk_root);

        TextView title = (TextView) riskView.findViewById(R.id.ad_risk_title);
        title.setText(getString(R.string.ad_risk_tips_title));

        TextView message = (TextView) riskView.findViewById(R.id.ad_risk_message);
        message.setText(tips);

        TextView ok = (TextView) riskView.findViewById(R.id.ad_risk_ok);
        ok.setText(getString(R.string.ad_risk_tips_ok));
        // Tapping OK hides the notice's root view and reports the acknowledgement together with
        // the page URI.
        ok.setOnClickListener((View v) -> {
            root.setVisibility(View.GONE);
            UiEvents.reportEventWithUrl("H5_risk_ok", getAdCallback(), uri.toString());

        });
    }

    @Override protected void onStart() {
        super.onStart();
        // Broadcasts that the web page is in front; onStop sends the matching out action on every
        // stop.
        sendBroadcast(new Intent(InstallActionReceiver.ACTION_INSTALL_WEB_PAGE_IN));
    }

    /**
     * Same toolbar setup as the MWeb activity: built once, reused or inflated into the content
     * root, with close wired to finish.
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
            if (mToolbar instanceof AdWebToolbar) {
                ((AdWebToolbar) mToolbar).setOnMWebClickListener(() -> finish());
            }
        }
    }

    private void setOverflowVisible(boolean visible) {
        if (overflowButton != null) {
            overflowButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override protected void applyWindowInsets() {
        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int newFlags = w.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            w.getDecorView().setSystemUiVisibility(newFlags);
        }

        // Status bar handling runs only once a toolbar exists, since the status bar height is
        // added to it.
        if (mToolbar != null) {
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

            // On KitKat and later the content frame's top margin grows by the status bar height
            // each time this runs while the toolbar shows.
            if (mToolbar.getVisibility() != View.GONE) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
                lp.topMargin += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StatusBarUtils.getStatusBarHeight(this) : 0);
                contentFrame.requestLayout();
            }
        }
    }

    private void shareWebPage() {
        // Defaults are filled in at share time, so the subtitle can use the title of the page now
        // shown.
        ShareInfo shareInfo = fillShareInfo(this.shareInfo);

        ShareData shareData = new ShareData();
        shareData.title = shareInfo.getShareTitle();
        shareData.text = shareInfo.getShareSubtitle();
        shareData.imageUrl = shareImagePath;
        shareData.url = uri == null ? "" : uri.toString();
        shareData.type = "web";

        ShareMenuBuilder.create(this)
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(this)
                        .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                        .getGroups())
                .setShareCallback(new AdShareCallback(shareData))
                .setScene("h5")
                .show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The web layout gets the result first; super runs only if it is absent or did not consume
        // it.
        if (webLayout == null || !webLayout.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onBackPressed() {
        if (webLayout != null) {
            BiliWebView webView = webLayout.getWebView();
            // Back steps through web history first and leaves the activity only when there is
            // none.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a finishing stop hands the layout an empty URL, while the page-out broadcast is
        // sent on every stop.
        if (isFinishing()) {
            webLayout.loadAd(this, "");
        }
        sendBroadcast(new Intent(InstallActionReceiver.ACTION_INSTALL_WEB_PAGE_OUT));
    }

    private String getAdCallback() {
        // Returns the ad's callback string, or "" when there is no item or the string is empty, so
        // reports never receive null.
        return adItem != null && !TextUtils.isEmpty(adItem.getAdCb()) ? adItem.getAdCb() : "" ;
    }

    @Override protected void onDestroy() {
        if (webLayout != null) {
            // Jelly Bean added removeOnGlobalLayoutListener; earlier versions only have the older
            // removeGlobalOnLayoutListener name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                webLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            webLayout.hideLoading();
        }

        super.onDestroy();
        WebViewReporter.onPageDestroy("AdWebActivity");
    }

    /**
     * Packs the item under "ad_model" and the URL as intent data, the keys parseIntent reads back.
     */
    public static Intent createIntent(Context context, String url, BaseInfoItem item) {
        Intent intet = new Intent(context, AdWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ad_model", item);
        intet.putExtras(bundle);
        intet.setData(Uri.parse(url));
        return intet;
    }

    @Override public void onClick(View v) {
        if (v == overflowButton) {
            shareWebPage();
        }
    }

    /**
     * Measures the keyboard as root height minus visible frame bottom minus the bottom inset seen
     * on the first pass. Example: root 1920 and first visible bottom 1800 give an inset of 120. A
     * later visible bottom of 1000 gives a keyboard of 800, so a first-pass web height of 1600
     * becomes 800.
     */
    @Override public void onGlobalLayout() {
        if (webLayout == null) {
            return;
        }
        if (firstLayout) {
            webHeight = webLayout.getMeasuredHeight();
            rootViewHeight = getWindow().getDecorView().getRootView().getHeight();
            Rect browRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(browRect);
            bottomInset = rootViewHeight - browRect.bottom;
            firstLayout = false;
        }
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int keyboardHeight = rootViewHeight - r.bottom - bottomInset;
        // With no keyboard the layout fills its parent; otherwise its height is cut by the
        // keyboard. Each pass assigns new params, replacing any margins set earlier.
        if (keyboardHeight == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webLayout.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, webHeight - keyboardHeight);
            webLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onPageFinished(String url) {
        // Share button visibility follows enableShare each time a page finishes.
        setOverflowVisible(enableShare);
    }

    @Override
    public void onPageStarted(String url) {
        // Keep the current page url up to date
        if (getWebEventClient() != null) {
            getWebEventClient().setCurrentUrl(url);
        }
    }

    /**
     * Share callback that adds ad reporting: share_click when a share URL is prepared and
     * share_success when one is set. Both are skipped for an empty URL and tagged with the ad
     * callback string.
     */
    private class AdShareCallback extends ShareHelper {

        private AdShareCallback(ShareData data) {
            super(BiliContext.getApplication(), data);
        }

        @Override public void onUrlPrepared(@Nullable String url) {
            super.onUrlPrepared(url);
            if (!TextUtils.isEmpty(url)) {
                UiEvents.reportEventWithUrl("share_click", getAdCallback(), url);
            }
        }

        @Override public void onShareUrlSet(@Nullable String url) {
            super.onShareUrlSet(url);
            if (!TextUtils.isEmpty(url)) {
                UiEvents.reportEventWithUrl("share_success", getAdCallback(), url);
            }
        }
    }
}
