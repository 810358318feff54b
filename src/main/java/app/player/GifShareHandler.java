/*
 * Supplies share content for a GIF captured in the player and reacts to the share outcome.
 * getShareContent is called per channel and builds a Bundle from the GIF file path and the
 * player's title, page and avid; the biliDynamic channel goes through buildDynamicBundle instead.
 * On success the handler reports completion through the PgcShareRequester, posts player and
 * analytics events keyed by channel codes, and tells the optional ShareActionCallback. On failure
 * it only shows a toast and notifies that callback. The requester is built with shareListener,
 * which shows toasts for its loading and error states and is available only while the activity is
 * not finishing.
 */
package app.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import com.bilibili.commons.StringUtils;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.screenshot.ShareActionCallback;
import tv.danmaku.biliplayer.features.screenshot.gif.GifConfig;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

final class GifShareHandler extends ShareCallbacks.ShareCallbackAdapter {
    /**
     * Created once in the constructor and wired to shareListener; onSuccess uses it to report
     * completion.
     */
    private PgcShareRequester shareDispatcher;

    private String avid;
    private FragmentActivity activity;
    private PlayerAdapter adapter;
    private PlayerParams playerParams;
    private GifConfig gifOptions;

    GifShareHandler(FragmentActivity activity, PlayerAdapter adapter, PlayerParams params, @NonNull GifConfig options) {
        this.activity = activity;
        this.adapter = adapter;
        playerParams = params;
        gifOptions = options;
        // shareListener is declared further down, but Java runs all field initializers before the
        // constructor body, so it is already non-null here.
        shareDispatcher = new PgcShareRequester(shareListener);
    }

    public PgcShareRequester getShareDispatcher() {
        return shareDispatcher;
    }

    void setScreenshotListener(ShareActionCallback screenshotListener) {
        this.screenshotListener = screenshotListener;
    }

