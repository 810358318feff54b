package tv.danmaku.bili.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import app.player.AuthCallHandler;
import app.player.DeviceIdentifier;
import app.player.GlobalCallHandler;
import app.player.JsBridgeCallHandler;
import app.player.LegacyUiJsHandler;
import app.player.ShareContentHandler;
import app.player.StatusBarUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.hybrid.BiliWebChromeClient;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.BiliWebViewClient;
import com.bilibili.common.webview.js.JsBridgeManagerV2;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.lib.biliweb.LoginFallbackCallback;
import com.bilibili.lib.biliweb.MainsiteContainerCallbackV2;
import com.bilibili.lib.biliweb.ShareCallbackBehaviorV2;
import com.bilibili.lib.biliweb.UriLoginRouteCallback;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.webview.widget.MWebToolbar;

/**
 * The app's web page screen: the page that the intent's data names, in a BiliWebView under a
 * toolbar that shows the page's title and closes the screen, with the V2 JS bridge. The page sees
 * the modules of getJsObjects (global, ability, auth, ui, share, and those that a subclass adds). The routes
 * "browser" and "main/web" open it, and so does any web link that allows the web runtime.
 */
public class MWebActivity extends BaseAppCompatActivity {
    private static final int MENU_REFRESH = 1;

    protected MWebToolbar toolbarView;
    /** The frame that holds the web view. */
    protected View contentView;
    protected BiliWebView webView;
    private ProgressBar progressBar;
    private JsBridgeManagerV2 bridge;
    private boolean optionEnabled = true;

    public static Intent createIntent(Context context, Uri uri) {
        return new Intent(context, MWebActivity.class).setData(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        setContentView(R.layout.bili_app_activity_mweb);
        toolbarView = findViewById(R.id.nav_top_bar);
        contentView = findViewById(R.id.content_frame);
        progressBar = findViewById(R.id.progress_horizontal);
        webView = findViewById(R.id.webview);
        setSupportActionBar(toolbarView);
        toolbarView.setNavigationOnClickListener(v -> onBackPressed());
        toolbarView.setOnMWebClickListener(this::finish);

        webView.getBiliWebSettings().setJavaScriptEnabled(true);
        webView.getBiliWebSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new BiliWebChromeClient() {
            @Override
            public void onProgressChanged(BiliWebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(BiliWebView view, String title) {
                toolbarView.setTitle(title);
            }
        });
        webView.setWebViewClient(new BiliWebViewClient());
        bridge = new JsBridgeManagerV2(webView);
        for (Map.Entry<String, JsBridgeModuleFactoryV2> module : getJsObjects().entrySet()) {
            bridge.registerAndImport(module.getKey(), module.getValue());
        }
        webView.loadUrl(uri.toString());
    }

    /** The bridge modules of the page, by namespace. */
    @CallSuper
    @NonNull
    protected Map<String, JsBridgeModuleFactoryV2> getJsObjects() {
        Map<String, JsBridgeModuleFactoryV2> modules = new HashMap<>();
        modules.put("global", new GlobalCallHandler.GlobalHandlerFactory(
                new MainsiteContainerCallbackV2(this, this::getContainerExtras)));
        modules.put("ability", new JsBridgeCallHandler.HandlerFactory(new UriLoginRouteCallback(this, this::openUri)));
        modules.put("auth", new AuthCallHandler.AuthHandlerFactory(new LoginFallbackCallback(this, this::openUri)));
        modules.put("ui", new LegacyUiJsHandler.LegacyUiHandlerFactory(new WebActivityCallbacks(this)));
        modules.put("share", new ShareContentHandler.ShareContentHandlerFactory(
                new ShareCallbackBehaviorV2(this, new ShareCallbackBehaviorV2.ShareHostV2() {
                    @Override
                    public void onReset() {
                        supportInvalidateOptionsMenu();
                    }

                    @Override
                    public void onEvent(Object... args) {
                        bridge.sendCallback(args);
                    }
                })));
        return modules;
    }

    /** Loads a page that the bridge's modules open (after a sign-in, or a link of the page). */
    public void openUri(Uri uri, boolean specified) {
        webView.loadUrl(uri.toString());
    }

    /** What the page reads of its container besides the name. */
    private JSONObject getContainerExtras() {
        JSONObject extras = new JSONObject();
        extras.put("deviceId", DeviceIdentifier.getDeviceId(getApplication()));
        extras.put("statusBarHeight", StatusBarUtils.getStatusBarHeight(this));
        return extras;
    }

    public Toolbar getToolbar() {
        return toolbarView;
    }

    /** Whether the toolbar offers its options (refresh). */
    public void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (optionEnabled) {
            menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.mweb_menu_refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REFRESH) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideNavigation() {
        toolbarView.setVisibility(View.GONE);
    }

    public void setStatusBarVisible(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The legacy bridge's page state: a status other than 0 shows the load's progress, value out of 100. */
    public void updateStatus(int status, int value) {
        progressBar.setProgress(value);
        progressBar.setVisibility(status != 0 && value < 100 ? View.VISIBLE : View.GONE);
    }

    public void updateTitle(String title) {
        toolbarView.setTitle(title);
    }

    /** Opens the share menu with the content that the page set. */
    public void share() {
        Router.getGlobal().withContext(this).withExtra("share_from_menu", true).getInstance("action://main/share/show/");
    }

    /** The page's modules are released: no more events go to them. */
    public void onBridgeReleased() {
        bridge = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (bridge != null) {
            bridge.dispatchEvent("onActivityResult", requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (bridge != null) {
            bridge.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
