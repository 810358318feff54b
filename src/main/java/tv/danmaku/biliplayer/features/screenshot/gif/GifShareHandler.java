/*
 * Supplies the share library with content for a saved GIF and reacts to the share outcome.
 * getShareContent picks the GIF file from the config and builds a dynamic-feed bundle for the
 * dynamic channel, or a title, text and link bundle for the others. It shows a toast instead when
 * the file or the video params are missing. onSuccess sends click reports and, for some channels,
 * an extra event before telling the result callback; onFailure shows a toast and tells the
 * callback too, and a null callback is skipped.
 */
package tv.danmaku.biliplayer.features.screenshot.gif;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.AppResources14;
import app.player.EventReporter3;
import app.player.PlayerContext2;
import app.player.SeasonTypeUtils;
import com.bilibili.commons.StringUtils;

import java.io.File;
import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.screenshot.ShareActionCallback;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

final class GifShareHandler extends ShareCallbacks.ShareCallbackAdapter {
    /**
     * Set from the video's avid only while building non-dynamic content.
     */
    private String avid;
    private ShareActionCallback resultCallback;
    private FragmentActivity activity;
    private PlayerAdapter playerAdapter;
    private PlayerParams playerParams;
    /**
     * Required to be non-null, since getShareContent reads the file paths from it.
     */
    private GifConfig config;

    GifShareHandler(FragmentActivity activity, PlayerAdapter playerAdapter, PlayerParams playerParams,
                    @NonNull GifConfig config) {
        this.activity = activity;
        this.playerAdapter = playerAdapter;
        this.playerParams = playerParams;
        this.config = config;
    }

