/*
 * Applies one fixed set of web settings to a BiliWebView through its BiliWebSettings wrapper. It
 * turns scripting, zoom and storage on and file-URL access off. It extends the user agent with app
 * and notch details read from shared preferences, turns on cookie acceptance, ties caching and
 * inspection to the debug flag, and removes three named JavaScript interfaces.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.player.AppInfoHelper;
import app.player.DefaultUserAgent;
import app.player.HybridRegistry;
import app.player.NotchUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.hybrid.BiliCookieManager;
import com.bilibili.app.comm.hybrid.BiliWebSettings;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.base.PreferenceStore;

public class BiliWebViewConfigurer {
	/**
	 * Each call extends whatever user agent the view currently has, so calling this twice on one
	 * view appends the suffix twice.
	 */
	public static void configure(BiliWebView hybridWebView) {
		// A null view is ignored and no setting is touched.
		if (hybridWebView == null) {
			return;
		}

		BiliWebSettings webSetting = hybridWebView.getBiliWebSettings();

		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAllowFileAccess(false);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);
		// Only below KitKat is a database path set, built from the package name, e.g.
		// /data/data/<package>/databases/; newer levels skip it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webSetting
					.setDatabasePath("/data/data/" + hybridWebView.getContext().getPackageName() + "/databases/");
		}
		// Hides the on-screen zoom buttons while pinch zoom stays enabled from the lines above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSetting.setDisplayZoomControls(false);
		}
		// Pages loaded from file URLs get no access to other files or other origins; the guard
		// exists because these setters appear only from Jelly Bean on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSetting.setAllowFileAccessFromFileURLs(false);
			webSetting.setAllowUniversalAccessFromFileURLs(false);
		}

		// A null or empty current user agent falls back to DefaultUserAgent.USER_AGENT, so the
		// suffix always has a base.
		String oldUA = webSetting.getUserAgentString();
		if (TextUtils.isEmpty(oldUA)) {
			oldUA = DefaultUserAgent.USER_AGENT;
		}

		PreferenceStore spStore = new PreferenceStore(hybridWebView.getContext(), "bilibili.mall.share.preference");
		// Missing keys read as -1 for the notch height (widened from int to long) and false for
		// the notch flag; the -1 is passed to NotchUtils as it is.
		long screenHeight = spStore.getInt("screenNotchHeight", -1);
		boolean isNotchWindow = spStore.getBoolean("isNotchWindow", false);

		// Example: with base "X" and the notch flag set, the result is "X BiliApp/<version code>
		// mobi_app/<BiliConfig value> isNotchWindow/1 NotchHeight=<height> ", ending in a space.
		StringBuilder b = new StringBuilder(oldUA);
		b.append(" BiliApp/").append(AppInfoHelper.getVersionCode(hybridWebView.getContext()))
				.append(" mobi_app/").append(BiliConfig.getAppSecret())
				.append(" isNotchWindow/").append(isNotchWindow ? 1 : 0)
				.append(" NotchHeight=").append(NotchUtils.getNotchHeight(hybridWebView.getContext(), screenHeight))
				.append(" ");
		String newUserAgent = b.toString();

		webSetting.setUserAgentString(newUserAgent);

		// In debug mode every load bypasses the cache.
		if (HybridRegistry.debugMode) {
			webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
		// Cookie acceptance is switched on through the BiliCookieManager returned by
		// getCookieManager.
		BiliCookieManager wcm = BiliCookieManager.getCookieManager();
		wcm.setAcceptCookie(true);

		// Web contents debugging follows the debug flag, so outside debug mode it ends up disabled
		// here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(HybridRegistry.debugMode);
		}

		// Removes three named JavaScript interfaces from the view so page scripts cannot call
		// them; the method exists from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			hybridWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			hybridWebView.removeJavascriptInterface("accessibility");
			hybridWebView.removeJavascriptInterface("accessibilityTraversal");
		}
	}
}
