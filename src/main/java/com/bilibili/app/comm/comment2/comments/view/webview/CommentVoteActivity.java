/*
 * Shows a web page in a panel pushed down from the top of the screen and wires that page to native
 * code. onCreate takes the URL from the intent data, or from the "url" extra when there is no
 * data, and finishes at once if neither gives one. It then sets the top margin and finds the
 * views. initWebView needs the webView and progressBar fields that initViews fills, so that order
 * matters. It configures the WebView, registers the "following" and "ui" bridge modules and builds
 * the WebProxy, and the page loads last. Later navigations, activity results, back presses and
 * link warnings pass through the same webConfigHolder and webHelper.
 */
package com.bilibili.app.comm.comment2.comments.view.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.AppResources2;
import app.player.JsBridge;
import app.player.PvInfo;
import app.player.ThemeUtils;
import app.player.UiJsHandler;
import app.player.WebProxy;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;
import com.bilibili.lib.biliweb.BiliWebViewConfigHolder;
import com.bilibili.lib.biliweb.WebContainer;
import com.bilibili.lib.biliweb.WebContainerHelper;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.webview2.BaseImgChooserChromeClient;
import com.bilibili.lib.ui.webview2.WebViewReporter;
import com.bilibili.magicasakura.widgets.TintImageView;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class CommentVoteActivity extends BaseAppCompatActivity implements BiliWebViewConfigHolder.ChromeEventListener,
        BiliWebViewConfigHolder.WebClientListener, WebContainer {

    private static final String TAG = "CommentVoteActivity";
    private JsBridge jsBridge;

    protected WebView webView;
    protected BiliWebViewConfigHolder webConfigHolder;
    protected WebProxy webHelper;
    protected ProgressBar progressBar;

    /**
     * The first URL of the current load. It is passed to configure and checked by
     * showLinkWarning's trust test, and openUri replaces it.
     */
    private Uri initialUri;
    /**
     * The URL actually loaded into the WebView, both in onCreate and in openUri.
     */
    private Uri currentUri;
    private View contentFrame;
    private Snackbar warningSnackbar;
    private BaseImgChooserChromeClient imageChooserClient;

    private static final int[] themeAttrs = {AppResources2.Attr.navigationTopBarSize};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebViewReporter.onPageCreate(TAG);
        super.onCreate(savedInstanceState);
        // Must run before getData is read below, because it may fill in the intent data from the
        // "url" extra.
        resolveIntentUrl();
        initialUri = getIntent().getData();
        Uri uri = getIntent().getData();
        if (uri == null) {
            BLog.w(TAG, "Intent data is null!!!");
            finish();
            return;
        }
        if (uri != initialUri) {
            BLog.ifmt(TAG, "Change url %s to %s", initialUri, uri);
        }
        currentUri = uri;
        setContentView(AppResources2.LayoutIds.bili_app_activity_comment2_vote_detail);
        adjustTopMargin();
        initViews();
        initWebView();
        webView.loadUrl(currentUri.toString());
    }

    /**
     * Clamps the "top_margin" extra, default 0, to half the screen height. For example, on a 2000
     * px tall screen an extra of 1500 becomes 1000, while 300 stays 300.
     */
    private void adjustTopMargin() {
        int topMargin = getIntent().getIntExtra("top_margin", 0);
        int maxTopMargin = getScreenHeight(this) / 2;
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(AppResources2.Id.content_layout);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams();
        topMargin = (topMargin > maxTopMargin) ? maxTopMargin : topMargin;
        marginLayoutParams.topMargin = topMargin;
        constraintLayout.setLayoutParams(marginLayoutParams);
        // A click that reaches the parent of the content layout finishes the activity.
        if (constraintLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) constraintLayout.getParent()).setOnClickListener(view -> finish());
        }
    }

    private int getScreenHeight(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private boolean shouldUseImmersive() {
        return false;
    }

    private void initWebView() {
        webConfigHolder = new BiliWebViewConfigHolder(webView, progressBar);
        // The trust and configuration settings are keyed on initialUri, not on any URL loaded
        // later.
        webConfigHolder.configure(initialUri, 1, false);
        webConfigHolder.enableCookies();
        // shouldUseImmersive always returns false, so debugging stays off here.
        webConfigHolder.setDebuggable(shouldUseImmersive());
        imageChooserClient = webConfigHolder.createChromeClient(this);
        webView.setWebChromeClient(imageChooserClient);
        BiliWebViewConfigHolder.BasePageClient pageClient = webConfigHolder.createLegacyClient(this);
        webView.setWebViewClient(pageClient);
        jsBridge = webConfigHolder.build(this, this);
        // build may return null. In that case no modules are registered, and invokeCallback does
        // nothing.
        if (jsBridge != null) {
            // Extra modules are registered through registerHandler before the defaults, which go
            // through registerLegacyHandler. The base class returns null, so by default only the
            // defaults are added.
            Map<String, JsBridgeModuleFactory> objects = getExtraJsObjects();
            if (objects != null) {
                for (Map.Entry<String, JsBridgeModuleFactory> entry : objects.entrySet()) {
                    jsBridge.registerHandler(entry.getKey(), entry.getValue());
                }
            }
            final Map<String, JsBridgeModuleFactory> bridgeObjects = getDefaultJsObjects();
            for (Map.Entry<String, JsBridgeModuleFactory> entry : bridgeObjects.entrySet()) {
                jsBridge.registerLegacyHandler(entry.getKey(), entry.getValue());
            }
        }
        webHelper =
                new WebProxy.ProxyBuilder(this, webView).setInitialUri(currentUri).setShareController(new CommentVoteWebClient(this)).build();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // webHelper gets the first chance at every result. Only results it does not consume fall
        // through to the file chooser or to super.
        if (!webHelper.onActivityResult(requestCode, resultCode, data)) {
            // 255 is the request code used for the file chooser
            if (requestCode == 255) {
                imageChooserClient.onReceiveFile(resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(AppResources2.Id.progress_horizontal);
        webView = (WebView) findViewById(AppResources2.Id.webview);
        contentFrame = findViewById(AppResources2.Id.content_frame);
        TextView title = (TextView) findViewById(AppResources2.Id.title);
        TintImageView close = (TintImageView) findViewById(AppResources2.Id.close);
        close.setImageTintList(AppResources2.ColorResources.daynight_color_text_supplementary_dark);
        close.setOnClickListener(view -> finish());
        title.setText(getString(AppResources2.StringResources.comment2_vote_detail_title));
        title.setTextColor(ThemeUtils.getThemeAttrColor(this, android.R.attr.textColorPrimary));
        contentFrame.setBackgroundColor(ContextCompat.getColor(this,
                AppResources2.ColorResources.daynight_color_background_card));
    }

    @Override
    public void onPageStarted2(WebView view, String url) {
    }

    /**
     * Always returns false, so this activity never claims a navigation itself.
     */
    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        return false;
    }

    @Override
    public void onPageFinished2(WebView webView, String url) {
    }

    @Override
    public void onReceivedError2(WebView webView, int errorCode, String description) {
    }

    @Override
    public void onTitleReceived(String s) {
    }

    /**
     * The chooser result comes back through onActivityResult with request code 255.
     */
    @Override
    public void onFileChooser(Intent intent) {
        startActivityForResult(intent, 255);
    }

    /**
     * Both warning callbacks show the same snackbar over contentFrame.
     */
    @Override
    public void onShowWarning(Uri uri) {
        showLinkWarning(contentFrame, uri);
    }

    @Override
    public void onShowWarning2(Uri uri) {
        showLinkWarning(contentFrame, uri);
    }

    private void resolveIntentUrl() {
        if (getIntent().getData() == null) {
            String rawUrl = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(rawUrl)) {
                getIntent().setData(Uri.parse(rawUrl));
            }
        }
    }

    /**
     * Replaces the activity intent with an ACTION_VIEW intent for the new URI, so getData below
     * returns it. It also resets initialUri, so later link warnings judge trust against the new
     * page. isFinish is not read here.
     */
    @Override
    public void openUri(Uri uri, boolean isFinish) {
        BLog.i(TAG, "load new uri: " + uri);
        setIntent(new Intent(Intent.ACTION_VIEW, uri));
        shouldInterceptLoad();
        initialUri = uri;
        currentUri = getIntent().getData();
        // webHelper is restarted before the new URL is loaded.
        webHelper.onStart();
        webView.loadUrl(currentUri.toString());
    }

    /**
     * Releases the bridge, then webHelper, then the config holder, before super.onDestroy and the
     * destroy report. Each step is skipped if that object was never built, for example when
     * onCreate finished early for lack of a URL.
     */
    @Override
    public void onDestroy() {
        if (jsBridge != null) {
            jsBridge.start();
        }
        if (webHelper != null) {
            webHelper.destroy();
        }
        if (webConfigHolder != null) {
            webConfigHolder.release();
        }
        super.onDestroy();
        WebViewReporter.onPageDestroy(TAG);
    }

    protected boolean shouldInterceptLoad() {
        return false;
    }

    /**
     * Package-private so that CommentVoteWebClient and VoteBridgeHost can clear the warning. The
     * field is cleared only when a snackbar is shown or queued.
     */
    void dismissWarning() {
        if (warningSnackbar != null && warningSnackbar.isShownOrQueued()) {
            warningSnackbar.dismiss();
            warningSnackbar = null;
        }
    }

    /**
     * The warning appears only when neither the initial page host nor the link host is trusted. It
     * lasts 6000 ms, and its text may wrap up to 4 lines. Tapping the action dismisses it and
     * clears the field.
     */
    private void showLinkWarning(View contentView, Uri linkUri) {
        if (contentView != null && !webConfigHolder.isTrustedHost(initialUri) &&
                !webConfigHolder.isTrustedHost(linkUri)) {
            warningSnackbar =
                    Snackbar.make(contentView, getString(AppResources2.StringResources.comment2_webview_warning, linkUri.getHost()), 6000)
                            .setAction(getString(AppResources2.StringResources.comment2_webview_i_konwn), view -> {
                                if (warningSnackbar != null) {
                                    warningSnackbar.dismiss();
                                    warningSnackbar = null;
                                }
                            });
            ((TextView) warningSnackbar.getView().findViewById(AppResources2.Id.snackbar_text)).setMaxLines(4);
            warningSnackbar.show();
        }
    }

    /**
     * Back goes first to webHelper, then to the WebView history, and only then closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (webHelper == null || !webHelper.onBackPressed()) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void dismiss() {
    }

    /**
     * Tells the web side which container this is, as a JSON object {"build": 1}.
     */
    @Override
    public JSONObject getExtraInfoContainerInfo() {
        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("build", Integer.valueOf(1));
        return jsonInfo;
    }

    /**
     * Forwards the parameters to the page as a bridge event. It does nothing when build returned
     * no bridge.
     */
    @Override
    public void invokeCallback(Object... params) {
        if (jsBridge != null) {
            jsBridge.notifyEvent(params);
        }
    }

    @Override
    public void handleMessage(PvInfo video) {
        WebContainerHelper.dispatchEvent(this, video);
    }

    @Nullable
    protected Map<String, JsBridgeModuleFactory> getExtraJsObjects() {
        return null;
    }

    /**
     * Subclasses that override this must call super, so that "following" (vote results and height
     * changes) and "ui" (backed by VoteBridgeHost) stay registered.
     */
    @CallSuper
    @NonNull
    protected Map<String, JsBridgeModuleFactory> getDefaultJsObjects() {
        Map<String, JsBridgeModuleFactory> map = new HashMap<>(1);
        map.put("following", new VoteJsBridge.BridgeFactory(this));
        map.put("ui", new UiJsHandler.UiHandlerFactory(new VoteBridgeHost(this)));
        return map;
    }
}
