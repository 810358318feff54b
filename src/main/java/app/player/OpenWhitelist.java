/*
 * Checks ad click-through URLs against two whitelists. isSchemeAllowed decides whether a URL's
 * scheme may be opened, and findWhiteApk picks a whitelisted APK to download for a URL. Each
 * returns a negative result unless the matching AdSwitches flag is on. An entry of "*" acts as a
 * wildcard in both lists.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.bean.WhiteApk;

import java.util.List;

/**
 * 第三方下载白名单相关辅助类.
 */
public class OpenWhitelist {
    public static boolean isSchemeAllowed(String clickThroughUrl, List<String> adWhiteScheme) {
        if (!AdSwitches.isOpenThirdEnabled()) {
            return false;
        }
        if (TextUtils.isEmpty(clickThroughUrl) || adWhiteScheme == null || adWhiteScheme.size() == 0) {
            return false;
        }
        try {
            Uri uri = Uri.parse(clickThroughUrl);
            String scheme = uri.getScheme();

            if (TextUtils.isEmpty(scheme)) {
                return false;
            }

            for (String tmp : adWhiteScheme) {
                if ("*".equals(tmp)) {
                    return true;
                }
                if (scheme.equals(tmp)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }
        return false;
    }

    /**
     * 在白名单中查找与链接匹配的APK
     */
    public static WhiteApk findWhiteApk(String clickThroughUrl, List<WhiteApk> adWhiteApks) {
        if (adWhiteApks == null || adWhiteApks.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(clickThroughUrl)) {
            return null;
        }
        if (!AdSwitches.isDownloadThirdEnabled()) {
            return null;
        }
        Uri uri = Uri.parse(clickThroughUrl);
        String schemeSpecificPart = uri.getSchemeSpecificPart();
        if (TextUtils.isEmpty(schemeSpecificPart)) {
            return null;
        }
        // The link's scheme-specific part is compared with that of each entry's url or biliURL,
        // and the first match wins; entries with neither field set are skipped.
        for (WhiteApk adWhiteApk : adWhiteApks) {
            if (TextUtils.isEmpty(adWhiteApk.url) && TextUtils.isEmpty(adWhiteApk.biliURL)) {
                continue;
            }
            if (schemeSpecificPart.equals(adWhiteApk.getUrlSchemeSpecificPart())
                    || schemeSpecificPart.equals(adWhiteApk.getBiliUrlSchemeSpecificPart())) {
                return adWhiteApk;
            }
        }
        // With no exact match, a "*" entry admits any link ending in ".apk" as a new entry filled
        // from the link itself, with md5 "*" and size -1.
        if (hasWildcardApk(adWhiteApks) && clickThroughUrl.endsWith(".apk")) {
            WhiteApk adWhiteApk = new WhiteApk();
            adWhiteApk.apkName = clickThroughUrl;
            adWhiteApk.displayName = "应用包";
            adWhiteApk.setDownloadURL(clickThroughUrl);
            adWhiteApk.md5 = "*";
            adWhiteApk.size = -1l;
            return adWhiteApk;
        }
        return null;
    }


    /**
     * Checks the download switch again, so it returns false when AdSwitches.isDownloadThirdEnabled
     * is false, even if a "*" entry is present.
     */
    public static boolean hasWildcardApk(List<WhiteApk> adWhiteApks) {
        if (adWhiteApks == null || adWhiteApks.isEmpty()) {
            return false;
        }
        if (!AdSwitches.isDownloadThirdEnabled()) {
            return false;
        }
        for (WhiteApk adWhiteApk : adWhiteApks) {
            if ("*".equals(adWhiteApk.url)) {
                return true;
            }
        }
        return false;
    }
}
