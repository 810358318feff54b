package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.Motion;

/**
 * Carries out a click on an ad card: the button's jump (a page, or for a download button an app
 * of the download whitelist), an image's or a text's link; each answers whether it opened
 * something. fallbackClick opens the card's own link.
 */
public class ClickStrategyHandler {

    private final AdCardProvider provider;

    private ClickStrategyHandler(AdCardProvider provider) {
        this.provider = provider;
    }

    public static ClickStrategyHandler create(AdCardProvider provider) {
        return new ClickStrategyHandler(provider);
    }

    private AdData content() {
        AdCardProvider.AdClickSource source = provider.getClickSource();
        return source != null ? source.getAdContent() : null;
    }

    private AdItem item() {
        AdCardProvider.AdClickSource source = provider.getClickSource();
        return source != null ? source.getAdItem() : null;
    }

    public boolean handleButtonClick(Context context, Motion motion) {
        AdData content = content();
        ButtonBean button = content != null ? content.buttonBean() : null;
        if (button == null || TextUtils.isEmpty(button.jumpUrl)) {
            return false;
        }
        if (button.type == 3) {
            WhiteApk apk = OpenWhitelist.findWhiteApk(button.jumpUrl, content.downloadWhitelist());
            if (apk == null) {
                return false;
            }
            ApkDownloadManager.getInstance().startDownloadByUrl(context, apk.apkName, apk.getDownloadURL(), 1, false);
            return true;
        }
        return openPage(context, button.jumpUrl);
    }

    public boolean handleImageClick(Context context, ImageBean imageBean, Motion motion) {
        return imageBean != null && openPage(context, imageBean.jumpUrl);
    }

    public boolean handleUrlClick(Context context, String url) {
        return openPage(context, url);
    }

    public void fallbackClick(Context context, Motion motion) {
        AdData content = content();
        if (content != null) {
            openPage(context, content.jumpUrl());
        }
    }

    private boolean openPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        AdItem item = item();
        AdUriHelper.openAdPage(context, url, item, 0);
        return true;
    }
}
