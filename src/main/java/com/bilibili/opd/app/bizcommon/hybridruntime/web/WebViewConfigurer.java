/*
 * Configures a HybridWebView through the platform WebSettings. It turns on JavaScript, wide
 * viewport, zoom, DOM storage and databases, and turns file access off. The user agent gains the
 * app version, a BiliConfig value and notch data from shared preferences. Cookies are accepted
 * through the platform CookieManager, caching and web debugging follow the debug flag, and three
 * named JavaScript interfaces are removed.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.player.AppInfoHelper;
import app.player.DefaultUserAgent;
import app.player.HybridRegistry;
import app.player.NotchUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.hybrid.HybridWebView;
import com.bilibili.base.PreferenceStore;

/**
 * configure webview
 */
public class WebViewConfigurer {

  /**
   * Each call extends the view's current user agent, so a second call on the same view appends the
   * suffix twice.
   */
  public static void configure(HybridWebView hybridWebView) {
    // Null input returns at once with nothing changed.
    if (hybridWebView == null) {
      return;
    }

    WebSettings webSetting = hybridWebView.getSettings();

    webSetting.setJavaScriptEnabled(true);
    webSetting.setUseWideViewPort(true);
    webSetting.setSupportZoom(true);
    webSetting.setBuiltInZoomControls(true);
    webSetting.setLoadWithOverviewMode(true);
    webSetting.setAllowFileAccess(false);
    webSetting.setDomStorageEnabled(true);
    webSetting.setDatabaseEnabled(true);
    // Below KitKat the database directory is set explicitly, e.g. /data/data/<package>/databases/
    // for the app's own package.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      webSetting
          .setDatabasePath("/data/data/" + hybridWebView.getContext().getPackageName() + "/databases/");
    }
    // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webSetting.setDisplayZoomControls(false);
    }
    // Stops file-URL pages from reading other files or other origins; these setters need Jelly
    // Bean.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      webSetting.setAllowFileAccessFromFileURLs(false);
      webSetting.setAllowUniversalAccessFromFileURLs(false);
    }

    String oldUA = webSetting.getUserAgentString();
    // A null or empty agent is replaced by DefaultUserAgent.USER_AGENT so the suffix has a base.
    if (TextUtils.isEmpty(oldUA)) {
      oldUA = DefaultUserAgent.USER_AGENT;
    }

    PreferenceStore spStore = new PreferenceStore(hybridWebView.getContext(), "bilibili.mall.share.preference");
    // Absent preferences give -1 for the notch height and false for the flag.
    long screenHeight = spStore.getInt("screenNotchHeight", -1);
    boolean isNotchWindow = spStore.getBoolean("isNotchWindow", false);

    // With base "B" and the flag false, the result is "B BiliApp/<version> mobi_app/<BiliConfig
    // value> isNotchWindow/0 NotchHeight=<height> ", with a trailing space.
    StringBuilder b = new StringBuilder(oldUA);
    b.append(" BiliApp/").append(AppInfoHelper.getVersionCode(hybridWebView.getContext()))
        .append(" mobi_app/").append(BiliConfig.getAppSecret())
        .append(" isNotchWindow/").append(isNotchWindow ? 1 : 0)
        .append(" NotchHeight=")
        .append( NotchUtils.getNotchHeight(hybridWebView.getContext(), screenHeight))
        .append(" ");
    String newUserAgent = b.toString();

    webSetting.setUserAgentString(newUserAgent);

    // Debug mode keeps the cache from serving responses.
    if (HybridRegistry.debugMode) {
      webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    }
    // Cookies are accepted through the platform CookieManager singleton.
    CookieManager wcm = CookieManager.getInstance();
    wcm.setAcceptCookie(true);

    // Web contents debugging is set to match the debug flag, so outside debug mode it ends
    // disabled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(HybridRegistry.debugMode);
    }

    // Strips three named JavaScript interfaces from the view; the method exists from Honeycomb on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      //noinspection deprecation
      hybridWebView.removeJavascriptInterface("searchBoxJavaBridge_");
      hybridWebView.removeJavascriptInterface("accessibility");
      hybridWebView.removeJavascriptInterface("accessibilityTraversal");
    }
  }
}