    @Override
    public Bundle getShareContent(String channel) {
        // After showing a toast, null is returned when the chosen image file is missing or when
        // the params or their resolve params are absent.
        Bundle extra = null;

        File img = null;
        // The flag chooses between the config's download path and its local path, and whichever is
        // picked must exist on disk or sharing stops here.
        if (gifOptions.isUseLocalFile()) {
            img = new File(gifOptions.getDownloadPath());
        } else {
            img = new File(gifOptions.getLocalPath());
        }
        if (!img.exists()) {
            PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_image_lost));
            return extra;
        }
        if (playerParams == null || playerParams.videoParams.getResolveParams() == null) {
            PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_image_lost));
            return extra;
        }
        // The dynamic channel returns before avid and the url are computed, so it gets only the
        // description and image that buildDynamicBundle builds.
        if (TextUtils.equals("biliDynamic", channel)) {
            extra = buildDynamicBundle(img.getAbsolutePath());
            return extra;
        }
        avid = String.valueOf(playerParams.videoParams.getResolveParams().mAvid);
        String url = "http://www.bilibili.com/video/av" + avid;
        // The title comes from the params bundle, and an absent value becomes the empty string, so
        // the appends below never start from null.
        String desc = (String) ParamsBundle.fromParams(playerParams).getValue("bundle_key_player_params_title", "");

        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }


        ResolveResourceParams resolveResourceParams = playerParams.videoParams.getResolveParams();
        // Episodes append the page index directly after the title, run through the page-index
        // format when it is numeric and left raw otherwise, then a space and the page title. Other
        // videos append the page title after a dash only when it is non-empty and not already in
        // the title. Example: title Foo with page title Bar gives Foo-Bar, while title Foo Bar
        // stays unchanged.
        if (playerParams.isEpisode()) {
            desc += StringUtils.isNumeric(resolveResourceParams.mPageIndex) ? String.format(Locale.US,
                    activity.getString(AppResources14.Strings.player_page_index_fmt), resolveResourceParams.mPageIndex) : resolveResourceParams.mPageIndex;
            desc += TextUtils.isEmpty(resolveResourceParams.mPageTitle) ? "" : (" " + resolveResourceParams.mPageTitle);
        } else {
            if (!TextUtils.isEmpty(resolveResourceParams.mPageTitle) && !desc.contains(resolveResourceParams.mPageTitle)) {
                if (!TextUtils.isEmpty(desc)) {
                    desc += "-";
                }
                desc += resolveResourceParams.mPageTitle;
            }
        }
        // Falls back to the app's default share title when neither the title nor the page data
        // produced any text.
        if (TextUtils.isEmpty(desc)) {
            desc = activity.getString(AppResources14.Strings.share_title_bili);
        }
        // doubleDesc becomes the share content. It starts as the title, and a channel case below
        // may replace it; channels not listed keep the title as content and the url as target.
        String doubleDesc = desc;
        switch (channel) {
            case "SINA":
                // the link goes into the weibo text, so no separate url is shared
                if (playerParams.isEpisode()) {
                    // Episode and non-episode posts use different format strings. Both embed the
                    // url with an extra query parameter from toShareUrl, and only the non-episode
                    // post adds the uploader line.
                    doubleDesc = activity.getString(AppResources14.Strings.bili_player_share_video_weibo_content_fmt_pgc, desc,
                            toShareUrl(url, true), activity.getString(AppResources14.Strings.bili_player_share_download_url));
                    url = "";
                } else {
                    ParamsBundle paramsBundle = ParamsBundle.fromParams(playerParams);
                    String author = activity.getString(AppResources14.Strings.commiter) + ": " + paramsBundle.getValue("bundle_key_player_params_author", "");

                    doubleDesc = activity.getString(AppResources14.Strings.bili_player_share_video_weibo_content_fmt, desc, author,
                            toShareUrl(url, false), "http://d.bilibili.com/download_app.html?bsource=share_weibo");
                    url = "";
                }
                break;
            case "WEIXIN_MONMENT":
                break;
            // COPY shares the bare url as content, and GENERIC joins the title and the url with a
            // space.
            case "COPY":
                doubleDesc = url;
                break;
            case "GENERIC":
                doubleDesc = desc + " " + url;
                break;
        }
        extra = new ShareContentBuilder()
                .setTitle(desc)
                .setContent(doubleDesc)
                .setTargetUrl(url)
                .setImagePath(img.getAbsolutePath())
                .setContentType("type_image")
                .build();
        return extra;
    }

    @Override
    public void onSuccess(String channel, ShareResult shareResult) {
        // Completion is reported with the resolve params' spmid, season id and episode id, with
        // the episode id turned into a string.
        if (playerParams != null && shareDispatcher != null) {
            ResolveResourceParams resolver = playerParams.videoParams.getResolveParams();
            shareDispatcher.reportComplete(channel, resolver.mFromSpmid, resolver.mSeasonId, "" + resolver.mEpisodeId);
        }
        PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_share_success));

        // Both analytics events carry shareChannelCode, which is empty for channels it does not
        // list, such as COPY or GENERIC.
        adapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gifshots_share_click", "click",
                shareChannelCode(channel), "");

        EventReporter3.create("000225", "bili_more", "vplayer_gifshots_share_click", "click",
                shareChannelCode(channel), "", "", "", "").send();

        // The neurons event is sent only for channels that shareWayCode maps to a positive code.
        // Its danmaku field is 1 when danmaku is showing or no controller is available, and 2
        // otherwise.
        int code = shareWayCode(channel);
        if (code > 0) {
            PlayerContext2 controlContainerService = adapter.getPlayerController();
            if (controlContainerService != null) {
                adapter.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.gif.player", "share_way",
                        String.valueOf(code), "danmaku", (controlContainerService.isDanmakuShowing() ? "1" : "2")));
            } else {
                adapter.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.gif.player", "share_way",
                        String.valueOf(code), "danmaku", "1"));
            }
        }
        if (screenshotListener != null) {
            screenshotListener.onShareResult(true, channel);
        }
    }

    @Override
    public void onFailure(String channel, ShareResult shareResult) {
        PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_share_failed));
        if (screenshotListener != null) {
            screenshotListener.onShareResult(false, channel);
        }
    }

    @Override
    public void onCancel(String channel, ShareResult shareResult) {
    }

    /**
     * Matches the channel key exactly, case included, and returns the code as a string, or empty
     * for unknown keys. shareWayCode matches its four channels ignoring case, so a key like qq
     * gets 14 there but empty here.
     */
    String shareChannelCode(String platform) {

        String code = "";
        switch (platform) {
            case "biliDynamic":
                code = "17";
                break;
            case "biliIm":
                code = "18";
                break;
            case "QQ":
                code = "14";
                break;
            case "QZONE":
                code = "15";
                break;
            case "SINA":
                code = "11";
                break;
            case "WEIXIN_MONMENT":
                code = "13";
                break;
            case "WEIXIN":
                code = "12";
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * Appends share_source=weibo when isWeiBoShare is true, and bsource=weibo_pic otherwise. If
     * building the uri throws, the error is logged and the input url is returned unchanged; an
     * empty url is returned as it is.
     */
    private String toShareUrl(String url, boolean isWeiBoShare) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (isWeiBoShare) {
                    url = Uri.parse(url).buildUpon().appendQueryParameter("share_source", "weibo").toString();
                } else {
                    url = Uri.parse(url).buildUpon().appendQueryParameter("bsource", "weibo_pic").toString();
                }
            } catch (Exception e) {
                BLog.e("Illegal sharing url: " + url);
            }
        }
        return url;
    }

    /**
     * Returns an empty Bundle, not null, when the params or the activity are missing. For episodes
     * the description combines the season name for the season_type extra (default -1), the title
     * and the formatted page. For other videos it combines the title, the author and the avid. The
     * bundle is marked editable and holds the single image.
     */
    private Bundle buildDynamicBundle(String imgPath) {
        Bundle extra = new Bundle();
        if (playerParams != null && activity != null) {

            String desc;
            ParamsBundle paramsBundle = ParamsBundle.fromParams(playerParams);
            if (playerParams.isEpisode()) {
                int seasonType = playerParams.videoParams.getResolveParams().mExtraParams.get("season_type", -1);
                String bangumiType = SeasonTypeUtils.getSeasonName(activity, seasonType);
                desc = activity.getString(AppResources14.Strings.bili_share_dynamic_description_bangumi, bangumiType,
                        paramsBundle.getValue("bundle_key_player_params_title", ""),
                        formatPageTitle(playerParams.videoParams.getResolveParams().mPageTitle,
                                playerParams.videoParams.getResolveParams().mPageIndex));
            } else {
                desc = activity.getString(AppResources14.Strings.bili_share_dynamic_description,
                        paramsBundle.getValue("bundle_key_player_params_title", ""),
                        paramsBundle.getValue("bundle_key_player_params_author", ""),
                        String.valueOf(playerParams.videoParams.getResolveParams().mAvid));
            }

            String playType = playerParams.isEpisode() ? "pgc_play" : "ugc_play";

            extra = new ShareExtraBuilder().setContentType(13)
                    .setDescription(desc)
                    .setEditable(true)
                    .images(new String[] { imgPath })
                    .setFrom(playType)
                    .build();
        }

        return extra;
    }

    /**
     * An empty page index yields the empty string even when a page title exists. A numeric index
     * goes through the page-index format first. Example: index 2 with title OP gives the formatted
     * index, a space, then OP.
     */
    private String formatPageTitle(String pageTitle, String pageIndex) {
        String title = "";
        if (!TextUtils.isEmpty(pageIndex)) {
            if (StringUtils.isNumeric(pageIndex)) {
                pageIndex = String.format(Locale.US, activity.getString(AppResources14.Strings.player_page_index_fmt), pageIndex);
            }
            if (!TextUtils.isEmpty(pageTitle)) {
                title = String.format(Locale.US, "%s %s", pageIndex, pageTitle);
            } else {
                title = pageIndex;
            }
        }
        return title;
    }

    /**
     * Returns -1 for any channel outside its four, and onSuccess then sends no neurons event.
     */
    private int shareWayCode(String channel) {
        int code = -1;
        if ("SINA".equalsIgnoreCase(channel)) {
            code = 11;
        } else if ("WEIXIN".equalsIgnoreCase(channel)) {
            code = 12;
        } else if ("QQ".equalsIgnoreCase(channel)) {
            code = 14;
        } else if ("biliDynamic".equalsIgnoreCase(channel)) {
            code = 17;
        }
        return code;
    }

    /**
     * Optional. It is set through setScreenshotListener and is told of success or failure, but
     * never of a cancel.
     */
    private ShareActionCallback screenshotListener;

    private PgcShareRequester.ShareCallback shareListener = new PgcShareRequester.DefaultShareCallback() {

        @Override
        public void setLoading(boolean loading) {
            if (loading) {
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_share_success));
            }
        }

        @Override
        public void setError(boolean error) {
            if (error) {
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_share_failed));
            }
        }

        // The requester counts as available only while the activity exists and is not finishing.
        @Override
        public boolean isAvailable() {
            return activity != null && !activity.isFinishing();
        }
    };

}
