/*
 * Supplies share content for each share platform and answers share results with toasts.
 * getShareContent first tags the share url with a bilibilishare channel parameter built from
 * baseUrl, then builds a text bundle for GENERIC, an extra bundle for biliDynamic, or a typed web,
 * image or video bundle for any other platform. It changes the given ShareData in place, and
 * lastUrl carries the url from getShareContent to onSuccess, so content has to be requested before
 * a success for the right url to reach onShareUrlSet. Subclasses can override the two empty hooks
 * to receive prepared and shared urls.
 */
package com.bilibili.ad.adview.basic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.AdResources;
import app.player.ShareData;
import app.player.ToastHelper;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

import java.util.Locale;

public class ShareHelper implements ShareCallbacks.ShareCallback {
    private final Context context;
    /**
     * Set only on the platform branch of getShareContent. GENERIC and biliDynamic shares leave it
     * unchanged, starting as "".
     */
    private String lastUrl = "";
    /**
     * Starts at -1 and is set only for WEIXIN, WEIXIN_MONMENT, QQ, QZONE and SINA; COPY and other
     * platforms leave the previous value.
     */
    private int shareChannel = -1;
    private ShareData shareInfo;
    /** shareInfo.url as it was before the channel parameter was added. */
    private final String baseUrl;

    /**
     * shareData must not be null, since its url is read right away.
     */
    public ShareHelper(Context context, ShareData shareData) {
        this.context = context;
        this.shareInfo = shareData;
        this.baseUrl = shareData.url;
    }

    /**
     * Called with the share url once the channel parameter has been added.
     *
     * @param url url
     */
    public void onUrlPrepared(@Nullable String url) {

    }

    /**
     * Called with the shared url after a successful share or a copy to the clipboard.
     *
     * @param url url
     */
    public void onShareUrlSet(@Nullable String url) {

    }

    @Override
    public void onSuccess(String channel, ShareResult result) {
        // Passes the url recorded by the latest platform-branch content request.
        onShareUrlSet(lastUrl);
        ToastHelper.showLong(context, AdResources.StringIds.bili_share_sdk_share_success);
    }

    @Override
    public void onFailure(String channel, ShareResult result) {
        ToastHelper.showLong(context, AdResources.StringIds.bili_share_sdk_share_failed);
    }

    @Override
    public void onCancel(String channel, ShareResult result) {

    }

