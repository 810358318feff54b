/*
 * Builds share payloads and performs share actions for the player, choosing between a
 * regular-video path and an episode path. setVideoInfo must run first, because it stores the
 * title, the PlayerParams and a ParamsBundle derived from them, and every later builder reads
 * these. The share library calls shareCallback.getShareContent with a channel id, which picks
 * buildVideoBundle or buildPgcBundle; these set the title, text, target URL, image and content
 * type for each channel. Success, failure and cancel come back through notifyCallback, toasts and
 * player events. doShare handles the clipboard channel directly, and the PgcShareRequester built
 * in the constructor reports completed shares and calls back into shareListener.
 */
package com.bilibili.bangumi.player.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import app.player.CountFormatter2;
import app.player.ErrorReporter2;
import app.player.PgcShareRequester;
import app.PlayerResources;
import app.player.PlayerRouting;
import app.ShareResources;
import app.player.ShareUrlHelper;
import app.player.TeenagerModeManager;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.lib.sharewrapper.basic.TagBundleBuilder;

import java.io.File;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public class PlayerShare extends PlayerScreenshotHelper {

    /**
     * Callbacks handed to PgcShareRequester; they post toasts through the inherited playerHost and
     * supply the current account's access key.
     */
    private PgcShareRequester.ShareCallback shareListener = new PgcShareRequester.DefaultShareCallback(){
        @Override
        public void setLoading(boolean isLoading) {
            // The share-success toast is posted only when the requester passes true; false shows
            // nothing.
            if(isLoading) {
                PlayerToastFactory.postShow(playerHost,
                        PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.bili_share_sdk_share_success));
            }
        }

        @Override
        public void setError(boolean isLoading) {
            // Same rule as setLoading, but with the share-failed toast.
            if(isLoading) {
                PlayerToastFactory.postShow(playerHost,
                        PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.bili_share_sdk_share_failed));
            }
        }

        @Override
        public String getAccessKey() {
            return BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();  // 传入自己的业务AccessKey
        }

        @Override
        public boolean isAvailable() {
            // Lets the requester tell whether the activity is still usable; a null or finishing
            // activity counts as unavailable.
            return  activity != null && !activity.isFinishing();
        }
    };

    /**
     * Adapter registered with the share library; it supplies the content for each channel and
     * turns each outcome into a notifyCallback result.
     */
    private ShareCallbacks.ShareCallbackAdapter shareCallback = new ShareCallbacks.ShareCallbackAdapter() {
        @Override
        public Bundle getShareContent(String channelId) {
            // The regular-video builder is used only when the params are not an episode and the
            // bangumi flag in the bundle is false; either condition alone sends the request to
            // buildPgcBundle. Both reads need setVideoInfo to have run.
            return !playerParams2.isEpisode() && !paramsBundle.getValue("bundle_key_player_params_bangumi", false) ?
                    buildVideoBundle(channelId) : buildPgcBundle(channelId);
        }

        @Override
        public void onSuccess(String channelId, ShareResult mShareResult) {
            notifyCallback(channelId, true);
            // Logs the click with the channel's code before completion is reported.
            playerHost.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_share_item_click", "click", getShareChannelCode(channelId), "");

            // Completion goes to the requester only when params exist; it sends the from-spmid,
            // the season id and the episode id, the last converted to a string.
            if(playerParams2 != null && shareHelper != null) {
                ResolveResourceParams  params = playerParams2.videoParams.getResolveParams();
                shareHelper.reportComplete(channelId, params.mFromSpmid, params.mSeasonId, params.mEpisodeId + "");
            }
        }

        @Override
        public void onFailure(String channelId, ShareResult shareResult) {
            // No failure toast for a null channel id or for "biliDynamic"; notifyCallback still
            // receives false in every case.
            if (channelId != null && !channelId.equals("biliDynamic")) {
                PlayerToastFactory.postShow(playerHost,
                        PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.bili_share_sdk_share_failed));
            }
            notifyCallback(channelId, false);
        }

        @Override
        public void onCancel(String channelId, ShareResult shareResult) {
            // A cancel is reported as an unsuccessful share, with no toast.
            notifyCallback(channelId, false);
        }
    };
    /**
     * Field initializers run before the constructor body, so shareListener already exists when the
     * constructor passes it to the new requester.
     */
    private PgcShareRequester shareHelper;

    private String title;
    /**
     * Params from the latest setVideoInfo call; null before that call, and most share paths read
     * it without a check.
     */
    private PlayerParams playerParams2;

    public PlayerShare(FragmentActivity activity, PlayerAdapter playerAdapter) {
        super(activity, playerAdapter);
        shareHelper = new PgcShareRequester(shareListener);
    }

    @Override
    public void setVideoInfo(String spmid, long aid, int cid, int page, String title, PlayerParams playerParams) {
        super.setVideoInfo(spmid, aid, cid, page, title, playerParams);
        this.title = title;
        playerParams2 = playerParams;
        // Rebuilt on every call, so bundle values always match the params just stored.
        paramsBundle = ParamsBundle.fromParams(playerParams);
    }

    /**
     * Null until setVideoInfo runs; getDefaultShareContent is the only reader that tests for null.
     */
    @Nullable
    private ParamsBundle paramsBundle;

    private String getDefaultShareContent(@Nullable ParamsBundle bundle){
        // An absent bundle yields an empty string instead of a null dereference.
        if(bundle == null) return "";
        return bundle.getValue("bundle_key_default_share_content", "");
    }

    public PgcShareRequester getShareHelper(){
        return shareHelper;
    }

    /**
     * In restricted teenager mode no share action runs at all; only a hint toast appears.
     */
    @Override
    void doShare(Object object, String channelId) {
        // 青少年模式下，屏蔽分享操作
        if (TeenagerModeManager.getInstance().isRestricted("share")) {
            PlayerToastFactory.postShow(playerHost,
                    PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.bili_share_teenager_share_hint));
            return;
        }

        // Only the clipboard channel is acted on here; any other channelId returns without doing
        // anything.
        if ("share_to_clipboard".equals(channelId)) {
            String shortUrl = paramsBundle.getValue("bundle_key_player_params_share_short_url", "");
            // A multi-part regular video gets its page appended to the short URL, e.g. "s" with
            // three resolve entries and page 2 becomes "s/p2". For an episode, the resolve params'
            // short link replaces the bundle value, even when that link is empty.
            if (!playerParams2.isEpisode() && !TextUtils.isEmpty(shortUrl) && playerParams2.videoParams.mResolveParamsArray != null &&
                    playerParams2.videoParams.mResolveParamsArray.length > 1) {
                shortUrl += "/p" + playerParams2.videoParams.getResolveParams().mPage;
            } else {
                if (playerParams2.isEpisode()) {
                    shortUrl = playerParams2.videoParams.getResolveParams().mShortLink;
                }
            }

            // With no short URL, the code falls back to the share content URL, or to an address
            // built from videoAid when that is empty. It adds "?p=" and the page for multi-part
            // videos, then appends tracking parameters for "COPY".
            if (!TextUtils.isEmpty(shortUrl)) {
                copyToClipboard(shortUrl);
            } else {
                String url = "http://www.video.example/video/av" + videoAid; //获取短连接失败，则采用街访url
                if (!TextUtils.isEmpty(getShareContentUrl())) {
                    url = getShareContentUrl();
                }

                if (playerParams2.videoParams.mResolveParamsArray != null && playerParams2.videoParams.mResolveParamsArray.length > 1) {
                    // Here the page is a query parameter, unlike the "/p" path suffix used for
                    // short URLs.
                    url += "?p=" + playerParams2.videoParams.getResolveParams().mPage;
                }

                shortUrl = ShareUrlHelper.appendTrackingParams("COPY", url);
                copyToClipboard(shortUrl);
            }
        }
    }

    public ShareCallbacks.ShareCallbackAdapter getShareCallback() {
        return shareCallback;
    }

    /**
     * The "biliDynamic" channel gets an extra-info bundle; every other channel gets a content
     * bundle shaped by per-channel rules.
     */
    private Bundle buildVideoBundle(String channelId) {
        if (TextUtils.equals("biliDynamic", channelId)) {
            String picUrl = paramsBundle.getValue("bundle_key_player_params_cover", "");
            long authorMId = paramsBundle.getValue("bundle_key_player_params_author_mid", 0L);
            String authorName = paramsBundle.getValue("bundle_key_player_params_author", "");
            String text = paramsBundle.getValue("bundle_key_player_params_title", "");
            long resourceId = playerParams2.videoParams.getResolveParams().mAvid;
            String resourceThumb = paramsBundle.getValue("bundle_key_video_des", "");

            // Uses the fixed resource type 5 and the from value "ugc_play"; the resource id is the
            // avid of the current resolve params, and the video description is sent as the
            // description.
            return new ShareExtraBuilder()
                    .setCoverUrl(picUrl)
                    .setAuthorId(authorMId)
                    .setAuthorName(authorName)
                    .setTitle(text)
                    .setResourceId(resourceId)
                    .setResourceType(5)
                    .setDescription(resourceThumb)
                    .setFrom("ugc_play")
                    .build();
        } else {
            long playNumber = 0;
            // The play count is stored as a string; a non-numeric value leaves playNumber at 0,
            // which later suppresses the play-count text.
            try {
                playNumber = Long.parseLong(paramsBundle.getValue("bundle_key_player_params_play_count", "0"));
            } catch (NumberFormatException ignored) {
            }

            int labelType = paramsBundle.getValue("bundle_key_player_params_video_label_type", -1);
            // Only label type 1 adds the hot tag; the default -1 and any other value add none.
            boolean hotVideo = labelType == 1;
            String msgTitle = this.title;
            String msgType = "type_video";
            String authorLine = activity.getString(PlayerResources.Strings.commiter) + ": " + paramsBundle.getValue("bundle_key_player_params_author", "");
            String msgText = authorLine + "\n" + paramsBundle.getValue("bundle_key_video_des", "");
            String msgUrl = paramsBundle.getValue("bundle_key_player_params_cover", "");
            // Null when the cover has no cached file or the cache lookup throws.
            String file = getCachedCoverPath(msgUrl);
            String chanelAid = "http://www.video.example/video/av" + videoAid;
            // A non-empty share content URL replaces the address built from videoAid.
            if (!TextUtils.isEmpty(getShareContentUrl())) {
                chanelAid = getShareContentUrl();
            }
            // The "?p=" page is added only for multi-part videos, and only when
            // ShareSupportChecker accepts the channel.
            if (playerParams2.videoParams.mResolveParamsArray != null && playerParams2.videoParams.mResolveParamsArray.length > 1 &&
                    ShareSupportChecker.isSupported(channelId)) {
                chanelAid += "?p=" + playerParams2.videoParams.getResolveParams().mPage;
            }
            // Each listed channel overrides the default author-plus-description text; unlisted
            // channels keep it. "SINA" becomes text-only: its formatted message carries the title,
            // author line, link and download line, and image URL and file are cleared.
            if (TextUtils.equals(channelId, "SINA")) {
                msgText = activity.getString(PlayerResources.Strings.bili_player_share_video_weibo_content_fmt, msgTitle, authorLine, chanelAid, activity.getString(PlayerResources.Strings.bili_player_share_download_url));
                msgUrl = null;
                file = null;
                msgType = "type_text";
            } else if (TextUtils.equals(channelId, "WEIXIN") || TextUtils.equals(channelId, "QQ")) {
                msgText = getDefaultShareContent(paramsBundle);
            } else if (TextUtils.equals(channelId, "QZONE")) {
                msgText = getDefaultShareContent(paramsBundle);
            } else if (TextUtils.equals(channelId, "WEIXIN_MONMENT")) {
                // Play-count text appears only above 100000 plays: 150000 gets the formatted
                // count, while exactly 100000, or a count that did not parse, gives empty text.
                msgText = playNumber > 100000 ? activity.getString(PlayerResources.Strings.bili_player_share_video_content_with_play_count, CountFormatter2.formatCount(playNumber)) : "";//朋友圈视频分享带播放量
            } else if (TextUtils.equals(channelId, "GENERIC")) {
                msgText = msgTitle + " " + authorLine + " " + chanelAid;
            } else if (TextUtils.equals(channelId, "COPY")) {
                msgText = chanelAid;
            }

            ShareContentBuilder builder = new ShareContentBuilder();
            if (hotVideo) {
                builder.setExtra(new TagBundleBuilder()
                        .setTagText(activity.getString(PlayerResources.Strings.bili_share_video_player_hot_tag_text))
                        .build());
            }
            // With the config flag on, the "WEIXIN" channel becomes a mini-program share whose
            // path carries the avid and, for multi-part videos, a page index.
            if (TextUtils.equals(channelId, "WEIXIN") && PlayerRouting.PlayerConfig.isWxShareUgcEnabled()) {
                // 微信分享小程序预览
                int pageIndex = playerParams2.videoParams.getResolveParams().mPage;
                String path = "pages/video/video?avid=" + videoAid;
                if (playerParams2.videoParams.mResolveParamsArray != null && playerParams2.videoParams.mResolveParamsArray.length > 1) {
                    // For example, mPage 3 becomes page=2; single-part videos send no page at all.
                    pageIndex--; // 小程序传参是从0开始
                    path += "&page=" + pageIndex;
                }
                builder.setContentType("type_min_program").setTargetUrl(chanelAid).setProgramId("YOUR_WECHAT_MINI_PROGRAM_ID").setProgramPath(path);
            } else {
                // Text-only content carries no target URL; every other type links to chanelAid.
                builder.setTargetUrl("type_text".equals(msgType) ? null : chanelAid).setContentType(msgType);
            }

            // Title, text, image path and image URL are set on both branches; for "SINA" the last
            // two are null.
            return builder.setTitle(msgTitle)
                    .setContent(msgText)
                    .setImagePath(file)
                    .setImageUrl(msgUrl)
                    .build();
        }
    }

    /**
     * Defaults come from the bundle and the current resolve params. When the resolve entry at
     * index mPage exists, it overrides the share URL, subtitle, cover and episode id.
     */
    private Bundle buildPgcBundle(String channelId) {
        String msgTitle = paramsBundle.getValue("bundle_key_player_params_title", title);
        String msgString = playerParams2.videoParams.getResolveParams().mShareCopy;
        String msgText = playerParams2.videoParams.getResolveParams().mNewShareSubtitle;
        String shareSubTitle = paramsBundle.getValue("bundle_key_season_share_desc", "");
        String chanelAid = getShareContentUrl();
        String msgUrl = paramsBundle.getValue("bundle_key_player_params_cover", "");

        ResolveResourceParams params = null;
        int page = playerParams2.videoParams.getResolveParams().mPage;
        String epId = "";
        // mPage is checked against the array bounds and for a null entry; if either check fails,
        // epId stays empty, which later rules out the mini-program share.
        if (page >= 0 && page < playerParams2.videoParams.mResolveParamsArray.length &&
                playerParams2.videoParams.mResolveParamsArray[page] != null) {
            params = playerParams2.videoParams.mResolveParamsArray[page];
            if (!TextUtils.isEmpty(params.mShareUrl)) {
                chanelAid = params.mShareUrl;
            }
            // Unlike the URL and the cover, the subtitle is taken from the entry even when it is
            // empty or null.
            shareSubTitle = params.mShareSubTitle;
            msgUrl = TextUtils.isEmpty(params.mEpCover) ? msgUrl : params.mEpCover;
            epId = String.valueOf(params.mEpisodeId);
        }

        // The "biliDynamic" channel gets an extra-info bundle keyed on the episode id, with the
        // title wrapped in '#' as edit content, e.g. "T" becomes "#T#".
        if (TextUtils.equals("biliDynamic", channelId)) {
            String picUrl = paramsBundle.getValue("bundle_key_player_params_cover", "");
            long authorMId = paramsBundle.getValue("bundle_key_player_params_author_mid", 0L);
            String authorName = paramsBundle.getValue("bundle_key_player_params_author", "");
            String text = paramsBundle.getValue("bundle_key_player_params_title", "");
            long resourceId = playerParams2.videoParams.getResolveParams().mEpisodeId;
            String resourceThumb = "#" + paramsBundle.getValue("bundle_key_player_params_title", "") + "#";
            // 按 season_type 选择动态分享的资源类型
            int resourceType = 7;
            // season_type 4, 2, 5 and 3 map to 9, 14, 15 and 16; an absent value (-1) or any other
            // value keeps 7.
            int type = playerParams2.videoParams.getResolveParams().mExtraParams.get("season_type", -1);
            if (type == 4) {
                resourceType = 9;
            } else if (type == 2) {
                resourceType = 14;
            } else if (type == 5) {
                resourceType = 15;
            } else if (type == 3) {
                resourceType = 16;
            }
            return new ShareExtraBuilder()
                    .setCoverUrl(picUrl)
                    .setAuthorId(authorMId)
                    .setAuthorName(authorName)
                    .setTitle(text)
                    .setResourceId(resourceId)
                    .setResourceType(resourceType)
                    .setEditContent(resourceThumb)
                    .setFrom("pgc_play")
                    .build();
        } else {
            File mediaFile = null;
            String file = null;
            try {
                // A failed cover lookup is reported and leaves file null, so no image path is set
                // below.
                mediaFile = ImageLoader.getInstance().getFileForUrl(msgUrl);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }

            if(mediaFile != null && mediaFile.exists())
                file = mediaFile.getAbsolutePath();

            long playNumber = 0;
            try {
                // Unlike the regular-video path, the play count is read here directly as a long.
                playNumber = paramsBundle.getValue("bundle_key_player_params_play_count", 0L);
            } catch (NumberFormatException ignored) {
            }


            String msgType;
            int seasonType = 0;
            try {
                // Season type is parsed from a string; a missing or non-numeric value gives 0.
                // Type 2 changes the title rules and the "SINA" format below.
                seasonType = Integer.parseInt(paramsBundle.getValue("bundle_key_season_type", "0"));
            } catch (NumberFormatException ignored) {
            }

            // For "SINA" the share is text-only. A non-empty shareCopy replaces the title in the
            // message, and the image URL, file and target URL are cleared, so the builder below
            // omits them.
            if (TextUtils.equals(channelId, "SINA")) {
                msgUrl = null;
                if (TextUtils.isEmpty(msgString)) {
                    if (2 == seasonType) {
                        // Season type 2 uses the format without the subtitle.
                        msgText = activity.getString(PlayerResources.Strings.bili_player_share_video_weibo_content_fmt_pgc, msgTitle, appendWeiboSource(chanelAid), activity.getString(PlayerResources.Strings.bili_player_share_download_url));
                    } else {
                        msgText = activity.getString(PlayerResources.Strings.bili_player_share_video_weibo_content_fmt, msgTitle, shareSubTitle, appendWeiboSource(chanelAid), activity.getString(PlayerResources.Strings.bili_player_share_download_url));
                    }
                } else {
                    msgText = activity.getString(PlayerResources.Strings.bili_player_share_video_weibo_content_fmt_pgc, msgString, appendWeiboSource(chanelAid), activity.getString(PlayerResources.Strings.bili_player_share_download_url));
                }

                msgType = "type_text";
                file = null;
                chanelAid = null;
            } else if (TextUtils.equals(channelId, "WEIXIN") || TextUtils.equals(channelId, "QQ")) {
                // Without a shareCopy the title gains the subtitle, e.g. "T" and "S" give "T S".
                // An empty new-share subtitle falls back to a play-count message.
                msgTitle = TextUtils.isEmpty(msgString) ? msgTitle + " " + shareSubTitle : msgString;
                msgText = TextUtils.isEmpty(msgText) ? activity.getString(PlayerResources.Strings.bili_player_share_video_content_with_play_count_pgc, String.valueOf(playNumber)) : msgText;
                msgType = "type_web";
            } else if (TextUtils.equals(channelId, "WEIXIN_MONMENT")) {
                if (TextUtils.isEmpty(msgString)) {
                    // Season type 2 keeps the bare title; any other type appends the subtitle.
                    if (2 != seasonType) {
                        msgTitle = msgTitle + " " + shareSubTitle;
                    }
                } else {
                    msgTitle = msgString;
                }
                msgText = TextUtils.isEmpty(msgText) ? shareSubTitle : msgText;
                msgType = "type_web";
            } else if (TextUtils.equals(channelId, "QZONE")) {
                if (TextUtils.isEmpty(msgString)) {
                    if (2 != seasonType) {
                        msgTitle = msgTitle + " " + shareSubTitle;
                    }
                } else {
                    msgTitle = msgString;
                }
                msgText = TextUtils.isEmpty(msgText) ? activity.getString(PlayerResources.Strings.bili_player_share_video_content_with_play_count_pgc, String.valueOf(playNumber)) : msgText;
                msgType = "type_web";
            } else if (TextUtils.equals(channelId, "GENERIC")) {
                msgText = msgTitle + " " + chanelAid;
                msgType = "type_web";
            } else if (TextUtils.equals(channelId, "COPY")) {
                msgType = "type_web";
                msgText = chanelAid;
            } else {
                // Any unlisted channel shares a web page whose text is just the title.
                msgType = "type_web";
                msgText = msgTitle;
            }

            // 开启微信分享小程序
            if (TextUtils.equals(channelId, "WEIXIN") && PlayerRouting.PlayerConfig.isWxSharePgcEnabled() && (!TextUtils.isEmpty(epId) && !"0".equals(epId))) {
                // Reached only for the "WEIXIN" channel with the config flag on and an episode id
                // that is neither empty nor "0"; otherwise a normal web share is built below.
                return buildMiniProgramBundle(msgTitle, msgText, chanelAid, file, msgUrl, epId);
            }

            ShareContentBuilder builder = new ShareContentBuilder()
                    .setTitle(msgTitle)
                    .setContent(msgText)
                    .setContentType(msgType);
            // Each optional field is set only when it is non-null, so values cleared by the "SINA"
            // branch are left out entirely.
            if (chanelAid != null) {
                builder.setTargetUrl(chanelAid);
            }
            if (file != null) {
                builder.setImagePath(file);
            }
            if (msgUrl != null) {
                builder.setImageUrl(msgUrl);
            }
            return builder.build();
        }
    }

    private String appendWeiboSource(String urlString) {
        // Adds share_source=weibo as a query parameter and keeps any existing ones. An empty or
        // null URL is returned unchanged; a parse failure is logged and the original string is
        // returned.
        if (!TextUtils.isEmpty(urlString)) {
            try {
                Uri uri = Uri.parse(urlString);
                Uri newUri = uri.buildUpon()
                        .appendQueryParameter("share_source", "weibo")
                        .build();
                urlString = newUri.toString();
            } catch (Exception e) {
                BLog.e("Illegal sharing url: " + urlString);
            }
        }
        return urlString;
    }

    /**
     * pgc shareIntent for wxapp
     */
    private Bundle buildMiniProgramBundle(String msgTitle, String msgText, String chanelAid, String file, String msgUrl, String epId) {
        // The path carries only the episode id; the other arguments fill the usual title, text,
        // link and image fields.
        String path = "pages/pgcvideo/pgcvideo?epid=" + epId;
        return new ShareContentBuilder().setTitle(msgTitle)
                .setContent(msgText)
                .setTargetUrl(chanelAid)
                .setImagePath(file)
                .setImageUrl(msgUrl)
                .setContentType("type_min_program")
                .setProgramId("YOUR_WECHAT_MINI_PROGRAM_ID")
                .setProgramPath(path)
                .build();
    }

    /**
     * Returns the absolute path of the cached cover file, or null when nothing is cached, the file
     * does not exist, or the lookup throws (the exception is reported).
     */
    private String getCachedCoverPath(String msgUrl) {
        File mediaFile = null;
        String file = null;
        try {
            mediaFile = ImageLoader.getInstance().getFileForUrl(msgUrl);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

        if(mediaFile != null && mediaFile.exists())
            file = mediaFile.getAbsolutePath();

        return file;
    }

    private String getShareContentUrl(){
        // Empty string when the bundle holds no share content URL; callers test for emptiness to
        // choose a fallback.
        return paramsBundle.getValue("bundle_key_player_params_share_content_url", "");
    }
    
    private void copyToClipboard(String shortUrl) {
        // An empty URL is a no-op: no clipboard write, no toast and no event.
        if (!TextUtils.isEmpty(shortUrl)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, shortUrl));
                // The toast and both events follow setPrimaryClip inside the try, so they fire
                // only when the write succeeds.
                PlayerToastFactory.postShow(playerHost,
                        PlayerToastFactory.createLeftToastFromRes(ShareResources.Strings.bili_share_sdk_share_copy));
                playerHost.postEvent("DemandPlayerEventShareCopyFromEndPage", true);
                playerHost.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_share_item_click", "click", "16", "");
            } catch (java.lang.SecurityException e) {
                // ignored
            } catch (IllegalStateException e) {
                // An IllegalStateException is logged, while the SecurityException above is
                // swallowed without any log.
                Log.e("Clipboard", "Cannot set primary clip!", e);
            }
        }
    }
}
