/*
 * Turns bilibili app-scheme URIs and web URLs into Intents for the bangumi play, review, category
 * index, timeline and sponsor screens, or returns null when nothing matches. isBangumiLink decides
 * whether a web URI belongs here, and resolveHttpIntent then routes it by exact host first and
 * path second. resolveIntent routes in-app URIs by path alone, trying its patterns in a fixed
 * order. Both entry points stamp "_page_start" with SystemClock.elapsedRealtime() and end in
 * attachFromExtra, and the shared query readers (getIntentFrom, getCommentState, getFromSpmid,
 * getProgress, getFromAv) supply the detail-page arguments. Every pattern is a precompiled,
 * case-insensitive regex used with find(), so it matches anywhere inside the path.
 */
package app.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import com.bilibili.bangumi.ui.page.index.BangumiCategoryIndexActivity
import com.bilibili.bangumi.ui.page.review.LongReviewListActivity
import com.bilibili.bangumi.ui.page.review.ReviewDataFragment
import com.bilibili.bangumi.ui.page.review.ReviewDetailActivity
import com.bilibili.bangumi.ui.page.review.ReviewIndexActivity
import com.bilibili.bangumi.ui.page.review.ReviewUrlPatterns
import com.bilibili.bangumi.ui.page.review.ReviewWebViewActivity
import com.bilibili.bangumi.ui.page.seasonlist.SeasonListFragment
import com.bilibili.bangumi.ui.page.sponsor.SponsorRecommendFragment
import com.bilibili.bangumi.ui.page.timeline.BangumiNewTimelineActivity
import com.bilibili.bangumi.ui.widget.BangumiSingleFragmentActivity
import com.bilibili.lib.router.Router
import tv.danmaku.bili.utils.isFromH5Url
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Matcher
import java.util.regex.Pattern

object BangumiRouter2 {
    private var bangumiHost = "bangumi.bilibili.com"
    private var bilibiliWwwHost = "www.bilibili.com"
    private var mobileHost = "m.bilibili.com"

