/*
 * Static entry points that turn navigation requests into page launches. Most methods put extras or
 * a Bundle on the shared Router singleton. They then either open a route string to start a page,
 * or call an action route and cast the value it returns. The detail builders instead make explicit
 * Intents for BangumiDetailActivity and pass each one through the static interceptor list before
 * returning it. Generic links go through openUriWithFrom, which appends source query parameters,
 * tries in-app resolvers when running in the standalone package, and otherwise falls back to the
 * uri-resolver action.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.data.page.review.ReviewMediaBase;
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.bangumi.data.page.review.ReviewPublishInfo;
import com.bilibili.bangumi.data.page.review.UserReview;
import com.bilibili.bangumi.data.page.sponsor.BangumiSponsorResult;
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity;
import com.bilibili.bangumi.ui.page.feedback.BaseBangumiFeedbackFragment;
import com.bilibili.bangumi.ui.page.feedback.SeasonFeedbackFragment;
import com.bilibili.bangumi.ui.page.index.BangumiCategoryIndexActivity;
import com.bilibili.bangumi.ui.page.preference.TimelinePreferenceFragment;
import com.bilibili.bangumi.ui.page.review.ReviewDataFragment;
import com.bilibili.bangumi.ui.page.review.ReviewFeedbackFragment;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.IntentInterceptor;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;

public class BangumiRouter {

    /**
     * Walked in list order by dispatchActivityResult for every detail intent this class builds. It
     * starts with a single FragmentRouteInterceptor and is static, so one list is shared by all
     * callers in the process.
     */
    private static final ArrayList<IntentInterceptor> interceptors = new ArrayList<>(Arrays.asList(new FragmentRouteInterceptor()));

    /**
     * Passes source 0, which openUriWithFrom treats as no intentFrom. The spmid comes from the
     * PageKeys default value and is appended only if that value is non-empty.
     */
    public static void openUri(Context context, String url) {
        openUriWithFrom(context, url, 0, PageKeys.INSTANCE.getDefaultValue());
    }

    public static void openUriWithFrom(Context context, String url, int from, String fromSpmid) {
        // A null or empty url does nothing at all, not even the fallback route at the end.
        if (!TextUtils.isEmpty(url)) {
            // Only positive sources are appended. For example, from 3 on a url with no query gives
            // url?intentFrom=3, and a later spmid s makes it url?intentFrom=3&from_spmid=s,
            // because each append re-parses the previous result.
            if (from > 0) {
                url = BangumiRouter.appendIntentFrom(url, from).toString();
            }
            if (!TextUtils.isEmpty(fromSpmid)) {
                url = BangumiRouter.appendFromSpmid(url, fromSpmid).toString();
            }
            // The local resolvers are tried only inside the standalone package; any other host
            // package goes straight to the uri-resolver route below.
            if (isBangumiApp(context)) {
                // First resolver. A non-null intent is started at once and the method returns, so
                // neither the second resolver nor the fallback sees the url.
                Intent intent = BangumiHelper.buildViewIntent(context, url);
                if (intent != null) {
                    context.startActivity(intent);
                    return;
                } else {
                    // Second resolver, reached only when the first returned null. It receives the
                    // parsed Uri with the appended query parameters already in it.
                    intent = BangumiRouter2.INSTANCE.resolveIntent(context, Uri.parse(url));
                    if (intent != null) {
                        // Setting the package makes the implicit intent resolve only to components
                        // of the running app.
                        intent.setPackage(context.getPackageName());
                        context.startActivity(intent);
                        return;
                    }
                }
            }
            // Fallback both for a non-standalone host and for a url neither resolver handled.
            // bili_only is sent as 0, and _page_start records the monotonic time since boot at the
            // moment of the request.
            Router.getInstance().with(context).withExtra("uri", url).withExtra("bili_only", 0)
                    .withExtra("_page_start", SystemClock.elapsedRealtime()).open("action://main/uri-resolver/");
        }
    }

    /**
     * Season-only launch started immediately, with comment state 0, progress 0 and a null source
     * video.
     */
    public static void startDetailActivity(Context context, String seasonId, int from, String fromSpmId) {
        context.startActivity(
                buildDetailIntent(context, seasonId, from, 0, fromSpmId, 0, null));
    }

    /**
     * Like startDetailActivity but also carries the episode id. Note that jumpFrom ends up under
     * the from_spmid key, not a jump key.
     */
    public static void openEpisodeDetail(Context context, String seasonId, String epId, int from,
                                         String jumpFrom) {
        Intent intent = buildEpisodeDetailIntent(context, seasonId, epId, from, 0, jumpFrom, 0, null);
        context.startActivity(intent);
    }

    /**
     * Builds an explicit intent for the detail activity without starting it, so callers can add
     * flags or start it for a result. Before it is returned, the intent goes through every
     * interceptor with result code -1, so any changes they make are already applied.
     */
    public static Intent buildDetailIntent(Context context, String seasonId, int from,
                                           int commentState, String jumpFrom, int progress,
                                           String fromAv) {
        Intent intent = new Intent(context, BangumiDetailActivity.class);
        intent.putExtra("season_id", seasonId);
        intent.putExtra("intentFrom", from);
        intent.putExtra("comment_state", commentState);
        // The jump source is stored under from_spmid, the same name openUriWithFrom uses for its
        // query parameter.
        intent.putExtra("from_spmid", jumpFrom);
        intent.putExtra("progress", progress);
        intent.putExtra("from_av", fromAv);
        dispatchActivityResult(intent, -1, context);
        return intent;
    }

    /**
     * Variant that adds season_title and sets no progress extra at all, rather than putting 0
     * there.
     */
    public static Intent buildSeasonDetailIntent(Context context, String seasonId, String title,
                                                 int from, int commentState, String jumpFrom,
                                                 String fromAv) {
        Intent intent = new Intent(context, BangumiDetailActivity.class);
        intent.putExtra("season_id", seasonId);
        intent.putExtra("season_title", title);
        intent.putExtra("intentFrom", from);
        intent.putExtra("comment_state", commentState);
        intent.putExtra("from_spmid", jumpFrom);
        intent.putExtra("from_av", fromAv);
        dispatchActivityResult(intent, -1, context);
        return intent;
    }

    /**
     * Full variant carrying both season_id and epid. The other detail builders differ from it only
     * in which of these keys they set.
     */
    public static Intent buildEpisodeDetailIntent(Context context, String seasonId, String epId,
                                                  int from, int commentState, String jumpFrom, int progress,
                                                  String fromAv) {
        Intent intent = new Intent(context, BangumiDetailActivity.class);
        intent.putExtra("season_id", seasonId);
        intent.putExtra("epid", epId);
        intent.putExtra("intentFrom", from);
        intent.putExtra("comment_state", commentState);
        intent.putExtra("from_spmid", jumpFrom);
        intent.putExtra("progress", progress);
        intent.putExtra("from_av", fromAv);
        dispatchActivityResult(intent, -1, context);
        return intent;
    }

    public static Intent buildDetailIntentWithoutSeason(Context context, String epId, int from,
                                                        int commentState, String jumpFrom, int progress,
                                                        String fromAv) {
        // Delegates with an empty season id, so epid is the only identifier carried; every other
        // argument passes through unchanged.
        return buildEpisodeDetailIntent(context, "", epId, from, commentState, jumpFrom, progress, fromAv);
    }

    public static void openCategoryIndex(Context context) {
        // Opens the category index with only the _page_start launch time as an extra.
        Router.getInstance().with(context).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/category-index/");
    }

    public static void openTimeline(Context context) {
        // The timeline mode extra is fixed at 0 next to the launch time.
        Router.getInstance().with(context).withExtra("timeline_mode", 0).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/newtimeline/");
    }

    public static void openSponsorRank(Context context, int seasonType, String seasonId,
                                       int tabIndex) {
        // Season type, season id and tab index travel as three separate extras; seasonId is passed
        // as a string exactly as given.
        Router.getInstance().with(context).withExtra("sponsor_rank_season_type", seasonType)
                .withExtra("sponsor_rank_season_id", seasonId)
                .withExtra("sponsor_rank_tab_index", tabIndex).open("activity://bangumi/sponsor-rank/");
    }

    public static void openSponsorResult(Fragment fragment, BangumiSponsorResult result,
                                         int requestCode) {
        Bundle bundle = new Bundle();
        // A null result leaves the bundle empty, but the page still opens. The fragment is set as
        // origin, its context is supplied, and requestCode is attached.
        if (result != null) {
            bundle.putParcelable("sponsor_result", result);
        }
        Router.getInstance().withFragment(fragment).with(fragment.getContext()).withExtras(bundle)
                .withExtra("_page_start", SystemClock.elapsedRealtime()).withRequestCode(requestCode)
                .open("activity://bangumi/sponsor-result/");
    }

    public static void openPgcIndex(Context context, String seasonType) {
        // The string season type is first converted by parseSeasonType, so the index page receives
        // the parsed value rather than the raw string.
        Router.getInstance().with(context)
                .withExtra("season_type", BangumiCategoryIndexActivity.Companion.parseSeasonType(seasonType))
                .open("bilibili://pgc/common/index");
    }

    public static void openWeekendMovie(Context context) {
        // Goes through openUri, so the same resolver order and default spmid handling apply.
        openUri(context, "bilibili://movie/weekend");
    }

    public static void openVideo(Context context, int avid) {
        // avid goes as an int extra; the route string is passed literally.
        Router.getInstance().with(context).withExtra("avid", avid).open("bilibili://video/:avid");
    }

    public static void openRank(Context context, int type, String tid) {
        // order_type is the decimal form of type and tid is passed as given. For example, type 2
        // with tid "13" yields order_type=2&tid=13. The built uri is then resolved through
        // openUri.
        Uri uri = new Uri.Builder().scheme("bilibili").authority("rank")
                .appendQueryParameter("order_type", String.valueOf(type))
                .appendQueryParameter("tid", tid)
                .build();
        openUri(context, uri.toString());
    }

    public static void openSingleFragment(Context context, String fragmentName, Bundle args) {
        // Shared host for fragment-based pages. The fragment class name and its argument bundle
        // travel as extras, and the feedback and review data fragments below are opened through
        // it.
        Router.getInstance().with(context).withExtra("fragment_class_name", fragmentName)
                .withExtra("fragment_args", args)
                .open("activity://bangumi/single-fragment/");
    }

    public static void openLogin(Context context) {
        Router.getInstance().with(context).open("activity://main/login/");
    }

    public static void openLoginForResult(Context context, int requestCode) {
        // Same login route as openLogin but with a request code, so the outcome can be matched to
        // the caller.
        Router.getInstance().with(context).withRequestCode(requestCode).open("activity://main/login/");
    }

    public static void openAuthorSpace(Context context, long mid, String name) {
        // mid goes as a long extra and name as a string.
        Router.getInstance().with(context).withExtra("mid", mid).withExtra("name", name)
                .open("activity://main/authorspace/");
    }

    public static void openVipBuy(Context context, String vipType, String vipTypeSub) {
        // vipType is sent under appId and vipTypeSub under appSubId.
        Router.getInstance().with(context).withExtra("appId", vipType).withExtra("appSubId", vipTypeSub)
                .open("activity://main/vip-buy");
    }

    public static void openVipBuyForResult(Context context, int requestCode, String vipType, String vipTypeSub) {
        Router.getInstance().with(context).withExtra("appId", vipType).withExtra("appSubId", vipTypeSub)
                .withRequestCode(requestCode).open("activity://main/vip-buy");
    }

    public static void openVipBuyForSeason(Context context, BangumiUniformSeason s, long epid, int requestCode) {
        // A null season makes this a no-op. Otherwise appSubId joins season type, season id and
        // episode id with dashes; for example, type 1, id 28 and epid 500 give "1-28-500". appId
        // is fixed at "1".
        if (s != null) {
            String vipTypeSub = s.seasonType + "-" + s.seasonId + "-" + epid;
            Router.getInstance().with(context).withExtra("appId", "1").withExtra("appSubId", vipTypeSub)
                    .withRequestCode(requestCode).open("activity://main/vip-buy");
        }
    }


    public static void openDownloadList(Context context, int position, long avid) {
        // position and avid travel as extra_position and extra_avid.
        Router.getInstance().with(context).withExtra("extra_position", position).withExtra("extra_avid", avid)
                .open("activity://main/download-list");
    }

    public static void openDownloadListForResult(Context context, int position, long avid, int requestCode) {
        // Same extras as openDownloadList plus a request code.
        Router.getInstance().with(context).withExtra("extra_position", position).withExtra("extra_avid", avid)
                .withRequestCode(requestCode).open("activity://main/download-list");
    }

    public static Uri appendQueryParam(String url, String paramName, String paramValue) {
        Uri uri = null;
        // Uri.Builder encodes the value and appends it after any existing query parameters, so
        // reusing a name adds a second entry rather than replacing the first.
        try {
            uri = Uri.parse(url).buildUpon().appendQueryParameter(paramName, paramValue).build();
        } catch (Exception e) {
            // Any exception from parsing or building is reported and swallowed, leaving uri null,
            // so callers get null instead of an exception.
            ErrorReporter2.report(e);
        }
        return uri;
    }

    public static Uri appendIntentFrom(String url, int from) {
        // The int is converted with String.valueOf; for example, 3 becomes intentFrom=3.
        return appendQueryParam(url, "intentFrom", String.valueOf(from));
    }

    public static Uri appendFromSpmid(String url, String fromSpmId) {
        // Used by openUriWithFrom once the spmid is known to be non-empty.
        return appendQueryParam(url, "from_spmid", fromSpmId);
    }

    public static Uri appendJumpFrom(String url, int jumpFrom) {
        // Appends the int under jumpFrom the same way; openUriWithFrom does not call it.
        return appendQueryParam(url, "jumpFrom", String.valueOf(jumpFrom));
    }

    public static void openPreference(Context context) {
        // The request code is fixed at 111, so results from this page come back under that code.
        Router.getInstance().with(context).withRequestCode(111).open("activity://main/preference");
    }

    public static void openTimelinePreference(Context context) {
        // Points the generic preference page at TimelinePreferenceFragment and gives it a title
        // read from pref_bangumi_title. Both travel as extras, with request code 8010.
        Router.getInstance().with(context)
                .withExtra("extra:key:fragment", TimelinePreferenceFragment.class.getName())
                .withExtra("extra:key:title", context.getString(R.string.pref_bangumi_title))
                .withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(8010).open("activity://main/preference");
    }

    public static void openSeasonFeedback(Context context, String seasonTitle, String seasonId) {
        // Uses the season_id and season_title keys for SeasonFeedbackFragment, shown through the
        // single-fragment host.
        Bundle arg = new Bundle();
        arg.putString("season_id", seasonId);
        arg.putString("season_title", seasonTitle);
        BangumiRouter.openSingleFragment(context, SeasonFeedbackFragment.class.getName(), arg);
    }

    public static void openReviewFeedback(Context context, ReviewMediaBase media) {
        // Arguments come from BaseBangumiFeedbackFragment.buildArgs, so the fragment reads keys
        // written by its own base class.
        Bundle arg = BaseBangumiFeedbackFragment.buildArgs(media);
        BangumiRouter.openSingleFragment(context, ReviewFeedbackFragment.class.getName(), arg);
    }

    public static void openSobotFeedback(Context context, String skillId, @Nullable String title) {
        Bundle params = new Bundle();
        params.putString("skillid", skillId);
        // The title key is left out entirely when title is null or empty.
        if (!TextUtils.isEmpty(title)) {
            params.putString("title", title);
        }
        // The route is invoked with call rather than open, and its return value is discarded.
        Router.getInstance().with(context).withExtras(params).call("action://feedback/sobot/");
    }

    public static void openSkillFeedback(Context context) {
        // Fixed skill id and no title.
        openSobotFeedback(context, "YOUR_SOBOT_SKILL_ID", null);
    }

    public static void openAnswer(Context context, int requestCode) {
        Router.getInstance().with(context).withRequestCode(requestCode).open("activity://main/go-to-answer");
    }

    public static void openStardustSearch(Context context) {
        Router.getInstance().with(context).open("activity://main/stardust-search");
    }

    public static void openMusicMenu(Context context, String menuId) {
        // Not bound to any context. The music action is asked to turn a menu uri tagged
        // from=bangumi into an intent, and menuId is concatenated into the path without encoding.
        Intent intent = (Intent) Router.getInstance()
                .withExtra("uri", "bilibili://music/menu/detail/" + menuId + "?from=bangumi")
                .call("action://music/resolve-uri");
        // The given context starts the intent only when one came back; a null result silently does
        // nothing.
        if(intent != null){
            context.startActivity(intent);
        }
    }

    public static void openMusicMenus(Context context, String seasonId) {
        // Same flow as openMusicMenu, with seasonId concatenated unencoded as the bangumi_id query
        // value.
        Intent intent = (Intent) Router.getInstance()
                .withExtra("uri", "bilibili://music/menus/bangumi?bangumi_id=" + seasonId + "&from=bangumi")
                .call("action://music/resolve-uri");
        if(intent != null){
            context.startActivity(intent);
        }
    }

    public static boolean isAutoPlayEnabled(Context context) {
        // Always false in the standalone package, without asking the router.
        if (isBangumiApp(context)) {
            return false;
        }
        // Elsewhere the action's result is cast and unboxed to a primitive boolean.
        return (boolean) Router.getInstance().with(context).call("action://main/bangumi-auto-play/");
    }


    public static Class getPickerClass(Context context) {
        // Returns whatever Class the picker action supplies, as a raw type.
        return (Class) Router.getInstance().with(context).call("action://main/picker");
    }


    public static void openLocalViewer(Context context, ArrayList<ImageMedia> imgList, int startPosition){
        // Step one packs the image list and start index for the local-viewer action.
        Bundle data = new Bundle();
        data.putParcelableArrayList("all_images", imgList);
        data.putInt("start", startPosition);
        Bundle localData = (Bundle) Router.getInstance().with(context).withExtras(data).call("action://main/local-viewer");
        // Step two opens the activity using the Bundle that the action returned, not the original
        // one, so the viewer sees whatever the first call produced.
        Router.getInstance().with(context).withExtras(localData).open("activity://main/local-viewer");
    }



    //feedback start
    public static String uploadFeedbackFile(Context context, String filePath) {
        // The file path goes to the upload action, and its String result is returned as-is.
        Bundle params = new Bundle();
        params.putString("bundle_upload_feedback_file_path", filePath);
        return (String) Router.getInstance().with(context).withExtras(params)
                .call("action://bangumi/feedback/upload-feedback-file/");
    }

    public static boolean addFeedbackItem(Context context, String reason, int reportId, String cdnBfsImgUrl, String fileUrl) {
        // All four inputs travel as strings; reportId is converted with String.valueOf, so 7
        // becomes "7".
        Bundle params = new Bundle();
        params.putString("bundle_add_feedback_content", reason);
        params.putString("bundle_add_feedback_image_url", cdnBfsImgUrl);
        params.putString("bundle_add_feedback_reportid", String.valueOf(reportId));
        params.putString("bundle_add_feedback_file_url", fileUrl);
        // The action's result is cast to Boolean and unboxed for the caller.
        return (Boolean) Router.getInstance().with(context).withExtras(params).call("action://feedback/add-feedback-item/");
    }
    //end


    //review start
    public static void openReviewDetail(Context context, int mediaId, int from) {
        // Route-based review detail page, carrying the media id, the FROM source and the launch
        // time.
        Router.getInstance().with(context).withExtra("media_id", mediaId).withExtra("FROM", from)
                .withExtra("_page_start", SystemClock.elapsedRealtime()).open("activity://bangumi/review/review-detail/");
    }

    public static void openReviewDetailForMedia(Context context, ReviewMediaBase media, int from) {
        // media must be non-null because mediaId is read directly. Unlike openReviewDetail, this
        // opens ReviewDataFragment in the single-fragment host.
        int mediaId = media.mediaId;
        openReviewFragment(context, mediaId, from);
    }

    public static void openReviewFragment(Context context, int mediaId, int from) {
        Bundle arg = new Bundle();
        // The fragment reads REVIEW_MEDIA_ID and FROM from its arguments.
        arg.putInt("REVIEW_MEDIA_ID", mediaId);
        arg.putInt("FROM", from);
        BangumiRouter.openSingleFragment(context, ReviewDataFragment.class.getName(), arg);
    }

    public static void openShortReviewPublish(Context context, String mediaId, boolean isOpenLongReview, int from) {
        // The short review publish openers share the MEDIA_ID, FROM and HAS_LONG keys. This one
        // starts without a request code.
        Bundle arg = new Bundle();
        arg.putString("MEDIA_ID", mediaId);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/review/short-review-publish");
    }

    public static void openShortReviewPublishForResult(Context context, String mediaId, int requestCode, boolean isOpenLongReview, int from) {
        // Same bundle as openShortReviewPublish, plus a request code.
        Bundle arg = new Bundle();
        arg.putString("MEDIA_ID", mediaId);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(requestCode).open("activity://bangumi/review/short-review-publish");
    }

    public static void openShortReviewPublishFromFragment(Fragment fragment, String mediaId, int requestCode, boolean isOpenLongReview, int from) {
        Bundle arg = new Bundle();
        arg.putString("MEDIA_ID", mediaId);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        // Uses the fragment as origin with a request code. Unlike
        // openShortReviewPublishInfoFromFragment, it sets no explicit context.
        Router.getInstance().withFragment(fragment).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(requestCode).open("activity://bangumi/review/short-review-publish");
    }

    public static void openShortReviewPublishWithInfo(Context context, ReviewPublishInfo publishInfo, int requestCode, boolean isOpenLongReview, int from) {
        Bundle arg = new Bundle();
        // The whole publish info is parcelled, even when it is null.
        arg.putParcelable("REVIEW_PUBLISH_INFO", publishInfo);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        // MEDIA_ID is added as a string only when both publishInfo and its mediaInfo are non-null.
        // This lets the page find the id under the same key and type that the mediaId-based
        // openers use.
        if (publishInfo != null && publishInfo.mediaInfo != null) {
            arg.putString("MEDIA_ID", String.valueOf(publishInfo.mediaInfo.mediaId));
        }
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(requestCode).open("activity://bangumi/review/short-review-publish");
    }

    public static void openShortReviewPublishInfoFromFragment(Fragment fragment, ReviewPublishInfo publishInfo, int requestCode, boolean isOpenLongReview, int from) {
        // Same argument rules as openShortReviewPublishWithInfo, but opened with the fragment as
        // origin and its context.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_PUBLISH_INFO", publishInfo);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        if (publishInfo != null && publishInfo.mediaInfo != null) {
            arg.putString("MEDIA_ID", String.valueOf(publishInfo.mediaInfo.mediaId));
        }
        Router.getInstance().withFragment(fragment).with(fragment.getContext()).withExtras(arg)
                .withExtra("_page_start", SystemClock.elapsedRealtime()).withRequestCode(requestCode)
                .open("activity://bangumi/review/short-review-publish");
    }

    public static void openLongReviewPublishForResult(Context context, ReviewPublishInfo publishInfo, int requestCode, int from) {
        // Long review publish carries only the parcelled info and the source, with no HAS_LONG or
        // MEDIA_ID.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_PUBLISH_INFO", publishInfo);
        arg.putInt("FROM", from);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(requestCode).open("activity://bangumi/review/long-review-publish");
    }

    public static void openUriFromFragment(Fragment fragment, String url, int requestCode) {
        // Fragment-origin form of the fallback path in openUriWithFrom. It skips query appending
        // and the in-app resolvers, does nothing on an empty url, and attaches a request code.
        if (!TextUtils.isEmpty(url)) {
            Router.getInstance().withFragment(fragment).withExtra("uri", url).withExtra("bili_only", 0)
                    .withExtra("_page_start", SystemClock.elapsedRealtime()).withRequestCode(requestCode)
                    .open("action://main/uri-resolver/");
        }
    }

    public static void openShortReviewPublishWithFlag(Context context, ReviewPublishInfo publishInfo, boolean isOpenLongReview, int from) {
        // Like openShortReviewPublishWithInfo, but without a request code and without deriving
        // MEDIA_ID from the info.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_PUBLISH_INFO", publishInfo);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/review/short-review-publish");
    }

    public static void openLongReviewPublish(Context context, ReviewPublishInfo publishInfo, int from) {
        // Same bundle as openLongReviewPublishForResult, started without a request code.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_PUBLISH_INFO", publishInfo);
        arg.putInt("FROM", from);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/review/long-review-publish");
    }

    public static void openPublishSuccess(Context context, ReviewPublishInfo publishInfo, int from) {
        // Publish success page, given the same parcelled info and source.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_PUBLISH_INFO", publishInfo);
        arg.putInt("FROM", from);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/review/publish-success/");
    }

    public static void openShortReviewList(Context context, ReviewMediaDetail data, int from) {
        // The whole media detail is parcelled under REVIEW_MEDIA_DETAIL.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_MEDIA_DETAIL", data);
        arg.putInt("FROM", from);
        Router.getInstance().with(context).withExtras(arg).open("activity://bangumi/review/short-list/");
    }

    public static void openLongReviewList(Context context, ReviewMediaDetail data, boolean needFold, int from) {
        // Adds NEED_FOLD next to the parcelled detail.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_MEDIA_DETAIL", data);
        arg.putBoolean("NEED_FOLD", needFold);
        arg.putInt("FROM", from);
        Router.getInstance().with(context).withExtras(arg).open("activity://bangumi/review/long-list/");
    }

    public static void openReviewWeb(Context context, int mediaId, int reviewId, int from) {
        // The review web page is steered by WEB_TYPE. The id-based openers send 1 with int
        // MEDIA_ID and REVIEW_ID, the publish-info openers send 2, and openMediaReviewWeb sends 3.
        Router.getInstance().with(context).withExtra("MEDIA_ID", mediaId).withExtra("REVIEW_ID", reviewId)
                .withExtra("FROM", from).withExtra("WEB_TYPE", 1)
                .withExtra("_page_start", SystemClock.elapsedRealtime()).open("activity://bangumi/review/web/");
    }

    public static void openReviewWebForResult(Context context, int mediaId, int reviewId, int from, int requestCode) {
        // Same extras as openReviewWeb, plus a request code.
        Router.getInstance().with(context).withExtra("MEDIA_ID", mediaId).withExtra("REVIEW_ID", reviewId)
                .withExtra("FROM", from).withExtra("WEB_TYPE", 1)
                .withExtra("_page_start", SystemClock.elapsedRealtime()).withRequestCode(requestCode)
                .open("activity://bangumi/review/web/");
    }

    public static void openReviewWebFromFragment(Fragment fragment, int mediaId, int reviewId, int from, int requestCode) {
        // Same extras again, with the fragment as origin and its context.
        Router.getInstance().withFragment(fragment).with(fragment.getContext()).withExtra("MEDIA_ID", mediaId)
                .withExtra("REVIEW_ID", reviewId).withExtra("FROM", from).withExtra("WEB_TYPE", 1)
                .withExtra("_page_start", SystemClock.elapsedRealtime()).withRequestCode(requestCode)
                .open("activity://bangumi/review/web/");
    }

    public static void openLongReviewWeb(Context context, ReviewPublishInfo publishInfo, int requestCode, int from) {
        // WEB_TYPE 2 with parcelled info and no HAS_LONG.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_PUBLISH_INFO", publishInfo);
        arg.putInt("WEB_TYPE", 2);
        arg.putInt("FROM", from);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(requestCode).open("activity://bangumi/review/web/");
    }

    public static void openShortReviewWeb(Context context, ReviewPublishInfo publishInfo, int requestCode, boolean isOpenLongReview, int from) {
        // WEB_TYPE 2 with parcelled info and HAS_LONG.
        Bundle arg = new Bundle();
        arg.putParcelable("REVIEW_PUBLISH_INFO", publishInfo);
        arg.putInt("WEB_TYPE", 2);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(requestCode).open("activity://bangumi/review/web/");
    }

    public static void openReviewWebWithType(Context context, String mediaId, boolean isOpenLongReview, int requestCode, int from) {
        // MEDIA_ID is a String here, whereas openReviewWeb sends an int under the same key.
        // REVIEW_TYPE 1 is also added.
        Bundle arg = new Bundle();
        arg.putString("MEDIA_ID", mediaId);
        arg.putInt("WEB_TYPE", 2);
        arg.putInt("REVIEW_TYPE", 1);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(requestCode).open("activity://bangumi/review/web/");
    }

    public static void openReviewWebWithTypeFromFragment(Fragment fragment, String mediaId, boolean isOpenLongReview, int requestCode, int from) {
        // Same bundle as openReviewWebWithType, with the fragment as origin.
        Bundle arg = new Bundle();
        arg.putString("MEDIA_ID", mediaId);
        arg.putInt("WEB_TYPE", 2);
        arg.putInt("REVIEW_TYPE", 1);
        arg.putInt("FROM", from);
        arg.putBoolean("HAS_LONG", isOpenLongReview);
        Router.getInstance().withFragment(fragment).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .withRequestCode(requestCode).open("activity://bangumi/review/web/");
    }

    public static void openMediaReviewWeb(Context context, int from) {
        // Only WEB_TYPE 3 and the source, with no ids at all.
        Bundle arg = new Bundle();
        arg.putInt("WEB_TYPE", 3);
        arg.putInt("FROM", from);
        Router.getInstance().with(context).withExtras(arg).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/review/web/");
    }

    public static void openCommentReview(Context context, int seasonId, int mediaId, int reviewId, int from) {
        // Review, season and media ids travel as separate int extras.
        Router.getInstance().with(context).withExtra("REVIEW_ID", reviewId).withExtra("SEASON_ID", seasonId)
                .withExtra("MEDIA_ID", mediaId).withExtra("FROM", from)
                .withExtra("_page_start", SystemClock.elapsedRealtime()).open("activity://bangumi/review/comment/");
    }

    public static void openAppeal(Context context, UserReview review, int mediaId) {
        // review must be non-null. reviewType 2 maps to longComment and any other value to
        // shortComment.
        String type = review.reviewType == 2 ? "longComment" : "shortComment";

        // The three values are appended to the appeal path on the site root. For example, review 9
        // of type 2 with media 4 gives appeal?reviewId=9&type=longComment&mediaId=4. The result
        // then goes through openUri.
        Uri uri = Uri.parse("https://www.bilibili.com").buildUpon()
                .appendPath("appeal")
                .appendQueryParameter("reviewId", String.valueOf(review.reviewId))
                .appendQueryParameter("type", type)
                .appendQueryParameter("mediaId", String.valueOf(mediaId))
                .build();
        openUri(context, uri.toString());
    }

    public static void openAppealByIds(Context context, int type, long reviewId, long mediaId) {
        // Same type mapping and uri shape as openAppeal, built from raw ids instead of a
        // UserReview.
        String reviewType = type == 2 ? "longComment" : "shortComment";

        Uri uri = Uri.parse("https://www.bilibili.com").buildUpon()
                .appendPath("appeal")
                .appendQueryParameter("reviewId", String.valueOf(reviewId))
                .appendQueryParameter("type", reviewType)
                .appendQueryParameter("mediaId", String.valueOf(mediaId))
                .build();
        openUri(context, uri.toString());
    }

    public static void showAuthorityDialog(Activity activity, int code, String msg){
        // Sends the code and message as errorCode and errorMsg through call; any returned value is
        // discarded.
        Router.getInstance().with(activity).withExtra("errorCode", code).withExtra("errorMsg", msg)
                .call("action://main/authority-dialog");
    }
    //review end


    public static void openRecommendReview(Context context, int from) {
        // Each of the three review pages below gets only the FROM source and the launch time.
        Router.getInstance().with(context).withExtra("FROM", from).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/review/recommend");
    }

    public static void openReviewHome(Context context, int from) {
        Router.getInstance().with(context).withExtra("FROM", from).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/review/home");
    }

    public static void openReviewRanking(Context context, int from) {
        Router.getInstance().with(context).withExtra("FROM", from).withExtra("_page_start", SystemClock.elapsedRealtime())
                .open("activity://bangumi/review/ranking");
    }

    /**
     * 停止小窗直播
     */
    public static void stopFloatLive(Context context) {
        // Invoked with call; any returned value is discarded.
        Router.getInstance().with(context).call("action://live/float-live/stop");
    }

    /**
     * 显示更新信息提示
     */
    public static void checkUpdateShow(Context context) {
        // Invoked with call; any returned value is discarded.
        Router.getInstance().with(context).call("action://main/update/check-show/");
    }

    /**
     * 跳转挂件页
     */
    public static void openPendant(Context context) {
        // Routed through openUri, so the link is resolved by the in-app resolvers or the
        // uri-resolver like any other url.
        BangumiRouter.openUri(context, "http://account.bilibili.com/mobile/pendant/");
    }


    public static boolean isBangumiApp(Context context) {
        // A null context gives false; otherwise the package name must equal a fixed id exactly.
        // The result decides whether openUriWithFrom tries the local resolvers and whether
        // isAutoPlayEnabled asks the router.
        return context != null && context.getPackageName().equals("com.bilibili.app.bangumi");
    }

    public static String getSuperMenuTitle(String key) {
        // No context is bound; the key is sent as scene, and the result is cast to String.
        return (String) Router.getInstance().withExtra("scene", key).call("action://main/supermenu/primary-title/");
    }

    public static void openNotificationSetting(Context context, String msg) {
        // show_from is always the string "1".
        Router.getInstance().with(context).withExtra("show_message", msg).withExtra("show_from", "1")
                .call("action://main/sys-setting/notification/setting/");
    }

    public static boolean setDownloadQuality(Context context, int resolution) {
        // resolution is sent as media_source_quality, and the result is unboxed to a primitive
        // boolean.
        return (boolean) Router.getInstance().with(context).withExtra("media_source_quality", resolution)
                .call("action://main/set-download-media-source-quality/");
    }

    public static int getDownloadQuality(Context context) {
        // The result is unboxed to an int.
        return (int) Router.getInstance().with(context).call("action://main/obtain-download-media-source-quality/");
    }

    public static Pair getVideoCacheVolume(Context context) {
        // Returns a raw kotlin Pair, so the caller must know the component types.
        return (Pair) Router.getInstance().with(context).call("action://main/video-cache-storage-volume/");
    }

    public static void openFreezeDialog(Context context, int requestCode, String callbackUrl) {
        // The request code and callback url travel as plain extras to an action call, not as a
        // router request code.
        Router.getInstance().with(context).withExtra("request_code", requestCode).withExtra("unique_callback_url", callbackUrl)
                .call("action://vip/freeze-dialog");
    }

    private static void dispatchActivityResult(Intent data, int resultCode, Context activity) {
        // The same intent object is handed to each interceptor in list order, so changes made by
        // one are visible to the next. Every caller in this class passes -1 as resultCode.
        for (IntentInterceptor interceptor : interceptors) {
            interceptor.handleIntent(data, resultCode, activity);
        }
    }
}
