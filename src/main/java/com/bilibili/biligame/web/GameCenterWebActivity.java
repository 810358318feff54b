/*
 * Hosts the game center web page on top of GameWebActivity. It adds full-screen status-bar
 * handling, a JavaScript bridge exposed to the page as "biliapp", a "game" handler on the web
 * helper, and download reports on page enter and exit. Lifecycle callbacks forward to the bridge,
 * webHelper and reportHelper when each exists, and most are wrapped so any Throwable is caught and
 * dropped. On finish it packs report state, a one-shot strategy refresh flag and pending
 * notifications into a result intent with code 101.
 */
package com.bilibili.biligame.web;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import app.player.DownloadReporter;
import app.player.KeyboardHeightAdjuster;
import app.player.ListUtils;
import app.player.R;
import app.player.StatusBarUtils;
import app.player.SafeClickListener;

import com.bilibili.api.BiliConfig;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.report.PageInfo;
import com.bilibili.biligame.report.ReportPageConfig;

import java.util.ArrayList;
import java.util.Map;

public class GameCenterWebActivity extends GameWebActivity {


    /**
     * Set in createJsBridge and null until the base class asks for the bridge, which is why each
     * lifecycle method checks it first.
     */
    private GameJavaScriptBridge jsBridge2;

    private boolean pendingRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Attaches keyboard-height handling to this activity.
            KeyboardHeightAdjuster.attach(this);

            // Obtains the download manager for this context; onDestroy unbinds it.
            GameDownloadManager.getInstance(this);
            ImageButton ibBack = (ImageButton) findViewById(R.id.webview_back);
            // The back button stays hidden unless BiliConfig.getAppSecret() equals this fixed
            // value and GameConfigHelper.isInternationalRemoteOpen is false. Its clicks go through
            // SafeClickListener.
            if ("android_i".equals(BiliConfig.getAppSecret()) && !GameConfigHelper.isInternationalRemoteOpen(this)) {
                ibBack.setVisibility(View.VISIBLE);
                ibBack.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }));
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();

            if (jsBridge2 != null) {
                jsBridge2.onPause();
            }
            // webHelper receives the same lifecycle event as the activity, here and in onResume,
            // onPause and onStop.
            if (webHelper != null) {
                webHelper.onStart();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // From KitKat on, the page is laid out behind the status bar. Marshmallow and later get
        // dark status bar content, while Lollipop up to Marshmallow get a translucent status bar
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtils.setStatusBarDarkMode(this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }


        // The toolbar is hidden so the page fills the window.
        getToolbar().setVisibility(View.GONE);
    }

    protected void initStatusBar() {
        // the status bar is set up in onPostCreate
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            if (jsBridge2 != null) {
                jsBridge2.onStop();
            }

            if (webHelper != null) {
                webHelper.onResume();
            }

            // The report session is started here and stopped in onPause, so it spans each resumed
            // period.
            if (this.reportHelper != null) {
                reportHelper.onSessionStart();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();

            if (jsBridge2 != null) {
                jsBridge2.onResume();
            }

            if (webHelper != null) {
                webHelper.onPause();
            }

            if (this.reportHelper != null) {
                reportHelper.onSessionStop();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();

            if (jsBridge2 != null) {
                jsBridge2.onStart();
            }

            if (webHelper != null) {
                webHelper.onStop();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void configWebView() {
        // Base setup runs first, then BiliGameJsBridge is registered on webHelper under the name
        // "game".
        super.configWebView();
        webHelper.registerHandler("game", BiliGameJsBridge.class);
    }

    @Override
    protected void onPageFinishHook(WebView view, String url) {
        try {
            super.onPageFinishHook(view, url);
            // Reports "enter" with an empty extra when the finished address starts with the game
            // center prefix.
            if (!TextUtils.isEmpty(url) && url.startsWith("https://app.gamecenter.example/")) {
                DownloadReporter.report("enter", "");
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onPageLoadError(WebView webView, int newProgress, String msg) {
        try {
            super.onPageLoadError(webView, newProgress, msg);

            // Here the message, not the address, is matched against the same prefix, and the
            // progress is sent along as text.
            if (!TextUtils.isEmpty(msg) && msg.startsWith("https://app.gamecenter.example/")) {
                DownloadReporter.report("enter", String.valueOf(newProgress));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        try {
            // Without a reportHelper, no result is set and the activity just finishes.
            if (reportHelper != null) {
                if (!TextUtils.isEmpty(reportHelper.getMid())) {
                    // use the key of the first page whose value matches the prefix
                    ReportPageConfig.initPageInfos();
                    for (Map.Entry<String, PageInfo> entry : ReportPageConfig.pageInfos.entrySet()) {
                        if (entry.getValue().getVersion().startsWith(reportHelper.getMid())) {
                            reportHelper.setFromPageKey(entry.getKey());
                            break;
                        }
                    }
                } else {
                    // Without a mid, the page names itself as its own source.
                    reportHelper.setFromPageKey(reportHelper.getPageKey());
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("report", reportHelper);

                // The flag set after a successful subscribe in StrategyRecommendActivity is sent
                // once and then cleared, so a later finish does not report it again.
                if (GameConfigHelper.enabledFlag) {
                    bundle.putBoolean("strategyRefresh", GameConfigHelper.enabledFlag);
                    GameConfigHelper.enabledFlag = false;
                }

                // Notifications are added only when the collected list is non-empty.
                ArrayList<JavaScriptParams.NotifyInfo> notifyInfos = JavaScriptParams.collectNotifyInfos((JavaScriptParams.NotifyInfo) null);
                if (!ListUtils.isListEmpty(notifyInfos)) {
                    bundle.putParcelableArrayList("key_notify_list", notifyInfos);
                }

                bundle.putString("sourceFrom", GameConfigHelper.defaultText);
                intent.putExtras(bundle);
                // The result is set before super.finish so the caller receives it.
                setResult(101, intent);

                reportHelper.flushExposures();
            }

            super.finish();
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Releases the binding taken through getInstance in onCreate, then reports "exit".
            GameDownloadManager.getInstance(this).unbind(this);
            DownloadReporter.report("exit", "");
        } catch (Throwable e) {
        }
    }

    @NonNull
    @Override
    protected GameJavaScriptBridge createJsBridge() {
        jsBridge2 = new GameJavaScriptBridge();
        // Any interface already registered as "biliapp" is removed first, so the page sees only
        // this new bridge. The bridge is also kept in jsBridge2 for lifecycle forwarding.
        webView.removeJavascriptInterface("biliapp");
        webView.addJavascriptInterface(jsBridge2, "biliapp");
        return jsBridge2;
    }
}