    /**
     * Applied to the URI fragment rather than the path; a fragment "!epid=99" yields group 1 =
     * "99".
     */
    private val bangumiEpFragmentPattern = Pattern.compile("!epid=(\\d+)", Pattern.CASE_INSENSITIVE)
    /**
     * The empty alternative makes the "/mobile" prefix optional, so both "/bangumi/i/7" and
     * "/mobile/bangumi/i/7" yield "7".
     */
    private val mediaIndexPattern = Pattern.compile("(?:|/mobile)/bangumi/i/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val playSeasonPattern = Pattern.compile("/bangumi/play/ss(\\d+)", Pattern.CASE_INSENSITIVE)
    private val playEpisodePattern = Pattern.compile("/bangumi/play/ep(\\d+)", Pattern.CASE_INSENSITIVE)
    private val mediaPattern = Pattern.compile("/bangumi/media/md(\\d+)", Pattern.CASE_INSENSITIVE)
    private val reviewPattern = Pattern.compile("/review", Pattern.CASE_INSENSITIVE)
    private val bigPattern = Pattern.compile("/bangumi/big", Pattern.CASE_INSENSITIVE)
    private val reviewLongListPattern = Pattern.compile("/review/longlist/md(\\d+)", Pattern.CASE_INSENSITIVE)
    private val commonIndexPattern = Pattern.compile("/common/index", Pattern.CASE_INSENSITIVE)
    /**
     * Also a substring of "/common/index" and "/review/index"; resolveIntent only tries it when
     * the path has exactly one segment.
     */
    private val indexPattern = Pattern.compile("/index", Pattern.CASE_INSENSITIVE)
    private val movieIndexPattern = Pattern.compile("/module/movie-index", Pattern.CASE_INSENSITIVE)
    private val docIndexPattern = Pattern.compile("/module/doc-index", Pattern.CASE_INSENSITIVE)
    private val tvIndexPattern = Pattern.compile("/module/tv-index", Pattern.CASE_INSENSITIVE)
    private val timelineIdPattern = Pattern.compile("/timeline/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val timelinePattern = Pattern.compile("/timeline", Pattern.CASE_INSENSITIVE)
    private val reviewIndexPattern = Pattern.compile("/review/index", Pattern.CASE_INSENSITIVE)
    private val reviewDetailPattern = Pattern.compile("/review/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val quarterListPattern = Pattern.compile("/quarter/list", Pattern.CASE_INSENSITIVE)
    private val fallPattern = Pattern.compile("/module/fall/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val seasonPattern = Pattern.compile("/season/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val movieWeekendPattern = Pattern.compile("/movie-weekend", Pattern.CASE_INSENSITIVE)

    /**
     * True only for scheme "bilibili" with host "pgc"; a URI with no scheme or host compares
     * unequal and gives false.
     */
    fun isPgcLink(uri: Uri): Boolean {
        return TextUtils.equals("bilibili", uri.scheme)
                && TextUtils.equals("pgc", uri.host)
    }

    fun isBangumiLink(uri: Uri): Boolean {
        return uri.host == bangumiHost
                || if (uri.host == bilibiliWwwHost) (hasPlayPath(uri)
                        || hasMediaPath(uri)
                        || hasReviewPath(uri)
                        || hasSponsorPath(uri)
                        || hasLongReviewListPath(uri)
                        || hasMediaIndexPath(uri))
                else if (uri.host == mobileHost) (hasPlayPath(uri))
                else false
    }

    /**
     * Routes an in-app URI by path. Branches are tried top to bottom and the first match wins, so
     * more specific patterns must stay above the looser ones that would also match. A
     * non-hierarchical URI, or an unmatched "/media" path, leaves intent null, and attachFromExtra
     * then returns null.
     */
    fun resolveIntent(context: Context, uri: Uri): Intent? {
        var intent: Intent? = null
        if (uri.isHierarchical) {
            val path = uri.pathSegments
            // Example: "/media/42" splits into ["media", "42"] and opens ReviewDataFragment with
            // media id 42 and 0. A non-numeric second segment ends this branch with null rather
            // than falling through to the later patterns.
            if (path.size >= 2 && "media" == path[0]) {
                val mediaId = path[1]
                if (TextUtils.isDigitsOnly(mediaId)) {
                    intent = ReviewDataFragment.newIntent(context, mediaId.toInt(), 0)
                }
            } else if (path.size == 1 && indexPattern.matcher(uri.path).find()) {
                intent = Intent(context, BangumiCategoryIndexActivity::class.java).setData(uri)
            } else if (commonIndexPattern.matcher(uri.path).find()) {
                intent = Intent(context, BangumiCategoryIndexActivity::class.java).setData(uri)
            } else if (movieIndexPattern.matcher(uri.path).find()) {
                // The movie, doc and tv module paths share one builder and differ only in the
                // season_type value taken from BangumiCategoryIndexActivity.Type.
                intent = buildSeasonTypeIntent(context, uri, BangumiCategoryIndexActivity.Type.MOVIE.value)
            } else if (docIndexPattern.matcher(uri.path).find()) {
                intent = buildSeasonTypeIntent(context, uri, BangumiCategoryIndexActivity.Type.DOC.value)
            } else if (tvIndexPattern.matcher(uri.path).find()) {
                intent = buildSeasonTypeIntent(context, uri, BangumiCategoryIndexActivity.Type.TV.value)
            } else {
                // Checked before timelinePattern because "/timeline" also matches "/timeline/3";
                // swapping the two would drop the numeric filter.
                var matcher = timelineIdPattern.matcher(uri.path)
                if (matcher.find()) {
                    var groupIdx = matcher.group(1)
                    // group(1) is not optional in the pattern, so after a successful find it holds
                    // the digits, e.g. "/timeline/2" gives filterType 2.
                    val filterType = if (groupIdx != null) ParseUtils.stringToInt(groupIdx) else 0
                    intent = buildTimelineIntent(context, uri, filterType)
                } else if (timelinePattern.matcher(uri.path).find()) {
                    // Returns directly, so this intent carries neither "_page_start" nor the
                    // intentFrom extra added at the end of the method.
                    return Intent(context, BangumiNewTimelineActivity::class.java)
                } else if (reviewIndexPattern.matcher(uri.path).find()) {
                    // A missing "from" parameter becomes 0; any present value goes through
                    // ParseUtils.stringToInt.
                    val fromString = uri.getQueryParameter("from")
                    val from = if (fromString != null) ParseUtils.stringToInt(fromString) else 0
                    intent = buildReviewIndexIntent(context, uri, from)
                } else if (reviewDetailPattern.matcher(uri.path).find()) {
                    // The matcher used in the else-if condition is not kept, so a fresh matcher is
                    // built and find() run again before group(1) can be read.
                    matcher = reviewDetailPattern.matcher(uri.path)
                    matcher.find()
                    val mediaId = matcher.group(1)
                    val fromString = uri.getQueryParameter("from")
                    intent = buildReviewDetailIntent(
                            context,
                            uri,
                            ParseUtils.stringToInt(mediaId),
                            if (fromString != null) ParseUtils.stringToInt(fromString) else 0)
                } else if (quarterListPattern.matcher(uri.path).find()) {
                    intent = buildSeasonListIntent(context, uri)
                } else if (fallPattern.matcher(uri.path).find()) {
                    matcher = fallPattern.matcher(uri.path)
                    matcher.find()
                    // getQueryParameter has already percent-decoded the value; URLDecoder runs on
                    // it once more as UTF-8. If that fails, the error is logged and the value from
                    // getQueryParameter is kept.
                    var title = uri.getQueryParameter("title")
                    if (!TextUtils.isEmpty(title)) {
                        try {
                            title = URLDecoder.decode(title, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            ErrorLogger2.log(e)
                        } catch (e: IllegalArgumentException) {
                            ErrorLogger2.log(e)
                        }
                    }
                    // The digits after "/module/fall/" become the section wid, e.g.
                    // "/module/fall/15" passes "15" together with the title.
                    val wid = matcher.group(1)
                    intent = buildEditorRecommendIntent(context, uri, wid, title)
                } else if (seasonPattern.matcher(uri.path).find()) {
                    matcher = seasonPattern.matcher(uri.path)
                    matcher.find()
                    val seasonId = matcher.group(1)
                    // Example: "/season/123" opens the season detail for "123", with source,
                    // comment state, spmid, progress and from_av all read from the query.
                    intent = BangumiRouter.buildDetailIntent(
                            context, seasonId,
                            getIntentFrom(uri),
                            getCommentState(uri),
                            getFromSpmid(uri),
                            getProgress(uri),
                            getFromAv(uri))
                } else if (movieWeekendPattern.matcher(uri.path).find()) {
                    // Opens the same editor-recommend fragment as the fall route, but with a fixed
                    // wid and a fixed title instead of values from the URI.
                    intent = buildEditorRecommendIntent(context, uri,
                            "26", "周末放映室")
                } else {
                    // The fallback re-dispatches the same URI as ACTION_VIEW, limited to this
                    // app's own package.
                    intent = Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName)
                }
            }
        }

        // add opt intentFrom
        var optIntentFrom: String? = uri.getQueryParameter("intentFrom")
        if (!TextUtils.isEmpty(optIntentFrom) && intent != null) {
            // ParseUtils.stringToInt parses the intentFrom value. attachFromExtra then
            // writes the same key again, and its value replaces this one.
            intent.putExtra("intentFrom", ParseUtils.stringToInt(optIntentFrom!!))
        }

        // add page start time
        intent?.putExtra("_page_start", SystemClock.elapsedRealtime())
        // The intentFrom extra written above is replaced here by the same parsed value.
        return attachFromExtra(intent, uri)
    }

    /**
     * Routes a web URI by exact host, then by path. Hosts other than the three known ones, and
     * non-hierarchical URIs, give null.
     */
    fun resolveHttpIntent(context: Context, uri: Uri): Intent? {
        var intent: Intent? = null
        if (uri.isHierarchical) {
            if (uri.host == bangumiHost) {
                intent = buildPathIntent(context, uri)
            } else if (uri.host == bilibiliWwwHost) {
                // Order matters: "/review/longlist/md5" also contains "/review", so the long-list
                // check must come before hasReviewPath or it would open the review home instead.
                if (hasPlayPath(uri)) {
                    intent = buildPlayIntent(context, uri)
                } else if (hasMediaIndexPath(uri)) {
                    intent = buildMediaIndexIntent(context, uri)
                } else if (hasLongReviewListPath(uri)) {
                    intent = buildLongReviewListIntent(context, uri)
                } else if (hasMediaPath(uri)) {
                    intent = buildMediaDetailIntent(context, uri)
                } else if (hasReviewPath(uri)) {
                    intent = buildReviewHomeIntent(context, uri)
                } else if (hasSponsorPath(uri)) {
                    intent = buildSponsorIntent(context, uri)
                }
            } else if (uri.host == mobileHost) {
                if (hasPlayPath(uri)) {
                    intent = buildPlayIntent(context, uri)
                }
            }
        }
        // Unlike resolveIntent, this method has no early return, so every non-null result gets the
        // page start time.
        intent?.putExtra("_page_start", SystemClock.elapsedRealtime())
        return attachFromExtra(intent, uri)
    }

    /**
     * @param context Context
     * @param uri 给定的需要解析的Uri，例如：/bangumi/big/...
     * @return 如果匹配 /bangumi/big 则返回赞助页面的Intent，否则返回null
     */
    fun buildSponsorIntent(context: Context, uri: Uri): Intent? {
        // The let lambda ignores its receiver and returns bigPattern, so only bigPattern is
        // matched; the sponsor fragment opens with null extras.
        return if (mediaIndexPattern.let { bigPattern }.matcher(uri.path).find()) {
            BangumiSingleFragmentActivity.createIntent(context, SponsorRecommendFragment::class.java, null)
        } else null
    }

    /**
     * "/review" is matched as a substring, so any path containing it opens the review index.
     * resolveHttpIntent shields long-list paths by testing them first.
     */
    fun buildReviewHomeIntent(context: Context, uri: Uri): Intent? {
        var matcher = reviewPattern.matcher(uri.path)
        if (matcher.find()) {
            return Intent(context, ReviewIndexActivity::class.java)
        }
        return null
    }

    /**
     * Example: "/review/longlist/md88?season_id=5" creates LongReviewListActivity with 88 and 5.
     */
    private fun buildLongReviewListIntent(context: Context, httpUri: Uri?): Intent? {
        var intent: Intent? = null
        var matcher = reviewLongListPattern.matcher(httpUri!!.path!!)
        if (matcher.find()) {
            val mediaId = matcher.group(1)
            if (!TextUtils.isEmpty(mediaId) && TextUtils.isDigitsOnly(mediaId)) {
                val seasonIdParam = httpUri.getQueryParameter("season_id")
                // A season_id that is absent, empty or not all digits becomes 0 instead of failing
                // toInt().
                val from = if (seasonIdParam != null && seasonIdParam.isNotEmpty() && TextUtils.isDigitsOnly(seasonIdParam)) seasonIdParam.toInt() else 0
                intent = LongReviewListActivity.createIntent(context, mediaId.toInt(), from)
            }
        }
        return intent
    }

    /**
     * Tries the season form "ss<id>" first and the episode form "ep<id>" only if that produced no
     * intent. In both cases the full URI string is stored under "uri".
     */
    private fun buildPlayIntent(context: Context, httpUri: Uri): Intent? {
        var playMatcher = playSeasonPattern.matcher(httpUri.path)
        var intent: Intent? = null
        if (playMatcher.find()) {
            val seasonId = playMatcher.group(1)
            if (!TextUtils.isEmpty(seasonId) && TextUtils.isDigitsOnly(seasonId)) {
                intent = BangumiRouter.buildDetailIntent(
                        context,
                        seasonId,
                        getIntentFrom(httpUri),
                        getCommentState(httpUri),
                        getFromSpmid(httpUri),
                        getProgress(httpUri),
                        getFromAv(httpUri))
                intent!!.putExtra("uri", httpUri.toString())
            }
        }
        // A path holding both forms, e.g. "/bangumi/play/ss1/ep2", resolves by season because
        // intent is already set when this check runs.
        playMatcher = playEpisodePattern.matcher(httpUri.path)
        if (intent == null && playMatcher.find()) {
            val episodeId = playMatcher.group(1)
            if (!TextUtils.isEmpty(episodeId) && TextUtils.isDigitsOnly(episodeId)) {
                intent = BangumiRouter.buildDetailIntentWithoutSeason(
                        context,
                        episodeId,
                        getIntentFrom(httpUri),
                        getCommentState(httpUri),
                        getFromSpmid(httpUri),
                        getProgress(httpUri),
                        getFromAv(httpUri))
                intent!!.putExtra("uri", httpUri.toString())
            }
        }
        return intent
    }

    /**
     * Example: "/bangumi/media/md300" opens ReviewDetailActivity for media 300; a path without the
     * "md" digits returns null.
     */
    private fun buildMediaDetailIntent(context: Context, httpUri: Uri?): Intent? {
        val mediaMatcher = mediaPattern.matcher(httpUri!!.path)
        var intent: Intent? = null
        if (mediaMatcher.find()) {
            val mediaId = mediaMatcher.group(1)
            if (!TextUtils.isEmpty(mediaId) && TextUtils.isDigitsOnly(mediaId)) {
                intent = ReviewDetailActivity.createIntent(context, mediaId.toInt())
            }
        }
        return intent
    }

    private fun hasMediaIndexPath(httpUri: Uri?): Boolean {
        // A null httpUri throws at the !! operator; callers in this object always pass the
        // non-null URI they received.
        return mediaIndexPattern.matcher(httpUri!!.path).find()
    }

    private fun hasMediaPath(httpUri: Uri?): Boolean {
        return mediaPattern.matcher(httpUri!!.path).find()
    }

    /**
     * True when either the season or the episode play form appears; the episode regex runs only
     * when the season regex fails.
     */
    private fun hasPlayPath(httpUri: Uri?): Boolean {
        var find = playSeasonPattern.matcher(httpUri!!.path).find()
        if (!find) {
            find = playEpisodePattern.matcher(httpUri.path).find()
        }
        return find
    }

    fun hasLongReviewListPath(uri: Uri): Boolean {
        return reviewLongListPattern.matcher(uri.path).find()
    }

    fun hasSponsorPath(uri: Uri): Boolean {
        return bigPattern.matcher(uri.path).find()
    }

    fun hasReviewPath(uri: Uri): Boolean {
        return reviewPattern.matcher(uri.path).find()
    }

    /**
     * The same media-index digits are passed to buildDetailIntent as the season-id argument.
     */
    private fun buildMediaIndexIntent(context: Context, httpUri: Uri?): Intent? {
        val mediaMatcher = mediaIndexPattern.matcher(httpUri!!.path)
        var intent: Intent? = null
        if (mediaMatcher.find()) {
            val mediaId = mediaMatcher.group(1)
            if (!TextUtils.isEmpty(mediaId) && TextUtils.isDigitsOnly(mediaId)) {
                // When isFromH5Url is true, the query is ignored and fixed arguments are used (12,
                // 0, PageKeys.h5Activity, 0, null); otherwise each argument comes from the shared
                // query readers.
                intent = if (isFromH5Url(httpUri))
                    BangumiRouter.buildDetailIntent(context, mediaId, 12, 0, PageKeys.h5Activity, 0, null)
                else
                    BangumiRouter.buildDetailIntent(context, mediaId, getIntentFrom(httpUri), getCommentState(httpUri), getFromSpmid(httpUri), getProgress(httpUri), getFromAv(httpUri))
            }
        }

        return intent
    }

    /**
     * Routing for the bangumi host: "/anime/..." needs at least two segments, so
     * buildAnimePathIntent can read path[1] without a bounds check. "/review/..." also needs more
     * than one segment.
     */
    private fun buildPathIntent(context: Context, httpUri: Uri): Intent? {
        val path = httpUri.pathSegments
        var intent: Intent? = null
        intent = if (path.size >= 2 && "anime" == path[0]) {
            buildAnimePathIntent(context, httpUri)
        } else if (path.size > 1 && "review" == path[0]) {
            buildReviewPathIntent(context, httpUri)
        } else {
            Router.global().withUri(httpUri).open("bilibili://browser") as Intent?
        }
        return intent
    }

    /**
     * Example: "/anime/category/33" opens CategoryOldFragment with tag "33", and "/anime/1234"
     * opens season 1234. "/anime/1234/play#5678" opens episode 5678, and "/anime/1234#!epid=99"
     * opens episode 99. A non-numeric second segment other than "category" gives null.
     */
    private fun buildAnimePathIntent(context: Context, httpUri: Uri): Intent? {
        val fragment = httpUri.fragment
        val path = httpUri.pathSegments
        var intent: Intent? = null
        val seasonPath = path[1]
        if ("category" == seasonPath) {
            // The last segment is used, not path[2], so "/anime/category" alone yields "category"
            // and fails the digit check.
            val categoryOldTagId = path[path.size - 1]
            if (categoryOldTagId != null && TextUtils.isDigitsOnly(categoryOldTagId)) {
                val extras = Bundle()
                extras.putString("category_old_tag_id", categoryOldTagId)
                intent = BangumiSingleFragmentActivity.createIntent(
                        context,
                        CategoryOldFragment::class.java,
                        extras)
            }
        } else if (TextUtils.isDigitsOnly(seasonPath)) {
            var epId: String? = null
            // The play form takes the whole fragment as the episode id, and the fragment must be
            // all digits.
            if (path.size >= 3
                    && "play" == path[2]
                    && fragment != null
                    && TextUtils.isDigitsOnly(fragment)) {
                intent = BangumiRouter.buildDetailIntentWithoutSeason(
                        context,
                        fragment,
                        getIntentFrom(httpUri),
                        getCommentState(httpUri),
                        getFromSpmid(httpUri),
                        getProgress(httpUri),
                        getFromAv(httpUri))
            } else {
                // fragment ?: "" keeps the matcher from receiving null. A fragment without
                // "!epid=" leaves epId null and falls back to the season in path[1].
                val matcher = bangumiEpFragmentPattern
                        .matcher(fragment ?: "")
                if (!TextUtils.isEmpty(fragment) && matcher.find()) {
                    epId = matcher.group(1)
                }
                intent = if (!TextUtils.isEmpty(epId)) {
                    BangumiRouter.buildDetailIntentWithoutSeason(
                            context,
                            epId,
                            getIntentFrom(httpUri),
                            getCommentState(httpUri),
                            getFromSpmid(httpUri),
                            getProgress(httpUri),
                            getFromAv(httpUri))
                } else {
                    BangumiRouter.buildDetailIntent(
                            context,
                            seasonPath,
                            getIntentFrom(httpUri),
                            getCommentState(httpUri),
                            getFromSpmid(httpUri),
                            getProgress(httpUri),
                            getFromAv(httpUri))
                }
            }
        }
        return intent
    }

    /**
     * Each review pattern is tried in turn, and later ones are skipped once intent is set. That
     * gives the priority long review, then review detail, then opening page, then rules page.
     */
    private fun buildReviewPathIntent(context: Context, httpUri: Uri): Intent? {
        var matcher: Matcher
        var intent: Intent? = null

        if (httpUri.path != null) {
            // Group 1 is the media id and group 2 the review season; both must be all digits
            // before toInt() is called.
            matcher = ReviewUrlPatterns.longReviewMediaPattern
                    .matcher(httpUri.path)
            if (matcher.find()) {
                val mediaId = matcher.group(1)
                val reviewSeasonId = matcher.group(2)
                if (TextUtils.isDigitsOnly(mediaId)
                        && TextUtils.isDigitsOnly(reviewSeasonId)) {
                    intent = ReviewWebViewActivity.createIntent(context, mediaId.toInt(), reviewSeasonId.toInt(), 1)
                }
            }

            matcher = ReviewUrlPatterns.reviewMediaPattern
                    .matcher(httpUri.path)
            if (intent == null && matcher.find()) {
                val reviewSeasonId = matcher.group(1)
                if (TextUtils.isDigitsOnly(reviewSeasonId)) {
                    intent = ReviewDetailActivity.createIntent(context, reviewSeasonId.toInt())
                }
            }

            matcher = ReviewUrlPatterns.openingPattern
                    .matcher(httpUri.path)
            if (intent == null && matcher.find()) {
                intent = ReviewWebViewActivity.createIntent(context, 2)
            }

            matcher = ReviewUrlPatterns.rulesPattern
                    .matcher(httpUri.path)
            if (intent == null && matcher.find()) {
                intent = ReviewWebViewActivity.createIntent(context, 3)
            }

            // Only a matched intent gets the extra; an H5 origin marks it with FROM = 12.
            if (isFromH5Url(httpUri) && intent != null) {
                intent.putExtra("FROM", 12)
            }
        }
        return intent
    }

    /**
     * Returns null for a null intent. Otherwise it copies a non-empty intentFrom query value,
     * parsed by ParseUtils.stringToInt, into the "intentFrom" extra and replaces any earlier
     * value.
     */
    private fun attachFromExtra(intent: Intent?, httpUri: Uri): Intent? {
        var intent: Intent? = intent
        if (intent == null) {
            return null
        }

        val optIntentFrom = httpUri.getQueryParameter("intentFrom")
        if (!TextUtils.isEmpty(optIntentFrom)) {
            intent.putExtra("intentFrom", ParseUtils.stringToInt(optIntentFrom!!))
        }
        return intent
    }

    fun getIntentFrom(uri: Uri): Int {
        // An H5 origin overrides any intentFrom query value. Otherwise a missing or empty value
        // becomes 0, and any other value is parsed with ParseUtils.stringToInt.
        return if (BangumiHelper.isFromH5(uri)) {
            12
        } else {
            var intentFrom = uri.getQueryParameter("intentFrom")
            if (TextUtils.isEmpty(intentFrom)) {
                intentFrom = 0.toString()
            }
            ParseUtils.stringToInt(intentFrom!!)
        }
    }

    /**
     * Example: "?comment_state=1" gives 1; a missing parameter gives 0.
     */
    fun getCommentState(uri: Uri): Int {
        val commentState = uri.getQueryParameter("comment_state")
        return if (commentState != null) ParseUtils.stringToInt(commentState) else 0
    }

    /**
     * Builds a host-activity intent that names the fragment class by string and keeps the URI as
     * data. "fragment_args" is added only when extras is non-null.
     */
    private fun buildFragmentIntent(
            context: Context,
            uri: Uri,
            className: String,
            extras: Bundle?
    ): Intent {
        val intent = Intent(context, BangumiSingleFragmentActivity::class.java)
        intent.putExtra("fragment_class_name", className)
        if (extras != null) {
            intent.putExtra("fragment_args", extras)
        }
        intent.data = uri
        return intent
    }

    /**
     * Unlike the plain index routes, this intent carries the category kind in the "season_type"
     * extra alongside the URI.
     */
    private fun buildSeasonTypeIntent(context: Context, httpUri: Uri?, seasonType: Int): Intent {
        val intent = Intent()
        intent.setClass(context, BangumiCategoryIndexActivity::class.java)
        intent.putExtra("season_type", seasonType)
        intent.data = httpUri
        return intent
    }

    /**
     * Uses the fragment's fully qualified class name, the form the "fragment_class_name" extra
     * holds.
     */
    private fun buildSeasonListIntent(context: Context, httpUri: Uri): Intent {
        val fragmentClass = SeasonListFragment::class.java
        return buildFragmentIntent(context, httpUri, fragmentClass.name, null)
    }

    /**
     * The title and wid go in as strings under SECTION_TITLE and SECTION_WID; either may be null.
     */
    private fun buildEditorRecommendIntent(
            context: Context,
            httpUri: Uri,
            wid: String?,
            title: String?
    ): Intent {
        val extras = Bundle()
        extras.putString("SECTION_TITLE", title)
        extras.putString("SECTION_WID", wid)
        val fragmentClass = EditorRecommendFragment::class.java
        return buildFragmentIntent(context, httpUri, fragmentClass.name, extras)
    }

    /**
     * Maps the filter to a mode: 1 gives mode 4, 2 gives 1, 3 gives 2, and any other value gives
     * 0. The filter itself is always stored as well.
     */
    private fun buildTimelineIntent(context: Context, httpUri: Uri, filterType: Int): Intent {
        var timelineMode = 0
        val intent = Intent(context, BangumiNewTimelineActivity::class.java)
        when (filterType) {
            1 -> {
                // For filterType 1, the write after the when stores the same value 1 again.
                intent.putExtra("timeline_filter_type", 1)
                timelineMode = 4
            }
            2 -> timelineMode = 1
            3 -> timelineMode = 2
        }
        intent.putExtra("timeline_filter_type", filterType)
        intent.putExtra("timeline_mode", timelineMode)
        intent.data = httpUri
        return intent
    }

    private fun buildReviewIndexIntent(context: Context, httpUri: Uri, from: Int): Intent {
        val intent = Intent(context, ReviewIndexActivity::class.java)
        intent.putExtra("FROM", from)
        intent.data = httpUri
        return intent
    }

    /**
     * The media id is an extra here, not a path argument; "FROM" carries the parsed "from" query
     * value.
     */
    private fun buildReviewDetailIntent(
            context: Context,
            httpUri: Uri,
            mediaId: Int,
            from: Int
    ): Intent {
        val intent = Intent(context, ReviewDetailActivity::class.java)
        intent.putExtra("media_id", mediaId)
        intent.putExtra("FROM", from)
        intent.data = httpUri
        return intent
    }

    fun getFromSpmid(uri: Uri): String {
        // Example: "?from_spmid=" is empty, so takeIf yields null and the H5 or default page key
        // is used instead.
        val fromSpmid = (uri.getQueryParameter("from_spmid") ?: "").takeIf { it.isNotEmpty() }
                ?: if (BangumiHelper.isFromH5(uri)) PageKeys.h5Activity else PageKeys.defaultValue
        // an empty page key falls back to the default one
        return if (fromSpmid == "") PageKeys.defaultValue else fromSpmid
    }

    /**
     * Returns the raw "from_av" string, or null when the parameter is absent.
     */
    fun getFromAv(uri: Uri) = uri.getQueryParameter("from_av")

    /**
     * Example: "progress=90" gives 90, while "progress=abc" or a missing parameter gives 0.
     */
    fun getProgress(uri: Uri) = uri.getQueryParameter("progress")?.toIntOrNull() ?: 0
}
