package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.ad.adview.web.AdWebActivity;
import com.bilibili.ad.dynamiclayout.v1.bean.ActionClickBean;
import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ActionBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.Motion;

import java.util.List;

/**
 * What a tap on an ad card does, from the card's click source: the card and its covers open the
 * call-up url (an app, if the whitelist allows it) or else the jump url; a download button
 * downloads its whitelisted apk; each tap reports the ad's click urls, a button's or view's
 * own report urls besides.
 */
public class DownloadHelper {
    private final AdCardProvider provider;

    private DownloadHelper(AdCardProvider provider) {
        this.provider = provider;
    }

    public static DownloadHelper create(AdCardProvider provider) {
        return new DownloadHelper(provider);
    }

    public void handleCardClick(Context context, Motion motion) {
        AdCardProvider.AdClickSource source = provider.getClickSource();
        if (source == null || source.getAdContent() == null) {
            return;
        }
        AdReporter.reportClickUrls(source.getAdItem(), motion);
        AdData content = source.getAdContent();
        String jumpUrl = source.getLayout() != null && !TextUtils.isEmpty(source.getLayout().jumpUrl)
                ? source.getLayout().jumpUrl : content.jumpUrl();
        if (!callUp(context, source, content.callupUrl())) {
            open(context, source, jumpUrl);
        }
    }

    public void handleButtonClick(Context context, Motion motion) {
        AdCardProvider.AdClickSource source = provider.getClickSource();
        ButtonBean button = source == null || source.getAdContent() == null ? null : source.getAdContent().buttonBean();
        if (button == null) {
            handleCardClick(context, motion);
            return;
        }
        AdReporter.reportClickUrls(source.getAdItem(), motion);
        AdReporter.reportUrls(button.reportUrls);
        if (button.type == 3) {
            download(context, source, button.jumpUrl);
        } else if (!callUp(context, source, button.type == 2 ? source.getAdContent().callupUrl() : null)) {
            open(context, source, button.jumpUrl);
        }
    }

    public void handleCoverClick(Context context, ImageBean image, Motion motion) {
        AdCardProvider.AdClickSource source = provider.getClickSource();
        if (source == null || image == null || TextUtils.isEmpty(image.jumpUrl)) {
            handleCardClick(context, motion);
            return;
        }
        AdReporter.reportClickUrls(source.getAdItem(), motion);
        AdReporter.reportUrls(image.reportUrls);
        open(context, source, image.jumpUrl);
    }

    /** A url of the card's: its whitelisted apk downloads, any other url opens. */
    public void handleUrlClick(Context context, String url, Motion motion) {
        AdCardProvider.AdClickSource source = provider.getClickSource();
        if (source == null || source.getAdContent() == null) {
            return;
        }
        AdReporter.reportClickUrls(source.getAdItem(), motion);
        download(context, source, url);
    }

    /** A grid layout's view: its own click (3 downloads), else the card's. */
    public void handleDynamicViewClick(Context context, DynamicViewBean bean, Motion motion) {
        ActionClickBean click = bean == null || bean.getAction() == null ? null : bean.getAction().getClick();
        AdCardProvider.AdClickSource source = provider.getClickSource();
        if (click == null || source == null) {
            handleCardClick(context, motion);
            return;
        }
        AdReporter.reportClickUrls(source.getAdItem(), motion);
        AdReporter.reportUrls(click.getReportUrls());
        if (click.getClickType() == 3) {
            download(context, source, click.getUri());
        } else {
            open(context, source, click.getUri());
        }
    }

    /** A view tree's view: its own action (3 downloads; a call-up url first), else the card's. */
    public void handleViewBeanClick(Context context, ViewBean bean, Motion motion) {
        ActionBean action = bean == null ? null : bean.getAction();
        AdCardProvider.AdClickSource source = provider.getClickSource();
        if (action == null || source == null) {
            handleCardClick(context, motion);
            return;
        }
        AdReporter.reportClickUrls(source.getAdItem(), motion);
        AdReporter.reportUrls(action.getReportUrls());
        if (action.getClickType() == 3) {
            download(context, source, action.getJumpUrl());
        } else if (!callUp(context, source, action.getCallUpUrl())) {
            open(context, source, action.getJumpUrl());
        }
    }

    /** Opens an app by a call-up url that the ad's open whitelist allows; false if none opens. */
    private boolean callUp(Context context, AdCardProvider.AdClickSource source, @Nullable String url) {
        if (context == null || TextUtils.isEmpty(url)
                || !OpenWhitelist.isSchemeAllowed(url, source.getAdContent().openWhitelist())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!IntentResolver.canHandleIntent(context, intent)) {
            return false;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            AdReporter.reportUrl("NA_callup_suc", source.getAdItem());
            return true;
        } catch (Exception e) {
            AdReporter.reportUrl("NA_callup_fail", source.getAdItem());
            return false;
        }
    }

    /** An app page through the router; a web page as the app's own page if it has one, else the ad's page. */
    private void open(Context context, AdCardProvider.AdClickSource source, @Nullable String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        AdItem item = source.getAdItem();
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Intent intent = AdUriHelper.resolveIntent(context, url);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (source.getAdContent().useAdWebV2()) {
                Intent web = AdWebActivity.createIntent(context, url, item instanceof BaseInfoItem ? (BaseInfoItem) item : null);
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(web);
            } else {
                AdUriHelper.openAdPage(context, url, item, 0);
            }
        } else {
            AdUriHelper.openUri(context, Uri.parse(url), false);
        }
    }

    /** Downloads the apk that the ad's download whitelist has for the url; a tap on one under way goes to its download. */
    private void download(Context context, AdCardProvider.AdClickSource source, @Nullable String url) {
        List<WhiteApk> whitelist = source.getAdContent().downloadWhitelist();
        WhiteApk apk = OpenWhitelist.findWhiteApk(url, whitelist);
        if (context == null || apk == null) {
            open(context, source, url);
            return;
        }
        ADDownloadInfo info = ApkDownloadManager.getInstance().getDownloadInfo(apk.getDownloadURL());
        boolean existing = info != null;
        if (!existing) {
            info = new ADDownloadInfo();
            info.type = 1;
        }
        info.name = apk.displayName;
        info.pkgName = apk.apkName;
        info.url = apk.getDownloadURL();
        info.md5 = apk.md5;
        info.totalLength = apk.size;
        info.icon = apk.icon;
        info.adcb = source.getAdItem() == null ? null : source.getAdItem().getAdCb();
        if (existing) {
            ApkDownloadManager.getInstance().handleDownloadClick(context, info, provider.getEnterType());
        } else {
            ApkDownloadManager.getInstance().download(context, info, provider.getEnterType());
        }
    }
}
