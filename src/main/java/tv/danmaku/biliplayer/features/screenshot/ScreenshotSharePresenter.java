/*
 * Builds share content for the player's screenshot share menu and handles the clipboard copy
 * action. Call updateParams before any share or copy. It caches the player params, the video
 * source and a ParamsBundle, which onSaveTarget, buildShareBundle and getShareContentUrl all read.
 * The lazily created share listener answers the share library's content request through
 * buildShareBundle. It then reports success, failure or cancel through notifyResult. Link text
 * comes from the bundle's short URL or share-content URL when present, otherwise from an av-number
 * URL built from avId, with a part suffix for multi-part videos.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import app.player.CountFormatter6;
import app.player.ErrorReporter2;
import app.player.PlayerRouting.PlayerConfig;
import app.player.PlayerResources;
import app.player.ShareResources;
import app.player.ShareUrlHelper;
import app.player.TeenagerModeManager;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.lib.sharewrapper.basic.TagBundleBuilder;

import java.io.File;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public class ScreenshotSharePresenter extends ScreenshotController {

    /**
     * Bundle view of sharePlayerParams, rebuilt on each updateParams call; it is read with typed
     * defaults, so missing keys yield empty strings, 0L, false or -1.
     */
    private ParamsBundle playerContext;
    private PlayerParams sharePlayerParams;
    /**
     * Used as the share title in every channel except biliDynamic.
     */
    private String videoSource;

    public ScreenshotSharePresenter(FragmentActivity activity, PlayerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public void updateParams(String avidStr, long avId, int cid, int playerType,
                             String videoSource, PlayerParams playerParams) {
        super.updateParams(avidStr, avId, cid, playerType, videoSource, playerParams);
        this.videoSource = videoSource;
        this.sharePlayerParams = playerParams;
        this.playerContext = ParamsBundle.fromParams(playerParams);
    }

    /**
     * Returns an empty string when there is no bundle, so channel content falls back to empty text
     * rather than null.
     */
    private String getDefaultShareContent(@Nullable ParamsBundle playerParamsContext) {
        if (playerParamsContext == null) {
            return "";
        }
        return (String) playerParamsContext.getValue("bundle_key_default_share_content", "");
    }

    /**
     * Acts only on the clipboard item, and in teenager mode with sharing restricted it just shows
     * a hint toast instead. The copied text is chosen in this order: the short URL with a /p<page>
     * suffix for multi-part non-episode videos, the episode's own short link, the plain short URL,
     * and finally a tracked web URL.
     */
    @Override
    void onSaveTarget(Object target, String item) {
        if (TeenagerModeManager.getInstance().isModeEnabled("share")) {
            PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(PlayerResources.string.bili_share_teenager_share_hint));
        } else if ("share_to_clipboard".equals(item)) {
            String copyContent = (String) playerContext.getValue("bundle_key_player_params_share_short_url", "");
            // For a non-episode video with more than one part, a short URL s on page 2 becomes
            // s/p2; with a single part the short URL is kept unchanged.
            if (!sharePlayerParams.isEpisode() && !TextUtils.isEmpty(copyContent) &&
                    sharePlayerParams.videoParams.mResolveParamsArray != null
                    && sharePlayerParams.videoParams.mResolveParamsArray.length > 1) {
                copyContent += "/p" + sharePlayerParams.videoParams.getResolveParams().mPage;
            } else if (sharePlayerParams.isEpisode()){
                // Episodes ignore the bundle's short URL and use the resolved params' short link;
                // if that is empty, control falls through to the web URL fallback below.
                copyContent = sharePlayerParams.videoParams.getResolveParams().mShortLink;
            }
            if (!TextUtils.isEmpty(copyContent)) {
                copyToClipboard(copyContent);
            } else {
                // Fallback when no short link exists: the share-content URL, or else an av URL
                // built from avId. A ?p=<page> suffix is added for multi-part videos, and the
                // result is passed through appendTrackingParams with the COPY channel.
                String defaultWapUrl = "http://www.video-site.example/video/av" + avId;
                String wapUrl = getShareContentUrl();
                if (TextUtils.isEmpty(wapUrl)) {
                    wapUrl = defaultWapUrl;
                }
                String shareUrl = ShareUrlHelper.appendTrackingParams("COPY",
                        sharePlayerParams.videoParams.mResolveParamsArray != null
                                && sharePlayerParams.videoParams.mResolveParamsArray.length > 1 ?
                                wapUrl + "?p=" + sharePlayerParams.videoParams.getResolveParams().mPage : wapUrl);
                copyToClipboard(shareUrl);
            }
        }
    }

    /**
     * Cached by getShareListener, so repeated calls return the same adapter instance.
     */
    private ShareCallbacks.ShareCallbackAdapter shareListener;

    /**
     * Share library callbacks: content is built per channel on request. Success notifies true,
     * posts a click event carrying the channel's share code and calls setShareTitle. Failure and
     * cancel both notify false.
     */
    public ShareCallbacks.ShareCallbackAdapter getShareListener() {
        if (shareListener == null) {
            shareListener = new ShareCallbacks.ShareCallbackAdapter() {

                @Override
                public Bundle getShareContent(String item) {
                    return buildShareBundle(item);
                }

                @Override
                public void onSuccess(String item, ShareResult result) {
                    notifyResult(item, true);
                    adapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_share_item_click", "click", getShareCode(item), "");
                    setShareTitle(item);
                }

                @Override
                public void onFailure(String item, ShareResult error) {
                    // A failed share to biliDynamic, or one with a null item, reports false
                    // without showing a toast.
                    if (item != null && !item.equals("biliDynamic")) {
                        PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(PlayerResources.string.bili_share_sdk_share_failed));
                    }
                    notifyResult(item, false);
                }

                @Override
                public void onCancel(String item, ShareResult result) {
                    notifyResult(item, false);
                }
            };
        }
        return shareListener;
    }

    /**
     * Builds the Bundle the share library sends for a channel. biliDynamic gets an extras bundle
     * describing the video. Every other channel gets a content bundle whose title is the video
     * source, whose link is the resolved web URL, and whose text, image and content type depend on
     * the channel.
     */
    private Bundle buildShareBundle(String channel) {
        // A dynamic post carries a #title# topic only for episodes or when the bundle marks the
        // video as bangumi; otherwise the topic is empty.
        boolean withTopic = sharePlayerParams.isEpisode()
                || (Boolean) playerContext.getValue("bundle_key_player_params_bangumi", false);
        Bundle extra;
        if (TextUtils.equals("biliDynamic", channel)) {
            String cover = (String) playerContext.getValue("bundle_key_player_params_cover", "");
            long mid = ((Long) playerContext.getValue("bundle_key_player_params_author_mid", 0L));
            String username = (String) playerContext.getValue("bundle_key_player_params_author", "");
            String title = (String) playerContext.getValue("bundle_key_player_params_title", "");
            long avid = sharePlayerParams.videoParams.getResolveParams().mAvid;
            String about = (String) playerContext.getValue("bundle_key_video_des", "");
            String topicName = (String) playerContext.getValue("bundle_key_player_params_title", "");
            String topic = withTopic ? "#" + topicName + "#" : "";
            extra = new ShareExtraBuilder()
                    .setCoverUrl(cover)
                    .setAuthorId(mid)
                    .setAuthorName(username)
                    .setTitle(title)
                    .setContentId(avid)
                    .setContentType(5)
                    .setTopic(topic)
                    .setDescription(about)
                    .setFrom("ugc_play")
                    .build();
        } else {
            // Play count arrives as a string; a non-numeric value leaves it at 0, which keeps the
            // WEIXIN_MONMENT caption empty.
            long playCount = 0;
            try {
                playCount = Long.parseLong((String) playerContext.getValue("bundle_key_player_params_play_count", "0"));
            } catch (NumberFormatException e) {
                // ignored
            }
            // Only label type 1 adds the tag-text extra below; the default -1 means no tag.
            int copyright = (int) playerContext.getValue("bundle_key_player_params_video_label_type", -1);
            boolean isOriginal = copyright == 1;
            String shareType = "type_video";
            String shareTitle = videoSource;

            String defaultWapUrl = "http://www.video-site.example/video/av" + avId;
            String wapUrl = getShareContentUrl();

            String title = activity.getString(PlayerResources.string.commiter) + ": " + (String) playerContext.getValue("bundle_key_player_params_author", "");
            String content = title + "\n" + (String)playerContext.getValue("bundle_key_video_des", "");
            String cover = (String)playerContext.getValue("bundle_key_player_params_cover", "");
            // Local cached copy of the cover, or null when it is not on disk.
            String pic = getCoverPath(cover);
            if (TextUtils.isEmpty(wapUrl)) {
                wapUrl = defaultWapUrl;
            }
            // The ?p=<page> suffix is added only for multi-part videos and only for channels that
            // ShareSupportChecker accepts, so page 3 of a three-part video becomes <url>?p=3.
            if (sharePlayerParams.videoParams.mResolveParamsArray != null
                    && sharePlayerParams.videoParams.mResolveParamsArray.length > 1
                    && ShareSupportChecker.isSupported(channel)) {
                wapUrl += "?p=" + sharePlayerParams.videoParams.getResolveParams().mPage;
            }

            // SINA shares plain text whose formatted message already embeds the link, so the
            // cover, the local image and (through type_text) the target URL are all dropped.
            if (TextUtils.equals(channel, "SINA")) {
                cover = null;
                content = activity.getString(PlayerResources.string.bili_player_share_video_weibo_content_fmt, shareTitle, title, wapUrl,
                                activity.getString(PlayerResources.string.bili_player_share_download_url));
                pic = null;
                shareType = "type_text";
            } else if (TextUtils.equals(channel, "WEIXIN")
                    || TextUtils.equals(channel, "QQ")) {
                content = getDefaultShareContent(playerContext);
            } else if (TextUtils.equals(channel, "QZONE")) {
                content = getDefaultShareContent(playerContext);
            } else if (TextUtils.equals(channel, "WEIXIN_MONMENT")) {
                // Above 100000 plays the caption shows the formatted count, for example for
                // 150000; at exactly 100000 or fewer the caption is empty.
                if (playCount > 100000) {
                    content = activity.getString(PlayerResources.string.bili_player_share_video_content_with_play_count, CountFormatter6.formatCount(playCount));
                } else {
                    content = "";
                }
            } else if (TextUtils.equals(channel, "GENERIC")) {
                content = shareTitle + " " + title + " " + wapUrl;
            } else if (TextUtils.equals(channel, "COPY")) {
                content = wapUrl;
            }
            ShareContentBuilder builder = new ShareContentBuilder();
            if (isOriginal) {
                String originalLabel = activity.getString(PlayerResources.string.bili_share_video_player_hot_tag_text);
                builder.setExtra(new TagBundleBuilder().setText(originalLabel).build());
            }
            // With the config switch on, WEIXIN shares a mini program card. Its page parameter is
            // mPage minus one, so part 3 is sent as page=2, and it is added only for multi-part
            // videos.
            if (TextUtils.equals(channel, "WEIXIN") && PlayerConfig.isWxShareUgcEnabled()) {
                int p = sharePlayerParams.videoParams.getResolveParams().mPage;
                String path = "pages/video/video?avid=" + avId;
                if (sharePlayerParams.videoParams.mResolveParamsArray != null
                        && sharePlayerParams.videoParams.mResolveParamsArray.length > 1) {
                    int page = p - 1;
                    path += "&page=" + String.valueOf(page);
                }
                builder.setContentType("type_min_program")
                        .setTargetUrl(wapUrl)
                        .setProgramId("YOUR_MINI_PROGRAM_ID")
                        .setProgramPath(path);
            } else {
                // Text shares get a null target URL because the link is already inside the
                // content.
                builder.setTargetUrl("type_text".equals(shareType) ? null : wapUrl)
                        .setContentType(shareType);
            }
            extra = builder.setTitle(shareTitle)
                    .setContent(content)
                    .setImagePath(pic)
                    .setImageUrl(cover)
                    .build();
        }

        return extra;
    }

    /**
     * Looks up the image loader's file for the cover URL; a lookup error is reported and, like a
     * missing file, yields null.
     */
    private String getCoverPath(String pic) {
        File file = null;
        try {
            file = ImageLoader.getInstance().getFileForUrl(pic);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }


    private String getShareContentUrl() {
        return (String) playerContext.getValue("bundle_key_player_params_share_content_url", "");
    }

    /**
     * Does nothing for empty text. The toast and both events are posted only after setPrimaryClip
     * returns. A SecurityException is dropped silently and an IllegalStateException is logged; in
     * both cases no toast or event is posted.
     */
    private void copyToClipboard(String copyContent) {
        if (!TextUtils.isEmpty(copyContent)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, copyContent));
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(ShareResources.string.bili_share_sdk_share_copy));
                adapter.postEvent("DemandPlayerEventShareCopyFromEndPage", true);
                adapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_share_item_click", "click", "16", "");
            } catch (SecurityException ignored) {
            } catch (IllegalStateException ise) {
                Log.e("Clipboard", "Cannot set primary clip!", ise);
            }
        }
    }

}
