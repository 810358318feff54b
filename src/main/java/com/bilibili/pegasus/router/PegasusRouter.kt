/*
 * Turns URLs and screen targets into navigation. It tags links with source query parameters, sorts
 * http/https and bilibili-scheme URIs into content types, and hands most destinations to the
 * global Router. openUrl parses a string and delegates to openUri. openUri appends the source key
 * chosen by getJumpFromType and getFromKey, plus spmid and extra params, then either starts an
 * intent from PegasusUriRouter or passes the rebuilt URI to the uri-resolver action. The Uri
 * extension properties feed getJumpFromType in a fixed priority order. The remaining helpers open
 * specific screens, fetch fragments, stop background playback and prepare intents for contexts
 * that may not be activities.
 */
package com.bilibili.pegasus.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import base.AppResources
import app.player.ThemeUtils
import app.player.ListPlayerManager
import app.player.PegasusUriRouter
import app.player.StatusBarUtils
import app.player.ToastUtils
import base.UriUtils
import com.bilibili.lib.router.Router
import com.bilibili.pegasus.promo.setting.RecommendSettingFragment
import java.util.regex.Pattern
import tv.danmaku.bili.category.CategoryMeta

object PegasusRouter : RouterStub() {
    /**
     * The private patterns are case-insensitive and run with find(), so they may match anywhere in
     * the text, not only at its start; for example "/mobile/bangumi/i/123" matches
     * bangumiIndexPattern through its optional "/mobile" prefix.
     */
    private val videoPattern = Pattern.compile("/video/av(\\d+)(?:.html)*", Pattern.CASE_INSENSITIVE)
    private val seasonPattern = Pattern.compile("/season/.*", Pattern.CASE_INSENSITIVE)
    private val bangumiIndexPattern = Pattern.compile("(?:|/mobile)/bangumi/i/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val articlePattern = Pattern.compile("/read/cv(\\d+)", Pattern.CASE_INSENSITIVE)
    private val bangumiSsPattern = Pattern.compile("/bangumi/play/ss(\\d+)", Pattern.CASE_INSENSITIVE)
    private val bangumiEpPattern = Pattern.compile("/bangumi/play/ep(\\d+)", Pattern.CASE_INSENSITIVE)
    /**
     * These three public patterns, unlike the private ones above, are case-sensitive.
     */
    val feedPattern = Pattern.compile("/pegasus/channel/feed/(\\d+)")
    val opPattern = Pattern.compile("/pegasus/channel/op/(\\d+)")
    val topicDetailPattern = Pattern.compile("/following/topic_detail")

    @JvmStatic
    fun buildJumpUrl(url: String?, cover: String?, jumpFrom: Int): String? {
        // The numeric source becomes its decimal text, so 5 is appended as "5".
        return buildJumpUrl(url, cover, jumpFrom.toString())
    }

    @JvmStatic
    fun buildJumpUrl(url: String?, cover: String?, jumpFrom: String?): String? {
        return if (url.isNullOrEmpty()) null else UriUtils.parseUri(url).buildUpon().apply {
            if (!cover.isNullOrEmpty()) {
                appendQueryParameter("cover", cover)
            }
            if (jumpFrom != null) {
                appendQueryParameter("jumpFrom", jumpFrom)
                appendQueryParameter("intentFrom", jumpFrom)
            }
        }.build().toString()
    }

    @JvmStatic
    @JvmOverloads
    fun openUrl(
            context: Context?,
            url: String?,
            from: String? = null,
            spmid: String? = null,
            params: Map<String, String>? = null,
            fromType: Int = 0,
            biliOnly: Boolean = true,
            module: String? = ""
    ) {
        // A null url becomes a null uri, which openUri ignores.
        openUri(context, if (url != null) UriUtils.parseUri(url) else null, from, spmid, params, fromType, biliOnly, module)
    }

    @JvmStatic
    @JvmOverloads
    fun openUri(
            context: Context?,
            uri: Uri?,
            from: String? = null,
            spmid: String? = null,
            params: Map<String, String>? = null,
            fromType: Int = 0,
            biliOnly: Boolean = true,
            module: String? = ""
    ) {
        if (context == null || uri == null) {
            return
        }
        val uriString = uri.toString()
        // A URI whose text is empty or only whitespace opens nothing.
        if (uriString.isBlank()) {
            return
        }

        val newUri = uri.buildUpon().apply {
            if (!from.isNullOrEmpty()) {
                val type = if (fromType > 0) fromType else uri.getJumpFromType()
                appendQueryParameter(type.getFromKey(), from)
            }
            if (!spmid.isNullOrEmpty()) {
                appendQueryParameter("from_spmid", spmid)
            }
            params?.forEach {
                appendQueryParameter(it.key, it.value)
            }
        }.build()

        // This shortcut routes the original uri, so the from, spmid and params appended to newUri
        // are not part of the intent started here; when routing yields no intent, control falls
        // through to the resolver.
        if (UriUtils.isNotMainApp() && PegasusUriRouter.isBiliUri(uri)) {
            val intent = PegasusUriRouter.routeUriPath(context, uri)
            if (intent != null) {
                context.startActivity(intent)
                return
            }
        }

        // For the "bangumi" and "live" modules, the list player is released before the destination
        // opens.
        if (!module.isNullOrEmpty()) {
            when (module) {
                "bangumi", "live" -> ListPlayerManager.getInstance().release()
            }
        }

        // The resolver receives the rebuilt URI as text and the biliOnly flag as 1 or 0.
        val bundle = Bundle()
        bundle.putString("uri", newUri.toString())
        bundle.putInt("bili_only", if (biliOnly) 1 else 0)
        Router.global().withContext(context)
                .withExtras(bundle)
                .open("action://main/uri-resolver/")
    }

    // Query parameter name that carries the "from" value for each jump type
    fun Int.getFromKey(): String {
        // Types 4, 7, 8 and 9 share the key "from", while 1 (video), 0 and any unknown value fall
        // back to "jumpFrom".
        return when (this) {
            4 -> "from"
            2 -> "extra_jump_from"
            7 -> "from"
            6 -> "sourceFrom"
            3 -> "intentFrom"
            8 -> "from"
            9 -> "from"
            else -> "jumpFrom"
        }
    }

    @JvmStatic
    fun Uri.getJumpFromType(): Int {
        // The first match wins. Music is tested before category, and category and following test
        // only the host, so any scheme with host "category" yields 7 once the earlier checks fail.
        return when {
            isVideoUri -> 1
            isLiveUri -> 2
            isBangumiUri -> 3
            isArticleUri -> 4
            isGameCenterUri -> 6
            isMusicUri -> 8
            isCategoryUri -> 7
            isFollowingUri -> 9
            else -> 0
        }
    }

    @JvmStatic
    val Uri.isBangumiUri: Boolean
        get() = when (this.scheme) {
            "http", "https" -> when (this.host) {
                "www.bilibili.com" -> bangumiIndexPattern.matcher(this.path).find()
                        || bangumiSsPattern.matcher(this.path).find()
                        || bangumiEpPattern.matcher(this.path).find()
                "bangumi.bilibili.com" -> true
                else -> false
            }
            "bilibili" -> this.host == "bangumi" || this.host == "pgc" && seasonPattern.matcher(this.path).find()
            else -> false
        }

    /**
     * Web URIs are judged by path alone, whatever the host.
     */
    @JvmStatic
    val Uri.isVideoUri: Boolean
        get() = when (this.scheme) {
            "http", "https" -> videoPattern.matcher(this.path).find()
            "bilibili" -> this.host == "video"
            else -> false
        }

    @JvmStatic
    val Uri.isGameCenterUri: Boolean
        get() {
            // Any web host ending in "biligame.com" counts, including its subdomains.
            return when (this.scheme) {
                "http", "https" -> this.host.endsWith("biligame.com")
                "bilibili" -> this.host == "game_center"
                else -> false
            }
        }

    @JvmStatic
    val Uri.isLiveUri: Boolean
        get() {
            return when (this.scheme) {
                "http", "https" -> this.host == "live.bilibili.com"
                "bilibili" -> this.host == "live"
                else -> false
            }
        }

    @JvmStatic
    val Uri.isMusicUri: Boolean
        get() {
            return "bilibili" == this.scheme && "music" == this.host
        }

    @JvmStatic
    val Uri.isArticleUri: Boolean
        get() {
            // The cv pattern runs on the whole URI string, so a "/read/cv<digits>" found outside
            // the path also matches.
            return when (this.scheme) {
                "http", "https" -> this.host == "www.bilibili.com" && articlePattern.matcher(this.toString()).find()
                "bilibili" -> this.host == "article"
                else -> false
            }
        }

    @JvmStatic
    val Uri.isCategoryUri: Boolean
        get() {
            // Only the host is compared, ignoring case and scheme.
            return "category".equals(this.host, true)
        }

    @JvmStatic
    val Uri.isFollowingUri: Boolean
        get() {
            return "following".equals(this.host, true)
        }

    @JvmStatic
    @JvmOverloads
    fun openLiveRoom(context: Context?, roomId: String?, jumpFrom: Int = 0) {
        try {
            // The room id is parsed to an Int before the route opens.
            Router.global().withContext(context)
                    .withExtra("extra_room_id", Integer.parseInt(roomId))
                    .withExtra("extra_jump_from", jumpFrom)
                    .open("activity://live/live-room")
        } catch (ignore: NumberFormatException) {
            // a missing or non-numeric room id opens nothing
        }
    }

    @JvmStatic
    fun openLogin(context: Context?) {
        Router.global().withContext(context).open("activity://main/login/")
    }

    @JvmStatic
    fun openDownloadList(context: Context?) {
        Router.global().withContext(context).open("activity://main/download-list")
    }

    @JvmStatic
    fun openSearch(context: Context?) {
        // Pinning the package to the caller's own app keeps the search intent from resolving to
        // other apps; with a null context nothing starts.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://search"))
        context?.run {
            intent.setPackage(context.packageName)
        }
        context?.startActivity(intent)
    }

    @JvmStatic
    fun openRank(context: Context?, orderType: Int, tid: Int) {
        val uri = Uri.Builder().scheme("bilibili").authority("rank")
                .appendQueryParameter("order_type", orderType.toString())
                .appendQueryParameter("tid", tid.toString())
                .build()
        openUri(context, uri)
    }

    @JvmStatic
    fun openWeb(fragment: Fragment?, requestCode: Int, url: String?) {
        // Opening also requires the fragment to have an activity, since the web page is started
        // for a result on its behalf.
        if (fragment == null || url.isNullOrEmpty() || fragment.activity == null) {
            return
        }
        Router.global().withFragment(fragment)
                .withUri(Uri.parse(url))
                .withRequestCode(requestCode)
                .open("activity://main/web/")
    }

    @JvmOverloads
    @JvmStatic
    fun openTag(context: Context?, tagId: Long, name: String?, spmid: String? = null) {
        // The tag id, display name and optional spmid travel as extras alongside the route.
        Router.global().withContext(context)
                .withExtra("tagId", tagId)
                .withExtra("name", name)
                .withExtra("from_spmid", spmid)
                .open("bilibili://tag/:tagId/")
    }

    @JvmStatic
    fun openRecommendSetting(context: Context?) {
        Router.global().withContext(context)
                .withExtra("extra:key:fragment", RecommendSettingFragment::class.java.name)
                .withExtra("extra:key:title", context?.getString(AppResources.string.pegasus_pref_recommend))
                .open("activity://main/preference")
    }

    @JvmStatic
    fun getBangumiHomeFragment(): Fragment {
        return Router.global().call<Fragment>("action://pgc/bangumi-home")
    }

    @JvmStatic
    fun getDomesticHomeFragment(): Fragment {
        return Router.global().call<Fragment>("action://pgc/domestic-home")
    }

    @JvmStatic
    fun getMovieHomeFragment(categoryMeta: CategoryMeta): Fragment {
        // The movie home receives the category metadata as an extra; the two fragments above take
        // none.
        return Router.global().withExtra("category_meta", categoryMeta).call<Fragment>("action://pgc/movie-home")
    }

    @JvmStatic
    fun stopFloatLive() {
        // Background live and music playback are stopped through fire-and-forget router actions.
        Router.global().execute<Any?>("action://live/float-live/stop")
    }

    @JvmStatic
    fun stopMusic() {
        Router.global().execute<Any?>("action://music/playstop")
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        // A null context yields a height of 0.
        return context?.run {
            StatusBarUtils.getStatusBarHeight(context)
        } ?: 0
    }

    @JvmStatic
    fun openUperArchive(context: Context?, vararg tags: String) {
        if (context == null) {
            return
        }
        val builder = Uri.parse("bilibili://uper/user_center/archive_entrance/").buildUpon()
        // The tags are joined with commas and sent under both "tags" and "topics"; ("a", "b")
        // gives "a,b", and no tags gives an empty value.
        val tagsString = tags.joinToString(",") { it }
        builder.appendQueryParameter("tags", tagsString)
        builder.appendQueryParameter("topics", tagsString)

        openUri(context, builder.build())
    }

    @JvmStatic
    fun prepareIntent(context: Context, intent: Intent): Intent {
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK and CLEAR_TOP are added only when the context is not an Activity and
        // findActivity finds none.
        if (ThemeUtils.findActivity(context) == null && context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    @JvmStatic
    fun startIntentSafely(context: Context, intent: Intent) {
        val i = prepareIntent(context, intent)
        // Any exception from startActivity, such as an intent with no matching activity, becomes a
        // short toast naming the intent instead of a crash.
        try {
            context.startActivity(i)
        } catch (ex: Exception) {
            ToastUtils.showShort(context, "Invalid intent: $intent")
        }
    }
}
