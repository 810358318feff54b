/*
 * Static helpers that turn feed-card actions into navigation through the global Router. Each
 * builds a route from a Context or Fragment, attaches extras or query parameters, and then opens
 * it, or for action routes fetches a result with get. Video and season navigation share a chain:
 * openVideoCard picks openVideoUri, openSeasonOrUriWithProgress or openVideo, and season-or-URI
 * handling branches on whether the string parses as a long. Some paths release the list player's
 * audio focus first and release the auto-play holder afterwards. On several paths router failures
 * are caught and only logged.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.bplus.followingcard.api.entity.RepostInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper;
import com.bilibili.bplus.followingcard.helper.PlayerJumpHelper;
import com.bilibili.bplus.followingcard.helper.RepostInfoHelper;
import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.bplus.imageviewer.ImagesViewerActivity;
import com.bilibili.lib.router.ActivityRequest;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.router.Router.RouteBuilder;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class CardRouter {
    /**
     * Opens the author space on its dynamic tab for the given user id.
     */
    public static void openAuthorSpace(Context context, long uid) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("mid", uid)
                .withExtra("anchor_tab", "dynamic")
                .open("activity://main/authorspace/");
    }

    /**
     * Asks the watch-later action for a boolean. Any exception, including a failed cast of the
     * returned object, is logged and reported as false.
     */
    public static boolean addToWatchLater(Context context, long aid) {
        boolean ok;
        try {
            ok = (boolean) Router.getGlobal()
                    .withContext(context)
                    .withExtra("avid", (int) aid)
                    .withExtra("from", 516)
                    .get("action://main/watch-later/add");
        } catch (Exception e) {
            BLog.e(e.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Builds repost info from the card. When the card has both a description and deal info, the
     * content string is replaced with the deal repost string. The publish screen is then opened
     * for a result delivered to the fragment.
     */
    public static void openRepostEditor(Fragment fragment, FollowingCard originCard, int requestCode) {
        Bundle extras = new Bundle();
        extras.putInt("from", 1);
        extras.putBoolean("key_repost", true);
        RepostInfo repostInfo = RepostInfoHelper.buildRepostInfo(fragment.getContext(), originCard);
        if (originCard.getDescription() != null && originCard.getDescription().dealInfo != null) {
            repostInfo.setContentString(originCard.getDescription().dealInfo.repostString);
        }
        extras.putParcelable("cardInfo", repostInfo);
        Router.getGlobal()
                .withFragment(fragment)
                .withExtras(extras)
                .withRequestCode(requestCode)
                .open("activity://following/publish");
    }

    /**
     * Uses the same publish route and extras as openRepostEditor, but the repost info is parsed
     * from a JSON string instead of being built from a card, and the route starts from a Context.
     */
    public static void openRepostEditorWithInfo(Context context, String json, int requestCode, String repostType, String originalRepostString) {
        Bundle extras = new Bundle();
        extras.putInt("from", 1);
        extras.putBoolean("key_repost", true);
        extras.putParcelable("cardInfo", RepostInfoHelper.parseRepostInfo(context, json, repostType, originalRepostString));
        Router.getGlobal()
                .withContext(context)
                .withExtras(extras)
                .withRequestCode(requestCode)
                .open("activity://following/publish");
    }

    /**
     * reply_id is -2 when goToComment is true and 0 otherwise; the article id is appended to the
     * route path.
     */
    public static void openArticle(Context context, long articleId, boolean goToComment) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("from", 5)
                .withExtra("reply_id", goToComment ? -2L : 0L)
                .open("bilibili://article/" + articleId);
    }

    /**
     * Returns quietly on a null or empty URI.
     */
    public static void openMusicUri(Context context, String originUri, boolean isJumpReserve) {
        if (TextUtils.isEmpty(originUri)) {
            return;
        }
        // The parameters are joined with a leading ampersand, so they extend whatever query the
        // input string already has; isJumpReserve true gives tab_index=1, false gives tab_index=0.
        Uri uri = Uri.parse(originUri + "&tab_index=" + String.valueOf(isJumpReserve ? 1 : 0) + "&from=twitter");
        Bundle extras = new Bundle();
        extras.putString("uri", uri.toString());
        try {
            // The resolve action returns an Intent rather than opening anything. Only a non-null
            // result is started, and any routing or start failure is logged.
            Intent intent = (Intent) Router.getGlobal()
                    .withContext(context)
                    .withExtras(extras)
                    .get("action://music/resolve-uri/");
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
    }

    public static void openDynamicDetail(Fragment fragment, FollowingCard card, boolean isToComment,
                                         int usage, long beforeReplayCount) {
        // Delegates with pattern -1.
        openDynamicDetailWithPattern(fragment, card, isToComment, usage, beforeReplayCount, -1);
    }

    public static void openDynamicDetailWithPattern(Fragment fragment, FollowingCard card, boolean isToComment,
                                                    int usage, long beforeReplayCount, int pattern) {
        // Serializes cardInfo into the card's card string before the whole card is serialized, so
        // the detail screen receives the current info. This mutates the caller's card.
        if (card.cardInfo != null) {
            card.card = JSON.toJSONString(card.cardInfo);
        }
        // Unlike the by-id variant, pattern is always sent here, including -1. Request code 100 is
        // used by every detail route in this class.
        Router.getGlobal()
                .withFragment(fragment)
                .withExtra("dynamicId", card.getDynamicId())
                .withExtra("isInnerCard", false)
                .withExtra("cardString", JSON.toJSONString(card))
                .withExtra("beforeReplayCount", beforeReplayCount)
                .withExtra("usage", usage)
                .withExtra("isToComment", isToComment)
                .withExtra("requestId", GoodsCardHelper.getRequestId(card))
                .withExtra("commentId", GoodsCardHelper.getCreativeId(card))
                .withExtra("pattern", pattern)
                .withExtra("cardType", card.getType())
                .withRequestCode(100)
                .open("activity://following/detail");
    }

    public static void openDynamicDetailById(Fragment fragment, long cardId,
                                             boolean isToComment, int usage, @Nullable String voteExtendString, @Nullable String requestId, Integer cardType, @Nullable FollowingCard card) {
        // Delegates with pattern -1, which the next method then leaves out.
        openDynamicDetailByIdWithPattern(fragment, cardId, isToComment, usage, voteExtendString, requestId, cardType, card, -1);
    }

    public static void openDynamicDetailByIdWithPattern(Fragment fragment, long cardId, boolean isToComment,
                                                        int usage, @Nullable String voteExtendString, @Nullable String requestId, Integer cardType, @Nullable FollowingCard card, int pattern) {
        // commentId is derived from a card that may be null. The remaining optional extras are
        // attached below only when present.
        RouteBuilder builder = Router.getGlobal()
                .withFragment(fragment)
                .withExtra("dynamicId", cardId)
                .withExtra("isInnerCard", false)
                .withExtra("usage", usage)
                .withExtra("isToComment", isToComment)
                .withExtra("commentId", GoodsCardHelper.getCreativeId(card));
        if (cardType != null) {
            builder.withExtra("cardType", cardType.intValue());
        }
        if (requestId != null) {
            builder.withExtra("requestId", requestId);
        }
        // Only positive patterns are sent, so both -1 and 0 leave the extra absent.
        if (pattern > 0) {
            builder.withExtra("pattern", pattern);
        }
        if (voteExtendString != null) {
            builder.withExtra("voteExtendString", voteExtendString);
        }
        builder.withRequestCode(100)
                .open("activity://following/detail");
    }

    /**
     * A minimal detail route: only the id, flags and prior reply count, with no serialized card.
     */
    public static void openDynamicDetailWithReplayCount(Fragment fragment, long cardId, boolean isToComment, int usage, long beforeReplayCount) {
        Router.getGlobal()
                .withFragment(fragment)
                .withExtra("dynamicId", cardId)
                .withExtra("isInnerCard", false)
                .withExtra("usage", usage)
                .withExtra("isToComment", isToComment)
                .withExtra("beforeReplayCount", beforeReplayCount)
                .withRequestCode(100)
                .open("activity://following/detail");
    }

    /**
     * Starts the answer flow so its result returns under the given request code.
     */
    public static void openAnswer(Context context, int requestCode) {
        Router.getGlobal()
                .withContext(context)
                .withRequestCode(requestCode)
                .open("activity://main/go-to-answer");
    }

    public static void openBindPhone(Context context) {
        Router.getGlobal()
                .withContext(context)
                .open("action://main/bind-phone");
    }

    /**
     * A non-empty card URL goes to openVideoUri, unless the card is flagged as UGC transformed to
     * PGC. In that case it takes the season-or-URI path with the start progress. An empty URL
     * falls back to opening by aid.
     */
    public static void openVideoCard(Context context, VideoCard videoCard, long aid, boolean goToComment, boolean altJump, int initProgress) {
        // The list player gives up the audio focus before navigating away.
        tv.danmaku.videoplayer.core.common.AudioFocusManager.getInstance().abandonAudioFocus(ListPlayerManager.getInstance().getAudioFocusListener());
        // The same listener is unregistered after focus is abandoned with it. Both calls run
        // before any branch, so they happen even if navigation later fails.
        tv.danmaku.videoplayer.core.common.AudioFocusManager.getInstance().removeListener(ListPlayerManager.getInstance().getAudioFocusListener());
        String url = videoCard.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (!videoCard.isUgcTransformPgc()) {
                openVideoUri(context, url, goToComment, altJump);
            } else {
                openSeasonOrUriWithProgress(context, url, goToComment, altJump, initProgress);
            }
        } else {
            openVideo(context, aid, goToComment, altJump);
        }
    }

    public static void openVideo(Context context, long aid, boolean goToComment, boolean altJump) {
        // Negative aids are ignored; zero and above are routed.
        if (aid < 0) {
            return;
        }
        int jumpFrom = PlayerJumpHelper.getJumpFromAlt(altJump);
        String spmid = PlayerJumpHelper.getTraceParam();
        // For example, aid 42 with goToComment false yields the video path for 42, with jumpFrom,
        // from_spmid and bundle_key_is_auto_comment_tab=false appended in that order, sent to the
        // URI resolver.
        String aidUri = "bilibili://video/" + aid;
        try {
            Uri.Builder builder = Uri.parse(aidUri).buildUpon();
            builder.appendQueryParameter("jumpFrom", String.valueOf(jumpFrom));
            builder.appendQueryParameter("from_spmid", spmid);
            builder.appendQueryParameter("bundle_key_is_auto_comment_tab", goToComment ? "true" : "false");
            Uri uri = builder.build();
            Router.getGlobal()
                    .withContext(context)
                    .withExtra("uri", uri.toString())
                    .open("action://main/uri-resolver/");
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
    }

    private static void openVideoUri(Context context, String originUri, boolean goToComment, boolean altJump) {
        // Passes -1, so resolveUri never adds a pprogress parameter on this path.
        resolveUri(context, originUri, goToComment, altJump, -1);
    }

    /**
     * Shared resolver for card URLs. It appends jumpFrom and the comment-tab flag, adds pprogress
     * only when initProgress is zero or more, then adds from_spmid. It sends bili_only 0, so the
     * resolver is not limited as openUri limits it.
     */
    private static void resolveUri(Context context, String originUri, boolean goToComment, boolean altJump, int initProgress) {
        int jumpFrom = PlayerJumpHelper.getJumpFromAlt(altJump);
        String spmid = PlayerJumpHelper.getTraceParam();
        try {
            Uri.Builder builder = Uri.parse(originUri).buildUpon();
            builder.appendQueryParameter("jumpFrom", String.valueOf(jumpFrom));
            builder.appendQueryParameter("bundle_key_is_auto_comment_tab", goToComment ? "true" : "false");
            // For example, 0 adds pprogress=0 and -1 adds nothing.
            if (initProgress >= 0) {
                builder.appendQueryParameter("pprogress", String.valueOf(initProgress));
            }
            builder.appendQueryParameter("from_spmid", spmid);
            Uri uri = builder.build();
            Bundle extras = new Bundle();
            extras.putString("uri", uri.toString());
            extras.putInt("bili_only", 0);
            Router.getGlobal()
                    .withContext(context)
                    .withExtras(extras)
                    .open("action://main/uri-resolver/");
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
    }

    public static void openUriFromCard(Context context, String originUri, boolean altJump) {
        // Card URIs are opened without jumping to comments.
        openSeasonOrUri(context, originUri, false, altJump);
    }

    /**
     * Does nothing for null or empty input. A string that parses as a long, such as "28", is
     * treated as a season id; anything else, such as a full URI, goes to the intent resolver. Both
     * branches use progress -1.
     */
    private static void openSeasonOrUri(Context context, String originUri, boolean goToComment, boolean altJump) {
        if (!TextUtils.isEmpty(originUri)) {
            if (isNumeric(originUri)) {
                openBangumiSeason(context, originUri, goToComment, altJump, -1);
            } else {
                openIntentUri(context, originUri, goToComment, altJump, -1);
            }
        }
    }

    /**
     * Branches like openSeasonOrUri but carries the start progress. It releases the list player's
     * audio focus only when there is something to open.
     */
    public static void openSeasonOrUriWithProgress(Context context, String originUri, boolean goToComment, boolean altJump, int initProgress) {
        if (!TextUtils.isEmpty(originUri)) {
            // Given up only when there is a URI to open.
            tv.danmaku.videoplayer.core.common.AudioFocusManager.getInstance().abandonAudioFocus(ListPlayerManager.getInstance().getAudioFocusListener());
            tv.danmaku.videoplayer.core.common.AudioFocusManager.getInstance().removeListener(ListPlayerManager.getInstance().getAudioFocusListener());
            if (isNumeric(originUri)) {
                openBangumiSeason(context, originUri, goToComment, altJump, initProgress);
            } else {
                openIntentUri(context, originUri, goToComment, altJump, initProgress);
            }
        }
    }

    /**
     * The season id is passed on as a string extra. The comment state is "1" or "0", and progress
     * is sent even when it is -1.
     */
    private static void openBangumiSeason(Context context, String originUri, boolean goToComment, boolean altJump, int initProgress) {
        int jumpFrom = PlayerJumpHelper.getJumpFromAlt(altJump);
        String spmid = PlayerJumpHelper.getTraceParam();
        try {
            Router.getGlobal()
                    .withContext(context)
                    .withExtra("season_id", originUri)
                    .withExtra("progress", initProgress)
                    .withExtra("intentFrom", jumpFrom)
                    .withExtra("comment_state", goToComment ? "1" : "0")
                    .withExtra("from_spmid", spmid)
                    .open("bilibili://bangumi/");
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
        // Runs after the try, so the auto-play holder is released even if opening the season
        // threw.
        AutoPlayFragmentHolder.getInstance().release(true);
    }

    /**
     * The same values are written three times: as URI query parameters, as router extras and onto
     * the returned Intent. Unlike resolveUri, progress is always added here, including -1.
     */
    private static void openIntentUri(Context context, String originUri, boolean goToComment, boolean altJump, int initProgress) {
        int jumpFrom = PlayerJumpHelper.getJumpFromAlt(altJump);
        String spmid = PlayerJumpHelper.getTraceParam();
        try {
            Uri.Builder builder = Uri.parse(originUri).buildUpon();
            builder.appendQueryParameter("intentFrom", String.valueOf(jumpFrom));
            builder.appendQueryParameter("comment_state", goToComment ? "1" : "0");
            builder.appendQueryParameter("progress", String.valueOf(initProgress));
            builder.appendQueryParameter("from_spmid", spmid);
            Uri uri = builder.build();
            Intent intent = (Intent) Router.getGlobal()
                    .withContext(context)
                    .withExtra("uri", uri.toString())
                    .withExtra("intentFrom", jumpFrom)
                    .withExtra("comment_state", goToComment ? "1" : "0")
                    .withExtra("progress", initProgress)
                    .withExtra("from_spmid", spmid)
                    .get("action://main/intent-resolver/");
            // A null Intent means nothing is started, but the auto-play holder is still released
            // below.
            if (intent != null) {
                intent.putExtra("intentFrom", jumpFrom);
                intent.putExtra("comment_state", goToComment ? "1" : "0");
                intent.putExtra("progress", initProgress);
                intent.putExtra("from_spmid", spmid);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
        // Also runs after a caught exception, as in openBangumiSeason.
        AutoPlayFragmentHolder.getInstance().release(true);
    }

    /**
     * Opens the clip video screen for an int id with a fixed jump_from of 6.
     */
    public static void openClipVideo(Context context, int cardId, boolean goToComment) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("new_video_id", cardId)
                .withExtra("go_to_comment", goToComment)
                .withExtra("jump_from", 6)
                .open("activity://clip/go-to-new-clip-video");
    }

    public static void openLiveRoom(Context context, int roomId, int jumpFrom, int broadcastType) {
        RouteBuilder builder = Router.getGlobal()
                .withContext(context)
                .withExtra("extra_room_id", roomId)
                .withExtra("extra_jump_from", jumpFrom);
        // A broadcast type of -1 means none, so the extra is omitted.
        if (broadcastType != -1) {
            builder.withExtra("broadcast_type", broadcastType);
        }
        builder.open("activity://live/live-room");
    }

    /**
     * Appends extra_jump_from=30000 to the given URI and sends it to the URI resolver. Parse or
     * routing failures are logged.
     */
    public static void openUriWithExtraJump(Context context, String originUri) {
        try {
            Uri.Builder builder = Uri.parse(originUri).buildUpon();
            builder.appendQueryParameter("extra_jump_from", String.valueOf(30000));
            Uri uri = builder.build();
            Router.getGlobal()
                    .withContext(context)
                    .withExtra("uri", uri.toString())
                    .open("action://main/uri-resolver/");
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
    }

    public static void openLiveFollow(Context context) {
        // Uses the same jump-from value of 30000 as openUriWithExtraJump.
        Router.getGlobal()
                .withContext(context)
                .withExtra("extra_jump_from", 30000)
                .open("https://live.bilibili.com/app/myfollow/");
    }

    /**
     * True for anything Long.parseLong accepts, including a leading minus sign as in "-7". Values
     * like "1.5", "", null and numbers beyond the long range return false.
     */
    private static boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void openColumn(Context context, String columnId) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("column_id", columnId)
                .open("action://column/column-preload");
    }

    /**
     * An empty URI falls back to the built-in follow page. Otherwise follow_mine_from=10 is
     * appended and the result is sent to the resolver.
     */
    public static void openFollowBangumi(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            openBangumiFollowPage(context);
            return;
        }
        try {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            builder.appendQueryParameter("follow_mine_from", String.valueOf(10));
            Uri resultUri = builder.build();
            Router.getGlobal()
                    .withContext(context)
                    .withExtra("uri", resultUri.toString())
                    .open("action://main/uri-resolver/");
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
    }

    private static void openBangumiFollowPage(Context context) {
        // The URI is built by hand and the intent is restricted to this app's package, so only the
        // app's own activities can match.
        Uri.Builder builder = new Uri.Builder().scheme("bilibili").authority("pgc").path("/bangumi-follow");
        builder.appendQueryParameter("follow_mine_from", String.valueOf(10));
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        // Starting an intent with no matching activity throws ActivityNotFoundException, so a
        // match is checked first and the call is skipped silently when there is none.
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    public static void openTopic(Context context, String title, int type, @Nullable String uri, String from) {
        // Only type 1 uses the supplied URI. Any other type passes an empty URI and so opens the
        // topic by name.
        if (type == 1) {
            openTopicWithName(context, title, uri, from);
        } else {
            openTopicWithName(context, title, "", from);
        }
    }

    public static void openTopicWithName(Context context, String name, @Nullable String uri, String from) {
        // The name is trimmed first, so a name of only whitespace opens nothing.
        name = name.trim();
        if (!TextUtils.isEmpty(name)) {
            // Without a URI, the tag route opens with tagId 0 and the name, with the source in a
            // nested bundle. With a URI, topic_from is appended and the result goes to the URI
            // resolver.
            if (TextUtils.isEmpty(uri)) {
                Bundle extra = new Bundle();
                extra.putString("topicFrom", from);
                Router.getGlobal()
                        .withContext(context)
                        .withExtra("tagId", 0L)
                        .withExtra("name", name)
                        .withExtra("extra", extra)
                        .open("bilibili://tag/:tagId/");
            } else {
                Uri.Builder builder = Uri.parse(uri).buildUpon();
                builder.appendQueryParameter("topic_from", from);
                Uri topicUri = builder.build();
                Router.getGlobal()
                        .withContext(context)
                        .withExtra("uri", topicUri.toString())
                        .open("action://main/uri-resolver/");
            }
        }
    }

    public static void openWeb(Context context, Uri url, int requestCode) {
        // A null URL is ignored.
        if (url != null) {
            Router.getGlobal()
                    .withContext(context)
                    .withRequestCode(requestCode)
                    .withUri(url)
                    .open("activity://following/web");
        }
    }

    /**
     * A null or empty match list counts as unresolvable.
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * The URI string is passed through without parsing or validation.
     */
    public static void openUriBiliOnly(Context context, String uri, int biliOnly) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("uri", uri)
                .withExtra("bili_only", biliOnly)
                .open("action://main/uri-resolver/");
    }

    /**
     * Opens topic search on the hot-topic view, prefilled with the topic name, for a result under
     * the given request code.
     */
    public static void openTopicSearch(Context context, int requestCode, String topicName) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("hotTopic", true)
                .withExtra("only_search", false)
                .withExtra("search_name", topicName)
                .withRequestCode(requestCode)
                .open("activity://following/topic_search");
    }

    public static void openPoiDetails(Context context, PoiInfo entity) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("PoiInfo", entity)
                .open("action://following/lbs-details");
    }

    /**
     * With an Activity context, the route is created as an ActivityRequest so that
     * scene-transition options from the given view and name pairs can be attached before it runs.
     * Any other context runs the same route without the transition.
     */
    public static void openVerticalSearch(Context context, Pair2<View, String>... elements) {
        RouteBuilder builder = Router.getGlobal().withContext(context)
                .withExtra("hotTopic", true)
                .withExtra("only_search", false);
        if (context instanceof Activity) {
            ActivityRequest request = (ActivityRequest) builder.createRoute("activity://following/vertical_search");
            // Copies each pair into the support-library Pair that ActivityOptionsCompat takes,
            // keeping the order.
            android.support.v4.util.Pair<View, String>[] sharedElements = new android.support.v4.util.Pair[elements.length];
            for (int i = 0; i < elements.length; i++) {
                sharedElements[i] = android.support.v4.util.Pair.create(elements[i].first, elements[i].second);
            }
            request.setOptions(android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedElements).toBundle());
            request.run();
        } else {
            builder.createRoute("activity://following/vertical_search").run();
        }
    }

    /**
     * Packs the comment flag, prior reply count and page type into a nested bundle. It sends the
     * card's string form with its id, original type and on-screen rect, then releases the
     * auto-play holder after opening the route.
     */
    public static void openLightBrowser(Fragment fragment, FollowingCard mCard, int cardFrom,
                                        boolean isToComment, int pageType, Rect cardRect, int requestCode, long commentNum) {
        Bundle extras = new Bundle();
        extras.putBoolean("is_to_comment", isToComment);
        extras.putLong("beforeReplayCount", commentNum);
        extras.putInt("current_position", pageType);
        Router.getGlobal().withRequestCode(requestCode).withFragment(fragment)
                .withExtra("current_id", mCard.getDynamicId())
                .withExtra("card_from", cardFrom)
                .withExtra("current_card", mCard.toString())
                .withExtra("card_type", mCard.getOriginalType())
                .withExtra("extra", extras)
                .withExtra("original_rect", cardRect)
                .open("activity://following/light_browser");
        AutoPlayFragmentHolder.getInstance().release(true);
    }

    public static void openImageViewer(Fragment fragment, FollowingCard card, ArrayList<ImageInfo> images,
                                       int cardFrom, int index,
                                       List<Rect> originRects,
                                       ImagesViewerActivity.CropType from,
                                       int requestCode) {
        // A null rect list becomes empty, so the mappings below always have a list to work on.
        if (originRects == null) {
            originRects = new ArrayList<>();
        }
        // Copies each Rect into a RectF for the cropped list, one entry per rect.
        ArrayList<RectF> cropped = ListFilter.map(originRects, new MappingFunction<Rect, RectF>() {
            @Override
            public RectF apply(Rect rect) {
                return new RectF(rect);
            }
        });
        // subList over the full range hands over a view of every image.
        ArrayList<RectF> filtered = ListFilter.map(ListFilter.zip(originRects, images.subList(0, images.size())), from);

        Bundle bundle = new Bundle();

        bundle.putBoolean("is_to_comment", false);
        bundle.putInt("current_page", index);
        bundle.putParcelableArrayList("images", images);
        bundle.putParcelableArrayList("origin_rects_cropped", cropped);
        bundle.putParcelableArrayList("origin_rects_full", filtered);

        // Uses the same light-browser route as openLightBrowser, but the auto-play holder is not
        // released here.
        Router.getGlobal()
                .withFragment(fragment)
                .withRequestCode(requestCode)
                .withExtra("current_id", card.getDynamicId())
                .withExtra("card_from", cardFrom)
                .withExtra("current_card", card.toString())
                .withExtra("card_type", card.getOriginalType())
                .withExtra("extra", bundle)
                .open("activity://following/light_browser");
    }

    /**
     * bili_only is 1 when ensureBili is true and 0 otherwise.
     */
    public static void openUriResolver(Context context, String uri, boolean ensureBili) {
        Bundle extras = new Bundle();
        extras.putString("uri", uri);
        extras.putInt("bili_only", ensureBili ? 1 : 0);

        Router.getGlobal()
                .withContext(context)
                .withExtras(extras)
                .open("action://main/uri-resolver/");
    }

    /**
     * Builds the same extras and route as openUriResolver.
     */
    public static void openUriResolverVariant(Context context, String uri, boolean ensureBili) {
        Bundle extras = new Bundle();
        extras.putString("uri", uri);
        extras.putInt("bili_only", ensureBili ? 1 : 0);

        Router.getGlobal()
                .withContext(context)
                .withExtras(extras)
                .open("action://main/uri-resolver/");
    }

    public static void openTopicByName(Context context, String uri, String name, String from) {
        // An empty URI does nothing. The source is sent both as the topic_from query parameter and
        // as a topicFrom extra.
        if (!TextUtils.isEmpty(uri)) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            builder.appendQueryParameter("topic_from", from);
            Uri topicUri = builder.build();
            Router.getGlobal()
                    .withContext(context)
                    .withExtra("name", name)
                    .withExtra("topicFrom", from)
                    .withExtra("uri", topicUri.toString())
                    .open("action://main/uri-resolver/");
        }
    }

    public static void openNewTopic(Context context) {
        Router.getGlobal()
                .withContext(context)
                .open("activity://following/topic_new/");
    }

    public static void openFollowingTopicList(Context context) {
        Router.getGlobal()
                .withContext(context)
                .open("activity://following/following_topic_list/");
    }

    /**
     * The mall URI is passed as the route's data, not as an extra, with the result returned to the
     * fragment.
     */
    public static void openMallPage(Fragment fragment, Uri uri, int requestCode) {
        Router.getGlobal()
                .withFragment(fragment)
                .withUri(uri)
                .withRequestCode(requestCode)
                .open("activity://mall/bplus2mall");
    }

    /**
     * reply_id is -2 when goToComment is true, as in openArticle. The playlist id is appended to
     * the path.
     */
    public static void openPlaylist(Context context, long id, boolean goToComment) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("from", "dt_playlist")
                .withExtra("reply_id", goToComment ? -2L : 0L)
                .open("bilibili://music/playlist/playpage/" + id);
    }

    /**
     * Needs a non-empty string that parses with both a scheme and an authority. For example, a
     * bare word has no scheme and is dropped. Accepted URIs are always sent with bili_only 1.
     */
    public static void openUriForFragment(@Nullable Fragment fragment, @Nullable String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri parse = Uri.parse(uri);
            if (parse != null && parse.getScheme() != null && parse.getAuthority() != null) {
                Bundle extras = new Bundle();
                extras.putString("uri", parse.toString());
                extras.putInt("bili_only", 1);
                Router.getGlobal()
                        .withFragment(fragment)
                        .withExtras(extras)
                        .open("action://main/uri-resolver/");
            }
        }
    }

    /**
     * The Context counterpart of openUriForFragment, with the same checks and bili_only 1.
     */
    public static void openUri(Context context, @Nullable String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri parse = Uri.parse(uri);
            if (parse != null && parse.getScheme() != null && parse.getAuthority() != null) {
                Bundle extras = new Bundle();
                extras.putString("uri", parse.toString());
                extras.putInt("bili_only", 1);
                Router.getGlobal()
                        .withContext(context)
                        .withExtras(extras)
                        .open("action://main/uri-resolver/");
            }
        }
    }

    /**
     * Executes the action route synchronously and unboxes its result as a boolean.
     */
    public static boolean isNewVipLabel() {
        return (boolean) Router.getGlobal()
                .createRoute("action://main/account/is-new-vip-label/")
                .execute();
    }
}
