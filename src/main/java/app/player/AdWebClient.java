/*
 * Sets up an ad web view and installs three handlers on it: a URL client, an activity client and a
 * download callback. The URL client and the download callback share one AdWebViewConfig, and with
 * a null config neither of them acts. URLs and downloads that match the config's whitelisted apks
 * go to ApkDownloadManager. If the manager already knows the download URL, the existing record is
 * refreshed and handed to handleDownloadClick; otherwise a new record is built and passed to
 * download. Call configureSettings and initClients before pages load.
 */
package app.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.bilibili.ad.adview.web.AdWebViewConfig;
import com.bilibili.ad.utils.permission.PermissionCallback;
import com.bilibili.ad.utils.permission.PermissionsUtil;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.BiliWebSettings;
import com.bilibili.app.comm.bh.interfaces.DownloadCallback;
import com.bilibili.app.comm.bh.interfaces.GeolocationCallback;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.biliweb.WebHost;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Web client for ad pages: configures the web view and installs clients that
 * intercept URLs, launch activities and handle apk downloads.
 */
public final class AdWebClient extends BaseWebClient {
    public AdWebClient(@NonNull BiliWebView view, @Nullable ProgressBar progressBar) {
        super(view, progressBar);
    }

    /**
     * Turns on JavaScript, DOM storage and database storage and turns off file access. Zoom works
     * by gesture, with no on-screen zoom controls, and pages lay out at wide-viewport overview
     * scale.
     */
    @Override
    public void configureSettings(@NonNull Uri uri) {
        BiliWebSettings settings = this.webView.getBiliWebSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        String ua = settings.getUserAgentString();
        // An empty user agent from the view is replaced by DefaultUserAgent.USER_AGENT; a
        // non-empty one is kept as it is.
        settings.setUserAgentString(TextUtils.isEmpty(ua) ? DefaultUserAgent.USER_AGENT : ua);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        Context context = BiliContext.application();
        // The database path is set only below KitKat, and only when both the application context
        // and its files directory exist.
        if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            File path = context.getFilesDir();
            if (path != null) {
                settings.setDatabasePath(path.getPath() + context.getPackageName() + "/databases/ad/");
            }
        }
        // removeJavascriptInterface takes away any object injected under these names, so page
        // script can no longer call it.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        // setMixedContentMode exists only from Lollipop on, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(2);
        }
    }

    /**
     * The URL client and the download listener both keep the given config; with null, the URL
     * client returns false for every URL and the listener ignores every download.
     */
    public void initClients(@Nullable AdWebViewConfig config) {
        this.addUrlClient(new AdUrlOverrideClient(this.host, config));
        this.addActivityClient(new AdActivityClient(this.host));
        this.addDownloadCallback(new AdDownloadListener(config));
    }

    /**
     * bilibili: URLs go to AdUriHelper, and the listener is not notified for them. Any other
     * scheme is opened only if OpenWhitelist allows it against whiteOpenList and some activity can
     * resolve the intent; the listener then learns whether it opened. The method always returns
     * true, so the web view never loads a non-http URL itself, even when nothing opened.
     */
    private boolean openExternalUrl(Context context, String scheme, String url, List<String> whiteOpenList) {
        if ("bilibili".equals(scheme)) {
            AdUriHelper.openUri(context, Uri.parse(url));
        } else {
            boolean opened = false;
            if (OpenWhitelist.isSchemeAllowed(url, whiteOpenList)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (IntentResolver.canHandleIntent(context, intent)) {
                    try {
                        // NEW_TASK lets startActivity succeed when the context is not an Activity.
                        // A launch failure leaves opened false.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        opened = true;
                    } catch (Exception ignored) {
                    }
                }
            }

            if (this.listener != null) {
                this.listener.onCallUp(opened, url);
            }
        }

        return true;
    }

    /**
     * Turns web view downloads into apk downloads managed by ApkDownloadManager, using the shared
     * config's whitelist and ad callback data.
     */
    private class AdDownloadListener implements DownloadCallback {
        @Nullable
        private AdWebViewConfig config;

        private AdDownloadListener(@Nullable AdWebViewConfig config) {
            this.config = config;
        }

        @Override
        public void onDownloadStart(@Nullable String url, @Nullable String userAgent, @Nullable String contentDisposition, @Nullable String mimeType, long totalLength) {
            if (this.config == null || this.config.isEnabled()) {
                return;
            }
            // Only package downloads are handled here
            if (!TextUtils.equals("application/vnd.android.package-archive", mimeType) && !TextUtils.equals("application/octet-stream", mimeType)) {
                return;
            }
            Context context = AdWebClient.this.getContext();
            AdWebViewConfig.AdWebInfo info = this.config.getWebInfo();
            if (info == null) {
                return;
            }
            // There are three outcomes. If the URL matches a whitelisted apk, that entry's
            // metadata drives the download. If nothing matches and the list has no wildcard entry,
            // only .apk URLs are reported as auth failures. If a wildcard entry exists, the raw
            // URL is downloaded with an empty name and md5 "*".
            WhiteApk apk = OpenWhitelist.findWhiteApk(url, info.getWhiteApkList());
            if (apk != null) {
                // The lookup uses the whitelist entry's download URL, not the URL the page
                // requested.
                ADDownloadInfo existing = ApkDownloadManager.getInstance().getDownloadInfo(apk.getDownloadURL());
                if (existing != null) {
                    existing.name = apk.displayName;
                    existing.pkgName = apk.apkName;
                    existing.url = apk.getDownloadURL();
                    existing.md5 = apk.md5;
                    existing.totalLength = apk.size;
                    existing.icon = apk.icon;
                    existing.adcb = info.getAdCb();
                    ApkDownloadManager.getInstance().handleDownloadClick(context, existing, EnterType.AD_WEB);
                } else {
                    ADDownloadInfo newInfo = new ADDownloadInfo();
                    newInfo.name = apk.displayName;
                    newInfo.pkgName = apk.apkName;
                    newInfo.url = apk.getDownloadURL();
                    newInfo.md5 = apk.md5;
                    newInfo.totalLength = apk.size;
                    newInfo.icon = apk.icon;
                    newInfo.adcb = info.getAdCb();
                    // Type 1 is set only on new records; existing records keep their current type.
                    newInfo.type = 1;
                    ApkDownloadManager.getInstance().download(context, newInfo, EnterType.AD_WEB);
                }
            } else if (!OpenWhitelist.hasWildcardApk(info.getWhiteApkList())) {
                // The check is case-insensitive and looks only at the end of the URL. For example,
                // ".../App.APK" is reported, while ".../app.apk?v=2" is not, because it ends in
                // "?v=2".
                if (url != null && url.toLowerCase(Locale.getDefault()).endsWith(".apk")) {
                    ADDownloadInfo rejected = new ADDownloadInfo();
                    rejected.url = url;
                    rejected.adcb = info.getAdCb();
                    rejected.type = 1;
                    ADDownloadReporter.reportAuthFail(rejected);
                }
            } else {
                // In the wildcard case the record is keyed by the page URL itself, and totalLength
                // comes from the download callback rather than from a whitelist entry.
                ADDownloadInfo existing = ApkDownloadManager.getInstance().getDownloadInfo(url);
                if (existing != null) {
                    existing.name = "";
                    existing.pkgName = "";
                    existing.url = url;
                    existing.md5 = "*";
                    existing.totalLength = totalLength;
                    existing.adcb = info.getAdCb();
                    ApkDownloadManager.getInstance().handleDownloadClick(context, existing, EnterType.AD_WEB);
                } else {
                    ADDownloadInfo newInfo = new ADDownloadInfo();
                    newInfo.name = "";
                    newInfo.pkgName = "";
                    newInfo.url = url;
                    newInfo.md5 = "*";
                    newInfo.totalLength = totalLength;
                    newInfo.adcb = info.getAdCb();
                    newInfo.type = 1;
                    ApkDownloadManager.getInstance().download(context, newInfo, EnterType.AD_WEB);
                }
            }
        }
    }

    /**
     * Launches intents from the host activity with request code 255. If there is no activity or
     * the launch throws, the intent is dropped without notice.
     */
    private class AdActivityClient extends BaseActivityClient {
        private AdActivityClient(@NonNull WebHost host) {
            super(host);
        }

        @Override
        protected void launchIntent(Intent intent) {
            try {
                Activity activity = AdWebClient.this.getActivity();
                if (activity != null) {
                    activity.startActivityForResult(intent, 255);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onGeolocationPrompt(@Nullable final String origin, @NonNull final GeolocationCallback callback) {
            super.onGeolocationPrompt(origin, callback);
            if (PermissionsUtil.hasPermissions(this.getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                callback.invoke(origin, true, true);
            } else {
                PermissionsUtil.requestPermissions(this.getActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted(@NonNull String[] permissions) {
                        callback.invoke(origin, true, true);
                    }

                    @Override
                    public void onDenied(@NonNull String[] permissions) {

                    }
                }, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        }

    }

    /**
     * A true result tells the web view the URL was consumed; false lets the view load it as usual.
     */
    private class AdUrlOverrideClient extends BaseUrlClient {
        @Nullable
        private AdWebViewConfig config;

        private AdUrlOverrideClient(@NonNull WebHost host, @Nullable AdWebViewConfig config) {
            super(host);
            this.config = config;
        }

        @Override
        protected boolean shouldOverrideUrl(@Nullable BiliWebView view, @Nullable String url) {
            if (this.config == null) {
                return false;
            }
            if (this.config.isEnabled()) {
                return false;
            }
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }
            Context context = AdWebClient.this.getContext();
            if (context == null) {
                return false;
            }
            AdWebViewConfig.AdWebInfo info = this.config.getWebInfo();
            if (info == null) {
                return false;
            }
            // Checks run in this order: non-http(s) schemes go to openExternalUrl; http(s) URLs
            // are first tried as an in-app intent; then they are matched against the whitelisted
            // apks.
            String scheme = uri.getScheme();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                return AdWebClient.this.openExternalUrl(context, scheme, url, info.getWhiteOpenList());
            }
            Intent intent = AdUriHelper.resolveIntent(context, url);
            if (intent != null) {
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }
            WhiteApk apk = OpenWhitelist.findWhiteApk(url, info.getWhiteApkList());
            if (apk == null) {
                return false;
            }
            // Both branches set handled, so a whitelisted apk URL is always consumed and never
            // loaded as a page.
            boolean handled = false;
            ADDownloadInfo existing = ApkDownloadManager.getInstance().getDownloadInfo(apk.getDownloadURL());
            if (existing != null) {
                existing.name = apk.displayName;
                existing.pkgName = apk.apkName;
                existing.url = apk.getDownloadURL();
                existing.md5 = apk.md5;
                existing.totalLength = apk.size;
                existing.icon = apk.icon;
                existing.adcb = info.getAdCb();
                ApkDownloadManager.getInstance().handleDownloadClick(context, existing, EnterType.AD_WEB);
                handled = true;
            } else {
                ADDownloadInfo newInfo = new ADDownloadInfo();
                newInfo.name = apk.displayName;
                newInfo.pkgName = apk.apkName;
                newInfo.url = apk.getDownloadURL();
                newInfo.md5 = apk.md5;
                newInfo.totalLength = apk.size;
                newInfo.icon = apk.icon;
                newInfo.adcb = info.getAdCb();
                newInfo.type = 1;
                ApkDownloadManager.getInstance().download(context, newInfo, EnterType.AD_WEB);
                handled = true;
            }
            return handled;
        }
    }
}
