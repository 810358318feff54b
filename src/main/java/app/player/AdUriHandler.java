/*
 * Turns ad URIs into Intents. Redirect URIs on the cm.example host carry a base64 target and
 * whitelists in their query. parseRedirectIntent decodes these into a BaseInfoItem and passes it
 * to buildIntent. buildIntent then chooses a whitelisted app call-up, an Intent resolved by
 * AdUriHelper, or the built-in ad web page. isDeepLink and resolveIntent return false and null for
 * every URI.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.web.AdWebActivity;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.commons.StringUtils;

import java.util.List;

public class AdUriHandler {

    public static boolean isDeepLink(Uri uri) {
        return false;
    }

    public static Intent resolveIntent(Context context, Uri uri) {
        return null;
    }

    public static boolean isCmUri(Uri uri) {
        // Compares the host exactly; a URI with no host gives null and does not match.
        return "cm.example".equals(uri.getHost());
    }

    public static Intent resolveRedirectIntent(Context context, Uri uri) {
        return AdUriHandler.parseRedirectIntent(context, uri);
    }

    public static Intent parseRedirectIntent(@NonNull Context context, Uri uri) {
        Intent intent = null;
        if (StringUtils.equals(uri.getPath(), "/app/redirect") ||
                StringUtils.equals(uri.getPath(), "/app/v2/redirect")) {
            try {
                String jumpUrl = uri.getQueryParameter("jump_url");
                String useAdWebV2 = uri.getQueryParameter("use_ad_web_v2");
                String openWhitelistStr = uri.getQueryParameter("open_list");
                String downloadWhitelistStr = uri.getQueryParameter("download_list");
                String adCb = uri.getQueryParameter("ad_cb");
                jumpUrl = DeviceInfo2.base64Decode(jumpUrl);
                boolean isAdWebV2 = "true".equalsIgnoreCase(useAdWebV2);
                openWhitelistStr = DeviceInfo2.base64Decode(openWhitelistStr);
                downloadWhitelistStr = DeviceInfo2.base64Decode(downloadWhitelistStr);
                List<String> openWhitelist = null;
                List<WhiteApk> downloadWhitelist = null;
                // If the first parse throws, the second is skipped, both lists stay null from that
                // point, and the build carries on.
                try {
                    openWhitelist = JSON.parseArray(openWhitelistStr, String.class);
                    downloadWhitelist = JSON.parseArray(downloadWhitelistStr, WhiteApk.class);
                } catch (Exception ignored) {
                }
                BaseInfoItem info = new BaseInfoItem();
                info.ad_cb = adCb;
                // extra is set but card is not, so buildIntent finds no card URL and uses the
                // decoded jump_url. Because extra is non-null, non-http schemes take the call-up
                // path.
                info.extra = new FeedExtra();
                info.extra.useAdWebV2 = isAdWebV2;
                info.extra.openWhitelist = openWhitelist;
                info.extra.downloadWhitelist = downloadWhitelist;
                intent = buildIntent(context, info, jumpUrl);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
        return intent;
    }

    /***
     * 构建Intent。
     */
    public static Intent buildIntent(Context context, BaseInfoItem item, String url) {
        Intent intent = null;
        // 从card中获取callUpUrl，优先级最高
        String callUpUrl = null;
        if (item != null && item.extra != null && item.extra.card != null) {
            callUpUrl = item.extra.card.callUpUrl;
            if (TextUtils.isEmpty(callUpUrl)) {
                callUpUrl = item.extra.card.jumpUrl;
            }
        }
        if (!TextUtils.isEmpty(callUpUrl)) {
            url = callUpUrl;
        }
        if (FeedItemValidator.isValidUri(url)) {
            FeedExtra extra = item != null ? item.getExtra() : null;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // A URL without a scheme gives null even though it passed isValidUri.
            if (TextUtils.isEmpty(scheme)) {
                return null;
            }
            // Non-http(s) schemes take the call-up path only when extra exists; without extra they
            // go to AdUriHelper like web links.
            if (extra != null && !"http".equals(scheme) && !"https".equals(scheme)) {
                intent = buildCallUpIntent(context, url, extra.openWhitelist, item);
            } else {
                intent = AdUriHelper.resolveIntent(context, url);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // intent无法处理，使用内置web页去打开
                    if (extra != null) {
                        // Macros are replaced only when extra exists, using a new Motion, so both
                        // branches below get the substituted URL.
                        url = AdReporter.replaceMacros(url, item, new Motion());
                    }
                    String finalUrl = url;
                    // Example: an https URL with no resolvable Intent and useAdWebV2 true gives an
                    // AdWebActivity Intent that has NEW_TASK and the URL as its data. With
                    // useAdWebV2 false, AdUriHelper is asked again with false.
                    if (extra != null && extra.useAdWebV2) {
                        intent = AdWebActivity.createIntent(context, finalUrl, item);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(finalUrl));
                    } else {
                        intent = AdUriHelper.resolveIntent(context, Uri.parse(finalUrl), false);
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Returns null for an invalid URI. Bilibili-scheme links go to AdUriHelper without a whitelist
     * check. Any other scheme must pass the whitelist and have an activity that can handle it;
     * each refusal reports NA_callup_fail for the item and returns null.
     */
    private static Intent buildCallUpIntent(Context context, String url,
                                            List<String> whitelistSchemes, AdItem item) {
        Intent intent = null;
        if (FeedItemValidator.isValidUri(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("bilibili".equals(scheme)) {
                intent = AdUriHelper.resolveIntent(context, uri, false);
            } else if (OpenWhitelist.isSchemeAllowed(url, whitelistSchemes)) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                if (IntentResolver.canHandleIntent(context, intent)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("jump_type", "call_up");
                } else {
                    AdReporter.reportUrl("NA_callup_fail", item);
                    intent = null;
                }
            } else {
                AdReporter.reportUrl("NA_callup_fail", item);
            }
        }
        return intent;
    }
}
