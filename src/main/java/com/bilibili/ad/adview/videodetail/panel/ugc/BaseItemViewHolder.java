/*
 * Routes taps on an ad panel item to the right action: a web page, an in-app route, a call-up into
 * another app, or an APK download. Each click is reported with a Motion built from the touch and
 * size fields, which subclasses fill in before they call. handleButton picks a path from
 * button.type. openUrl sends http(s) links to an app, a web activity or a generic opener, and
 * passes every other scheme to openScheme. openCardUrls tries the card's call-up URL first and
 * then its jump URL. downloadApk registers this holder as a download listener and keeps the URL in
 * downloadUrl; when the context is a LifecycleOwner, that listener is removed on destroy.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.BundleParams;
import app.player.AdPanelBase;
import app.player.AdUriHelper;
import app.player.DanmakuAdListener;
import app.player.DeviceInfo2;
import app.player.IntentResolver;
import app.player.ErrorReporter2;
import app.player.InfoListener;
import app.player.PanelHolder;
import app.player.OpenWhitelist;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.ad.adview.web.AdWebActivity;
import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.Motion;

import java.util.List;

public abstract class BaseItemViewHolder implements LifecycleObserver, InfoListener {
    protected PanelHolder host;
    protected AdPanelBase callback;
    protected Dm model;
    protected DanmakuAdListener<Dm> reporter;

    /**
     * These touch and size values start at -999 and go into every Motion this class builds. They
     * keep that value until a subclass assigns them, as DetailItemViewHolder does in onClick.
     */
    protected int downX = -999;
    protected int downY = -999;
    protected int upX = -999;
    protected int upY = -999;
    protected int width = -999;
    protected int height = -999;
    /**
     * Holds the URL that downloadApk registered this holder on. It stays null until downloadApk
     * finds a whitelisted APK.
     */
    private String downloadUrl;

    public BaseItemViewHolder(PanelHolder<Dm> panelHolder) {
        host = panelHolder;
        callback = panelHolder.getPanel();
        Context currentContext = panelHolder.getContext();
        // Only a LifecycleOwner context gets the observer. With any other context,
        // unBindDownloadListener runs only when it is called directly.
        if (currentContext instanceof LifecycleOwner) {
            ((LifecycleOwner) currentContext).getLifecycle().addObserver(this);
        }
        reporter = panelHolder.getListener();
    }

    /**
     * Returns true only when a URL was opened or a whitelisted download click was passed on. It
     * returns false for a null button, an empty jumpUrl, or a URL without a scheme, such as a
     * relative path like "item/5".
     */
    protected boolean handleButton(Context context, ButtonBean button, Dm panelItem) {
        boolean handled = false;
        Motion motion = new Motion(width, height, downX, downY, upX, upY);
        if (button != null && !TextUtils.isEmpty(button.jumpUrl)) {
            String jumpUrl = button.jumpUrl;
            if (TextUtils.isEmpty(jumpUrl) || Uri.parse(jumpUrl) == null) {
                return false;
            }

            String finalSchemeString = Uri.parse(jumpUrl).getScheme();
            if (TextUtils.isEmpty(finalSchemeString)) {
                return false;
            }
            // Type 2 opens jumpUrl as given, with no macro substitution. The panel is closed
            // before the open is tried, so it closes even if openUrl returns false.
            switch (button.type) {
                case 2:
                    if (callback != null) {
                        callback.onFinish();
                    }
                    handled = openUrl(context, jumpUrl, panelItem);
                    break;
                case 3:
                    // Type 3 needs jumpUrl to match an entry of the item's download whitelist.
                    // Otherwise startDownload only reports an auth failure and handled stays
                    // false, so the caller falls back to the card.
                    WhiteApk currentApk = OpenWhitelist.findWhiteApk(button.jumpUrl, getDownloadWhitelist(panelItem));
                    if (currentApk != null) {
                        ADDownloadInfo downloadInfo = ApkDownloadManager.getInstance().getDownloadInfo(currentApk.getDownloadURL());
                        if (downloadInfo != null) {
                            downloadInfo.name = currentApk.displayName;
                            downloadInfo.url = currentApk.getDownloadURL();
                            downloadInfo.md5 = currentApk.md5;
                            // Worked cases: with size 2048, totalLength becomes 2048. With size -1
                            // and a stored length of 5000, the stored 5000 is kept. With size -1
                            // and a stored length of 0, the length becomes -1.
                            if (currentApk.size != -1 || downloadInfo.totalLength <= 0) {
                                downloadInfo.totalLength = currentApk.size;
                            }
                            downloadInfo.icon = currentApk.icon;
                            downloadInfo.adcb = panelItem.getAdCb();
                            downloadInfo.dlsucCallupUrl = button.dlsucCallupUrl;
                            downloadInfo.isWhiteList = OpenWhitelist.isSchemeAllowed(downloadInfo.dlsucCallupUrl, getOpenWhitelist(panelItem));
                            // A status of 10 with a whitelisted call-up URL closes the panel
                            // before the download manager handles the click.
                            if (downloadInfo.status == 10 && downloadInfo.isWhiteList && callback != null) {
                                callback.onFinish();
                            }
                            ApkDownloadManager.getInstance().handleDownloadClick(context, downloadInfo, EnterType.PANEL);
                            handled = true;
                        }
                    } else {
                        startDownload(jumpUrl, panelItem);
                    }
                    break;
                default:
                    // Macros are substituted on each click, so button.jumpUrl keeps the macros.
                    String finalUrl = AdReporter.replaceMacros(jumpUrl, panelItem, motion);
                    if (callback != null) {
                        callback.onFinish();
                    }
                    handled = openUrl(context, finalUrl, panelItem);
                    break;
            }
        }
        return handled;
    }

    /**
     * Runs the URL through DeviceInfo2.processAdUrl with the item's base info first. An http(s)
     * result is opened by a resolved intent if there is one, otherwise by AdWebActivity when
     * extra.useAdWebV2 is set, otherwise by AdUriHelper.openUri. Any other scheme goes to
     * openScheme.
     */
    protected boolean openUrl(Context inputContext, String url, Dm panelItem) {
        boolean handled = false;
        String finalUrl = DeviceInfo2.processAdUrl(url, BundleParams.toBaseInfoItem(panelItem));
        if (!TextUtils.isEmpty(finalUrl) && Uri.parse(finalUrl) != null) {
            String scheme = Uri.parse(finalUrl).getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    Intent outIntent = AdUriHelper.resolveIntent(inputContext, finalUrl);
                    if (outIntent != null) {
                        try {
                            inputContext.startActivity(outIntent);
                        } catch (Exception e) {
                            ErrorReporter2.report(e);
                        }
                    } else if (panelItem.adInfo.extra != null && panelItem.adInfo.extra.useAdWebV2) {
                        try {
                            inputContext.startActivity(AdWebActivity.createIntent(inputContext, finalUrl, BundleParams.toBaseInfoItem(panelItem)));
                        } catch (Exception ex) {
                            ErrorReporter2.report(ex);
                        }
                    } else {
                        AdUriHelper.openUri(inputContext, Uri.parse(finalUrl), false);
                    }
                    // Any http(s) URL counts as handled, even when startActivity threw and the
                    // exception was only reported.
                    handled = true;
                } else {
                    handled = openScheme(inputContext, scheme, finalUrl, panelItem);
                }
            }
        }
        return handled;
    }

    protected boolean isButtonValid(ButtonBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.text);
    }

    /**
     * Starts no download. It builds a type 1 ADDownloadInfo for the URL and reports an auth
     * failure, which is the outcome for URLs not found on the download whitelist.
     */
    protected void startDownload(String url, @NonNull Dm panelItem) {
        ADDownloadInfo info = new ADDownloadInfo();
        info.url = url;
        info.adcb = panelItem.getAdCb();
        info.type = 1;
        ADDownloadReporter.reportAuthFail(info);
    }

    /**
     * The "bilibili" scheme is always opened in-app and counts as handled. Any other scheme must
     * be on the item's open whitelist and resolvable by some activity, and each of those attempts
     * reports either NA_callup_suc or NA_callup_fail.
     */
    private boolean openScheme(Context inputContext, String scheme, String url, Dm panelItem) {
        boolean handled = false;
        if ("bilibili".equals(scheme)) {
            handled = true;
            AdUriHelper.openUri(inputContext, Uri.parse(url));
        } else if (OpenWhitelist.isSchemeAllowed(url, getOpenWhitelist(panelItem))) {
            Intent calledIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (IntentResolver.canHandleIntent(inputContext, calledIntent)) {
                handled = true;
                try {
                    // NEW_TASK lets the call-up start even when the context is not an Activity.
                    calledIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    inputContext.startActivity(calledIntent);
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                    AdReporter.reportUrl("NA_callup_fail", panelItem);
                    // When startActivity throws, the method still returns true because the intent
                    // was resolvable; only the fail event is reported.
                    return handled;
                }
                AdReporter.reportUrl("NA_callup_suc", panelItem);
            } else {
                AdReporter.reportUrl("NA_callup_fail", panelItem);
            }
        } else {
            AdReporter.reportUrl("NA_callup_fail", panelItem);
        }
        return handled;
    }

    /**
     * Returns null when the item, its adInfo or its extra is missing; getOpenWhitelist below
     * follows the same rule.
     */
    @Nullable
    protected List<WhiteApk> getDownloadWhitelist(Dm panelItem) {
        return (panelItem == null || panelItem.adInfo == null || panelItem.adInfo.extra == null) ?
                null : panelItem.adInfo.extra.downloadWhitelist;
    }

    @Nullable
    protected List<String> getOpenWhitelist(Dm panelItem) {
        return (panelItem == null || panelItem.adInfo == null || panelItem.adInfo.extra == null) ?
                null : panelItem.adInfo.extra.openWhitelist;
    }

    protected boolean openCard(Context inputContext, Card card, String clickUrl, List<String> clickUrls, Dm panelItem) {
        return openCardUrls(inputContext, card.callUpUrl, card.jumpUrl, clickUrl, clickUrls, panelItem);
    }

    /**
     * The call-up URL goes through openUrl without macro substitution. Only if it is missing or
     * not handled is the jump URL tried, with macros filled from the current Motion. Returns false
     * when neither URL is usable.
     */
    protected boolean openCardUrls(Context inputContext, String callUpUrl, String jumpUrl, String clickUrl, List<String> clickUrls, Dm panelItem) {
        boolean handled = false;
        Motion motion = new Motion(width, height, downX, downY, upX, upY);
        // call up first, or jump
        if (!TextUtils.isEmpty(callUpUrl) && Uri.parse(callUpUrl) != null) {
            if (openUrl(inputContext, callUpUrl, panelItem)) {
                handled = true;
            }
        }
        if (handled) {
            if (callback != null) {
                callback.onFinish();
            }
        } else {
            if (!TextUtils.isEmpty(jumpUrl) && Uri.parse(jumpUrl) != null) {
                // A jump URL without a scheme returns false before the panel is closed, so the
                // panel stays open.
                if (TextUtils.isEmpty(Uri.parse(jumpUrl).getScheme())) {
                    return false;
                }
                String url = AdReporter.replaceMacros(jumpUrl, panelItem, motion);
                if (callback != null) {
                    callback.onFinish();
                }
                handled = openUrl(inputContext, url, panelItem);
            } else {
                return false;
            }
        }
        return handled;
    }

    /**
     * Sends the item's button report URLs, while reportClick below sends its click URLs. Both are
     * skipped when no listener came from the PanelHolder.
     */
    protected void reportButton(Dm panelItem) {
        Motion motion = new Motion(width, height, downX, downY, upX, upY);
        if (reporter != null) {
            reporter.showWithList(panelItem, panelItem.getButtonReportUrls(), motion);
        }
    }

    protected void reportClick(Dm panelItem) {
        Motion motion = new Motion(width, height, downX, downY, upX, upY);
        if (reporter != null) {
            reporter.showWithList(panelItem, panelItem.getClickUrls(), motion);
        }
    }

    /**
     * Unbinds first so that one holder is never registered on two download URLs. Then it registers
     * for the new URL and starts the download by that URL, showing a dialog when the item's extra
     * enables one. A jumpUrl missing from the whitelist only reports an auth failure.
     */
    public void downloadApk(Context context, @Nullable String jumpUrl, Dm panelItem) {
        final WhiteApk apk = OpenWhitelist.findWhiteApk(jumpUrl, getDownloadWhitelist(panelItem));
        if (apk != null) {
            // The listener of an earlier bind is removed, and this entry's URL is remembered so
            // unBindDownloadListener can remove the listener registered below.
            unBindDownloadListener();
            downloadUrl = apk.getDownloadURL();
            ApkDownloadManager.getInstance().addListener(apk.getDownloadURL(), this);
            ApkDownloadManager.getInstance().startDownloadByUrl(context, apk.apkName,
                    apk.getDownloadURL(), 1,
                    panelItem.getExtra().enableDownloadDialog);
        } else {
            startDownload(jumpUrl, panelItem);
        }
    }

    /**
     * Removes the listener from the URL it was registered on, whatever model is bound now.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unBindDownloadListener() {
        // A null downloadUrl means downloadApk never registered this holder, so there is nothing
        // to remove.
        if (downloadUrl != null) {
            ApkDownloadManager.getInstance().removeListener(downloadUrl, this);
        }
    }

}