    @Override
    public Bundle getShareContent(String sPlatform) {
        // Each call starts again from baseUrl, so parameters do not pile up: a QQ request gives
        // bilibilishare=QQ, and a later SINA request gives only bilibilishare=Weibo. With an empty
        // baseUrl, shareInfo.url is left as it is.
        if (!TextUtils.isEmpty(baseUrl)) {
            String newUrl = Uri.parse(baseUrl)
                    .buildUpon()
                    .appendQueryParameter("bilibilishare", toChannelName(sPlatform))
                    .toString();
            shareInfo.url = newUrl;
        }
        onUrlPrepared(shareInfo.url);
        Bundle bundle;
        // GENERIC shares send text and url together as one plain-text content string.
        if (TextUtils.equals(sPlatform, "GENERIC")) {
            bundle = new ShareContentBuilder()
                    .setTitle(shareInfo.title)
                    .setContent(shareInfo.text + " " + shareInfo.url)
                    .defaultImageRes(AdResources.DrawableIds.ic_share_default)
                    .setContentType("type_text")
                    .build();
        } else if (TextUtils.equals(sPlatform, "biliDynamic")) {
            // biliDynamic gets the bundle from ShareExtraBuilder, carrying the whole ShareData as
            // JSON.
            Bundle extra = new ShareExtraBuilder()
                    .setCoverUrl(shareInfo.imageUrl)
                    .setContentId(0L)
                    .setTitle(shareInfo.title)
                    .setExtraJson(shareInfo.toJson())
                    .setContentUrl(shareInfo.url)
                    .setContentType(12)
                    .build();
            bundle = extra;
        } else {
            String sType = null;
            String title = shareInfo.title;
            String desc = buildShareText();
            String thumb = shareInfo.imageUrl;
            String url = shareInfo.url;
            // Only this branch records lastUrl for onSuccess.
            lastUrl = shareInfo.url;
            // An image with a url is shared as web, an image without one as an image, a video as
            // video, and any other or missing type falls back to web.
            if ("image".equalsIgnoreCase(shareInfo.type)) {
                if (TextUtils.isEmpty(shareInfo.url)) {
                    sType = "type_image";
                } else {
                    sType = "type_web";
                }
            } else if ("video".equalsIgnoreCase(shareInfo.type)) {
                sType = "type_video";
            }

            if (TextUtils.isEmpty(sType)) {
                sType = "type_web";
            }

            switch (sPlatform) {
                case "WEIXIN":
                    shareChannel = 2;
                    break;
                case "WEIXIN_MONMENT":
                    shareChannel = 3;
                    break;
                case "QQ":
                    shareChannel = 4;
                    break;
                case "QZONE":
                    shareChannel = 5;
                    break;
                case "SINA":
                    shareChannel = 1;

                    // Weibo sends no image url and puts the title before the text, so title T and
                    // text D become "T D\n#bilibili# ".
                    thumb = null;
                    desc = String.format(Locale.US, "%s %s\n#bilibili# ", title, desc);
                    break;
                case "COPY":
                    // Copying happens while the bundle is built, and a successful copy calls
                    // onShareUrlSet with the url at that point; the content then becomes the url
                    // itself.
                    copyToClipboard(context, url);
                    desc = url;
                    break;
                default:
                    break;
            }

            bundle = new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(desc)
                    .setTargetUrl(url)
                    .setContentType(sType)
                    .setImageUrl(thumb)
                    .defaultImageRes(AdResources.DrawableIds.ic_share_default)
                    .build();
        }
        return bundle;
    }

    /**
     * Returns shareInfo.text whenever it is not empty, whether or not there is a url; otherwise a
     * fixed link text if only a url exists, or a fixed greeting when both are empty.
     */
    private String buildShareText() {
        boolean hasDesc = !TextUtils.isEmpty(shareInfo.text);
        boolean hasLink = !TextUtils.isEmpty(shareInfo.url);

        if (hasDesc && hasLink) {
            return shareInfo.text.contains(shareInfo.url.trim()) ? shareInfo.text : shareInfo.text;
        } else if (hasDesc) {
            return shareInfo.text;
        } else if (hasLink) {
            return "分享链接 ";
        } else {
            return "Bilibili (゜-゜)つロ 乾杯~";
        }
    }

    /**
     * Maps platform ids to the channel names used in the bilibilishare parameter, e.g. WEIXIN to
     * Wechat; null, empty or unknown ids give Others.
     */
    @NonNull
    private static String toChannelName(@Nullable String platform) {
        if (platform == null || platform.length() == 0) {
            return "Others";
        }
        String channel = "Others";
        switch (platform) {
            case "QZONE":
                channel = "Qzone";
                break;
            case "WEIXIN":
                channel = "Wechat";
                break;
            case "WEIXIN_MONMENT":
                channel = "Moments";
                break;
            case "COPY":
                channel = "Copy";
                break;
            case "SINA":
                channel = "Weibo";
                break;
            case "QQ":
                channel = "QQ";
                break;
            case "GENERIC":
                channel = "More";
                break;
            default:
                break;
        }
        return channel;
    }

    /**
     * Does nothing for a null or empty url; any error, a null context included, is swallowed, and
     * then onShareUrlSet is not called.
     */
    private void copyToClipboard(@Nullable Context context, @NonNull String url) {
        if (url != null && !TextUtils.isEmpty(url)) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, url));
                notifyCopied(url);
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    private void notifyCopied(@NonNull String url) {
        onShareUrlSet(url);
    }
}
