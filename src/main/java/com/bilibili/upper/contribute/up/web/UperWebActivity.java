/*
 * Shows one web page in a toolbar screen and connects it to JavaScript bridge modules. onCreate
 * takes the page address from the intent data, or from a "url" string extra when there is no data.
 * It then applies the URL flags that hide the toolbar or status bar, sets up the WebView through
 * WebViewHelper, registers the bridge modules and loads the page. Pages call back through the "ui"
 * module (title, navigation, status bar) and the "uper" module (returning tags), and openUri swaps
 * the intent to load a new address. toolbarHidden stops back navigation from restoring the title
 * once the toolbar is gone.
 */
package com.bilibili.upper.contribute.up.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import app.player.DeviceIdentifier;
import app.player.LegacyJsBridge;
import app.player.LegacyUiJsHandler;
import app.player.PvInfo;
import app.player.ResourceIds9;
import app.player.StatusBarUtils;
import app.player.ThemePreferences;
import app.player.ThemeUtils;
import app.player.ToolbarThemeHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.lib.biliweb.WebContainer;
import com.bilibili.lib.biliweb.WebContainerHelper;
import com.bilibili.lib.biliweb.WebViewHelper;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.lib.ui.webview2.WebViewReporter;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * Web页面的Activity基础类，作为PV和统计功能的宿主进行处理
 * 提供一个最简单的实现
 * 可以通过继承的方式重写其中方法和属性
 * 来按照我们的需要添加一些通用的功能
 */
public class UperWebActivity extends BaseToolbarActivity implements WebContainer {

    private static final String TAG = "UperWebActivity";
    protected BiliWebView webView;
    protected ProgressBar progressBar;
    protected WebViewHelper webViewHelper;
    /**
     * Null when WebViewHelper could not create a bridge, and every use checks for that.
     */
    private LegacyJsBridge jsBridge;
    /**
     * Address the screen started with, or the last one passed to openUri. It is handed to
     * WebViewHelper.init.
     */
    private Uri initialUri;
    /**
     * Address actually passed to loadUrl.
     */
    private Uri currentUri;
    private View contentFrame;
    /**
     * Set by hideToolbar and never cleared, so after that the back-press title refresh stays off.
     */
    private boolean toolbarHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebViewReporter.onPageCreate("UperWebActivity");
        super.onCreate(savedInstanceState);
        // Must run before initialUri is read, so a launch that carries only a "url" extra still
        // has a Uri.
        this.ensureIntentData();
        this.initialUri = this.getIntent().getData();
        // The result is ignored. The intent data is read again below, so any change an override
        // makes is picked up.
        this.checkIntentData();
        Uri intentUri = this.getIntent().getData();
        // With neither intent data nor a non-empty "url" extra there is nothing to load, and the
        // screen closes.
        if (intentUri == null) {
            BLog.e(TAG, "Intent data is null!!!");
            this.finish();
            return;
        }

        // Reference comparison: it logs only when the intent now holds a different Uri object than
        // before checkIntentData.
        if (intentUri != this.initialUri) {
            BLog.ifmt(TAG, "Change url %s to %s", initialUri, intentUri);
        }

        if (ThemePreferences.isLightTheme(this)) {
            this.currentUri = intentUri.buildUpon().appendQueryParameter("night", "1").build();
        } else {
            this.currentUri = intentUri;
        }
        // 最终仍使用原始地址加载
        this.currentUri = intentUri;
        // The layout must be set before initViews looks up the progress bar, WebView and content
        // frame.
        this.setContentView(ResourceIds9.Layout2.bili_app_upper_fragment_web);
        this.initViews();
        // Runs after initViews because hideToolbar needs mToolbar and contentFrame to act.
        this.applyUrlFlags(intentUri);
        // Needs webView and progressBar from initViews.
        this.setupWebView();