    void setResultCallback(ShareActionCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public Bundle getShareContent(String platform) {
        File file;
        if (config.isUseLocalFile()) {
            file = new File(config.getDownloadPath());
        } else {
            file = new File(config.getLocalPath());
        }
        Bundle bundle;
        if (file.exists() && this.playerParams != null && this.playerParams.videoParams.resolveParams != null) {
            if (TextUtils.equals("biliDynamic", platform)) {
                bundle = this.buildDynamicBundle(file.getAbsolutePath());
            } else {
                avid = String.valueOf(playerParams.videoParams.resolveParams.mAvid);
                String shareUrl = "http://www.video-share.example/video/av" + avid;
                String shareTitle = (String) ParamsBundle.fromParams(this.playerParams).getValue("bundle_key_player_params_title", "");
                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = "";
                }

                ResolveResourceParams params = this.playerParams.videoParams.resolveParams;
                // Episodes append the page index, through the format string when it is numeric,
                // and then the page title after a space. Other videos append "-" and the page
                // title unless the title already contains it. Example: title "Trip" with page
                // title "Part 2" gives "Trip-Part 2", while "Trip Part 2" stays unchanged.
                if (this.playerParams.isEpisode()) {
                    String titleWithIndex;
                    if (StringUtils.isNumeric(params.mPageIndex)) {
                        titleWithIndex = shareTitle + String.format(Locale.US, this.activity.getString(AppResources14.Strings.player_page_index_fmt), params.mPageIndex);
                    } else {
                        titleWithIndex = shareTitle + params.mPageIndex;
                    }
                    shareTitle = titleWithIndex + (TextUtils.isEmpty(params.mPageTitle) ? "" : " " + params.mPageTitle);
                } else if (!TextUtils.isEmpty(params.mPageTitle) && !shareTitle.contains(params.mPageTitle)) {
                    if (!TextUtils.isEmpty(shareTitle)) {
                        shareTitle = shareTitle + "-";
                    }

                    shareTitle = shareTitle + params.mPageTitle;
                }

                // A title that is still empty falls back to the default share title string.
                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = this.activity.getString(AppResources14.Strings.share_title_bili);
                }

                String shareContent;
                // The text depends on the channel: the generic one gets title and link, copy gets
                // the link alone, and unlisted channels get the title alone.
                switch (platform) {
                    case "WEIXIN_MONMENT":
                        shareContent = shareTitle;
                        break;
                    // For this channel the link goes inside the text and the target URL is
                    // cleared. Episodes get a link with one query tag plus a download line; other
                    // videos get the author and a link with a different tag.
                    case "SINA": {
                        if (this.playerParams.isEpisode()) {
                            shareContent = this.activity.getString(AppResources14.Strings.bili_player_share_video_weibo_content_fmt_pgc, shareTitle,
                                    this.appendShareSource(shareUrl, true), this.activity.getString(AppResources14.Strings.bili_player_share_download_url));
                            shareUrl = "";
                            break;
                        }
                        String weiboUrl = this.appendShareSource(shareUrl, false);
                        ParamsBundle paramsBundle = ParamsBundle.fromParams(this.playerParams);
                        String author = this.activity.getString(AppResources14.Strings.commiter) + ": "
                                + (String) paramsBundle.getValue("bundle_key_player_params_author", "");
                        shareContent = this.activity.getString(AppResources14.Strings.bili_player_share_video_weibo_content_fmt, shareTitle, author, weiboUrl,
                                "http://d.video-share.example/download_app.html?bsource=share_weibo");
                        shareUrl = "";
                        break;
                    }
                    case "GENERIC":
                        shareContent = shareTitle + " " + shareUrl;
                        break;
                    case "COPY":
                        shareContent = shareUrl;
                        break;
                    default:
                        shareContent = shareTitle;
                        break;
                }

                // Every non-dynamic channel gets an image-type bundle that carries the GIF path.
                bundle = new ShareContentBuilder().setTitle(shareTitle).setContent(shareContent).setTargetUrl(shareUrl).setImagePath(file.getAbsolutePath()).setContentType("type_image").build();
            }
        } else {
            PlayerToastFactory.postShow(this.playerAdapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_image_lost));
            bundle = null;
        }

        return bundle;
    }

    @Override
    public void onSuccess(String channelName, ShareResult result) {
        playerAdapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gifshots_share_click", "click", this.getChannelCode(channelName), "");
        EventReporter3.create("000225", "bili_more", "vplayer_gifshots_share_click", "click", this.getChannelCode(channelName), "", "", "", "").send();
        int shareCode = this.getShareCode(channelName);
        if (shareCode > 0) {
            PlayerContext2 playerController = this.playerAdapter.getPlayerController();
            String danmakuState;
            if (playerController != null) {
                // "1" when danmaku are showing or when there is no controller, and "2" when they
                // are hidden.
                danmakuState = playerController.isDanmakuShowing() ? "1" : "2";
            } else {
                danmakuState = "1";
            }

            playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.gif.player", "share_way", String.valueOf(shareCode), "danmaku", danmakuState));
        }

        if (resultCallback != null) {
            resultCallback.onShareResult(true, channelName);
        }

    }

    @Override
    public void onFailure(String channelName, ShareResult result) {
        // The toast is shown before the callback is told.
        PlayerToastFactory.postShow(this.playerAdapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_share_failed));
        if (resultCallback != null) {
            resultCallback.onShareResult(false, channelName);
        }

    }

    @Override
    public void onCancel(String channelName, ShareResult result) {
    }

    /**
     * Matches the name exactly, including case, and returns an empty string for any name not
     * listed.
     */
    String getChannelCode(String name) {
        String code = "";
        switch (name) {
            case "SINA":
                code = "11";
                break;
            case "WEIXIN":
                code = "12";
                break;
            case "WEIXIN_MONMENT":
                code = "13";
                break;
            case "QQ":
                code = "14";
                break;
            case "QZONE":
                code = "15";
                break;
            case "biliDynamic":
                code = "17";
                break;
            case "biliIm":
                code = "18";
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * Adds one query tag chosen by isWeibo. An empty URL comes back unchanged, and so does one
     * that fails to parse, after a log line.
     */
    private String appendShareSource(String url, boolean isWeibo) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri.Builder uri = Uri.parse(url).buildUpon();
                if (isWeibo) {
                    uri.appendQueryParameter("share_source", "weibo");
                } else {
                    uri.appendQueryParameter("bsource", "weibo_pic");
                }

                url = uri.toString();
            } catch (Exception e) {
                BLog.e("Illegal sharing url: " + url);
            }
        }

        return url;
    }

    /**
     * Builds the dynamic-channel bundle from a description. For episodes, the description uses the
     * season name, title and formatted page title; for other videos, it uses title, author and
     * avid. Returns an empty Bundle when the params or the activity are null.
     */
    private Bundle buildDynamicBundle(String snapShootImagePath) {
        Bundle emptyBundle;
        if (this.playerParams != null && this.activity != null) {
            ParamsBundle bundle = ParamsBundle.fromParams(this.playerParams);
            String description;
            if (this.playerParams.isEpisode()) {
                // The season type is -1 when the extra params have none.
                int seasonType = this.playerParams.videoParams.getResolveParams().mExtraParams.get("season_type", -1).intValue();
                description = this.activity.getString(AppResources14.Strings.bili_share_dynamic_description_bangumi, SeasonTypeUtils.getSeasonName(this.activity, seasonType), bundle.getValue("bundle_key_player_params_title", ""), this.formatPageTitle(this.playerParams.videoParams.getResolveParams().mPageTitle, this.playerParams.videoParams.getResolveParams().mPageIndex));
            } else {
                description = this.activity.getString(AppResources14.Strings.bili_share_dynamic_description, bundle.getValue("bundle_key_player_params_title", ""), bundle.getValue("bundle_key_player_params_author", ""), String.valueOf(this.playerParams.videoParams.getResolveParams().mAvid));
            }

            emptyBundle = new ShareExtraBuilder().setContentType(13).setDescription(description).setFlag(true).images(new String[]{snapShootImagePath}).setFrom("ugc_play").build();
        } else {
            emptyBundle = new Bundle();
        }

        return emptyBundle;
    }

    /**
     * An empty page index gives "" even when a page title exists. A numeric index goes through the
     * page index format, while index "SP" with title "Finale" gives "SP Finale".
     */
    private String formatPageTitle(String mPageTitle, String pageIndex) {
        String pageTitle = "";
        if (!TextUtils.isEmpty(pageIndex)) {
            pageTitle = pageIndex;
            if (StringUtils.isNumeric(pageIndex)) {
                pageTitle = String.format(Locale.US, this.activity.getString(AppResources14.Strings.player_page_index_fmt), pageIndex);
            }

            if (!TextUtils.isEmpty(mPageTitle)) {
                pageTitle = String.format(Locale.US, "%s %s", pageTitle, mPageTitle);
            }
        }

        return pageTitle;
    }

    /**
     * Unlike getChannelCode, the match ignores case and covers only four channels; every other
     * name gives -1, which onSuccess treats as no extra event.
     */
    private int getShareCode(String channelName) {
        int shareCode;
        if ("SINA".equalsIgnoreCase(channelName)) {
            shareCode = 11;
        } else if ("WEIXIN".equalsIgnoreCase(channelName)) {
            shareCode = 12;
        } else if ("QQ".equalsIgnoreCase(channelName)) {
            shareCode = 14;
        } else if ("biliDynamic".equalsIgnoreCase(channelName)) {
            shareCode = 17;
        } else {
            shareCode = -1;
        }

        return shareCode;
    }

}