        this.webView.loadUrl(this.currentUri.toString());
    }


    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Only the custom toolbar has the close button, and pressing it finishes the screen.
        if (mToolbar instanceof UperWebToolBar) {
            ((UperWebToolBar) mToolbar).setOnTitleEventListener(() -> finish()); // 设置title内close按钮的事件
        }
    }

    @Override
    protected void tintSystemBar() {
        Window window = getWindow();
        // On KitKat and later the layout extends under the status bar, so the block below pushes
        // the content down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int layoutParams = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(layoutParams);
        }

        if (mToolbar != null) {
            if (StatusBarUtils.isStatusBarColorSupported()) {
                if (ToolbarThemeHelper.isNightTheme(this)) {
                    StatusBarUtils.setStatusBarDarkMode(this);
                } else {
                    StatusBarUtils.clearStatusBarDarkMode(this);
                }
            } else {
                StatusBarUtils.applyStatusBarTintOnly(this, ThemeUtils.getThemeAttrColor(this, ResourceIds9.Attr.colorPrimary));
            }
            StatusBarUtils.fitToolbarToStatusBar(this, mToolbar);

            // With a visible toolbar, the status bar height is added to the content frame's top
            // margin. For example, a 20 px margin and a 24 px bar give 44 px. hideToolbar later
            // sets it back to 0.
            if (mToolbar.getVisibility() != View.GONE) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
                int topMargin = layoutParams.topMargin + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StatusBarUtils.getStatusBarHeight((Context) this) : 0);
                layoutParams.topMargin = topMargin;
                contentFrame.requestLayout();
            }
        }
    }

    private void setupWebView() {
        this.webViewHelper = new WebViewHelper(this.webView, this.progressBar);

        this.webViewHelper.init(this.initialUri, -1, false);

        this.webViewHelper.setupWebSettings();
        this.webViewHelper.setDebugEnabled(false);

        this.webView.setWebChromeClient(new UperWebChromeClient(this.webViewHelper));
        this.webView.setWebViewClient(new UperWebViewClient(this.webViewHelper));

        // The activity is passed as both arguments. Modules are registered only if creation
        // succeeded.
        this.jsBridge = this.webViewHelper.createJsBridge(this, this);
        if (this.jsBridge != null) {
            // Extra modules go through registerHandler, and the defaults through
            // registerLegacyHandler. The base getExtraJsBridges returns null, so by default only
            // "ui" and "uper" are added.
            Map<String, JsBridgeModuleFactoryV2> extraHandlers = this.getExtraJsBridges();
            if (extraHandlers != null) {
                for (Map.Entry<String, JsBridgeModuleFactoryV2> entry : extraHandlers.entrySet()) {
                    this.jsBridge.registerHandler(entry.getKey(), entry.getValue());
                }
            }
            Map<String, JsBridgeModuleFactoryV2> uperHandlers = this.getDefaultJsBridges();
            for (Map.Entry<String, JsBridgeModuleFactoryV2> entry : uperHandlers.entrySet()) {
                this.jsBridge.registerLegacyHandler(entry.getKey(), entry.getValue());
            }
        }
    }

    private void initViews() {
        this.progressBar = this.findViewById(ResourceIds9.Id.progress_horizontal);
        this.webView = this.findViewById(ResourceIds9.Id.webview);
        // Called here after the WebView lookup, then the content frame that tintSystemBar and
        // hideToolbar adjust is found.
        this.initToolbar();
        this.contentFrame = this.findViewById(ResourceIds9.Id.content_frame);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the status bar is see-through, so the content under it shows.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        this.showBackButton();
        // Empty in this class.
        this.dismiss();
    }

    private void ensureIntentData() {
        // Only fills in data when it is absent. An empty or missing "url" extra leaves it null,
        // and onCreate then closes the screen.
        if (this.getIntent().getData() == null) {
            String data = this.getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(data)) {
                this.getIntent().setData(Uri.parse(data));
            }
        }
    }

    private void applyUrlFlags(Uri uri) {
        // Flags come from the page URL itself: navhide=1 hides the toolbar and stahide=1 sets
        // fullscreen. Any other value, or none, does nothing. For example, ...?navhide=1&stahide=0
        // hides only the toolbar.
        String hideNavStr = uri.getQueryParameter("navhide");
        String statusBarStr = uri.getQueryParameter("stahide");
        if ("1".equals(hideNavStr)) {
            hideToolbar();
        }
        if ("1".equals(statusBarStr)) {
            setFullscreen(true);
        }
    }

    void hideToolbar() {
        // runOnUiThread lets this be called from any thread, and it runs at once when already on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing until initViews has found the views.
                if (mToolbar != null && contentFrame != null) {
                    Window window = getWindow();
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
                    toolbarHidden = true;
                    mToolbar.setVisibility(View.GONE);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(null);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }
                    // Removes the status bar offset added in tintSystemBar, since the toolbar no
                    // longer takes space.
                    layoutParams.topMargin = 0;
                    contentFrame.requestLayout();
                }
            }
        });
    }

    void setFullscreen(boolean fullscreen) {
        // Skipped once the activity is finishing.
        if (getWindow() != null && !isFinishing()) {
            if (fullscreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void openUri(Uri uri, boolean noCache) {
        BLog.i(TAG, "load new uri: " + uri);
        // Replaces the intent so checkIntentData and getIntent see the new address.
        this.setIntent(new Intent(Intent.ACTION_VIEW, uri));
        this.checkIntentData();
        this.initialUri = uri;
        // Read back from the intent so that a change made by a checkIntentData override is what
        // gets loaded.
        this.currentUri = this.getIntent().getData();
        this.webView.loadUrl(this.currentUri.toString());
    }

    @Override
    public void onDestroy() {
        if (this.jsBridge != null) {
            this.jsBridge.start();
        }

        if (this.webViewHelper != null) {
            // Releases the WebView helper before the base class tears down the activity, and the
            // page-destroy report follows after.
            this.webViewHelper.release();
        }
        super.onDestroy();
        WebViewReporter.onPageDestroy("UperWebActivity");
    }

    /**
     * 运行前检查数据
     *
     * @return 检查是否通过
     */
    protected boolean checkIntentData() {
        // The base check always returns false, and no caller here reads the result.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            // Waits 1000 ms after goBack before reading the WebView title, then puts it in the
            // action bar.
            this.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!toolbarHidden) { // 判断是否重新设置title，false表示重新设置
                        String title = webView.getTitle();
                        getSupportActionBar().setTitle(title);
                    }
                }
            }, 1000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public JSONObject getExtraInfoContainerInfo() {
        JSONObject containerInfo = new JSONObject();
        // Pages get a JSON object with build fixed at -1, the device id and the status bar height
        // in pixels.
        containerInfo.put("build", -1);
        containerInfo.put("deviceId", DeviceIdentifier.getDeviceId(this.getApplication()));
        containerInfo.put("statusBarHeight", StatusBarUtils.getStatusBarHeight((Context) this));
        return containerInfo;
    }

    @Override
    public void invokeCallback(Object... params) {
        // Forwarded to pages as a bridge event, and dropped when there is no bridge.
        if (jsBridge != null) {
            jsBridge.notifyEvent(params);
        }
    }

    @Override
    public void dismiss() {
    }

    @Nullable
    protected Map<String, JsBridgeModuleFactoryV2> getExtraJsBridges() {
        // Subclasses return name-to-factory pairs to register; null adds none.
        return null;
    }

    @CallSuper
    @NonNull
    protected Map<String, JsBridgeModuleFactoryV2> getDefaultJsBridges() {
        // A new map is built on each call. Overrides must call super to keep "ui" and "uper".
        Map<String, JsBridgeModuleFactoryV2> defaultHandlers = new HashMap<>();
        defaultHandlers.put("ui", new LegacyUiJsHandler.LegacyUiHandlerFactory(new UperWebCallback(this)));
        // getTags on this module finishes this activity with the tags as its result.
        defaultHandlers.put("uper", new UperJsBridge.UperJsBridgeProvider(this));
        return defaultHandlers;
    }

    @Override
    public void handleMessage(PvInfo pvInfo) {
        // Page-view info is dispatched through the shared web container helper with this activity
        // as the container.
        WebContainerHelper.dispatchEvent(this, pvInfo);
    }

    /**
     * Leaves Uri and Intent handling empty, so those callbacks do nothing here.
     */
    class UperWebChromeClient extends WebViewHelper.BaseChromeClient {

        public UperWebChromeClient(@NonNull WebViewHelper helper) {
            super(helper);
        }

        @Override
        protected void handleUri(Uri data) {
        }

        @Override
        protected void handleIntent(Intent data) {
        }
    }

    class UperWebViewClient extends WebViewHelper.BaseWebViewClient {

        public UperWebViewClient(@NonNull WebViewHelper helper) {
            super(helper);
        }

        @Override
        protected void onLoadUri(Uri uri) {
        }

        @Override
        protected boolean interceptUrl(BiliWebView view, String uri) {
            // No URL is intercepted here.
            return false;
        }
    }

}
