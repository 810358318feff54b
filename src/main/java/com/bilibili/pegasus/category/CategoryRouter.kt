/*
 * Routes taps on category screens to their targets through the global Router and PegasusRouter.
 * openContent and openVideoCard read a jump or go string and pass control to openVideoByAvid,
 * openSeason, openCategoryPage or a URL open. openCategoryPage maps a subarea id to an Intent from
 * the builder helpers and starts it with startIntentSafely; one id opens its page directly
 * instead. The object holds no fields, so calls need no set order.
 */
package com.bilibili.pegasus.category

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bilibili.lib.router.Router
import com.bilibili.pegasus.category.api.BiliVideoV2
import com.bilibili.pegasus.category.api.CategoryIndex
import com.bilibili.pegasus.router.PegasusRouter

object CategoryRouter {

    @JvmStatic
    fun appendFromParam(rawUri: String, from: String): String? {
        val uri = Uri.parse(rawUri)
        return if (!TextUtils.isEmpty(rawUri) && !TextUtils.isEmpty(from) && isMusicUri(uri)) {
            uri.buildUpon().appendQueryParameter("from", from).build().toString()
        } else {
            rawUri
        }
    }

    private fun isMusicUri(uri: Uri?): Boolean {
        return uri != null && "bilibili" == uri.scheme && "music" == uri.host
    }

    /**
     * An "av" jump opens a URL from buildJumpUrl with the cover and position. Any other jump opens
     * uri directly with fromType 3, and seasonType goes along as text only for "bangumi" in any
     * case, so 2 becomes "2".
     */
    @JvmStatic
    fun openVideoCard(context: Context, videoV2: BiliVideoV2, position: Int, seasonType: Int, fromSpmid: String?) {
        if (!TextUtils.isEmpty(videoV2.jumpTo) && "av" == videoV2.jumpTo) {
            PegasusRouter.openUrl(context, PegasusRouter.buildJumpUrl(videoV2.uri, videoV2.cover, position), spmid = fromSpmid)
        } else {
            val seasonTypeText = if ("bangumi".equals(videoV2.jumpTo, ignoreCase = true)) {
                seasonType.toString()
            } else null
            PegasusRouter.openUrl(context, videoV2.uri, seasonTypeText, fromSpmid, fromType = 3)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun openContent(context: Context, content: CategoryIndex.Content, fromSpmid: String? = null) {
        // Null param or go becomes an empty string, so find and every branch get non-null input.
        val param = content.param ?: ""
        val go = content.go ?: ""
        // The outer catch swallows any routing exception, including NumberFormatException from
        // param.toInt() in the SUBAREA branch, so a bad entry opens nothing and does not crash.
        try {
            // If find returns null, nothing opens.
            CategoryIndex.GoAction.find(go)?.let { action ->
                when (action) {
                    CategoryIndex.GoAction.WEB -> PegasusRouter.openUrl(context, param)
                    CategoryIndex.GoAction.AV -> try {
                        // toLongOrNull turns a non-numeric param into avid 0.
                        openVideoByAvid(context, param.toLongOrNull() ?: 0L, null, content.cover, fromSpmid)
                    } catch (ignore: NumberFormatException) {
                        // ignore
                    }
                    // Here param is the season id; intentFrom 1 and commentState 0 are fixed.
                    CategoryIndex.GoAction.BANGUMI -> openSeason(context, param, 1, 0, fromSpmid)
                    CategoryIndex.GoAction.SUBAREA -> openCategoryPage(context, param.toInt())
                    CategoryIndex.GoAction.UNSUPPORTED -> Unit
                    else -> Unit
                }
            }
        } catch (ignore: Exception) {
            // ignore
        }
    }

    /**
     * The route holds an :avid placeholder, and all four values go in as extras, nulls included.
     */
    @JvmStatic
    @JvmOverloads
    fun openVideoByAvid(context: Context?, avid: Long, jumpFrom: String? = null, cover: String? = null, fromSpmid: String? = null) {
        Router.global().with(context)
                .withExtra("avid", avid)
                .withExtra("jumpFrom", jumpFrom)
                .withExtra("cover", cover)
                .withExtra("from_spmid", fromSpmid)
                .open("bilibili://video/:avid/")
    }

    @JvmStatic
    fun openSeason(context: Context?, seasonId: String?, intentFrom: Int, commentState: Int, fromSpmid: String?) {
        Router.global().with(context)
                .withExtra("season_id", seasonId)
                .withExtra("intentFrom", intentFrom)
                .withExtra("comment_state", commentState)
                .withExtra("from_spmid", fromSpmid)
                .open("bilibili://pgc/season/")
    }

    @JvmStatic
    fun openCategoryPage(context: Context, subareaId: Int) {
        // Any id not listed here opens CategoryPagerActivity with that id.
        val intent: Intent? = when (subareaId) {
            65537 -> buildLiveAreaIntent(context)
            165 -> AdvertiseFragmentActivity.newIntent(context, subareaId)
            65542 -> buildClipIntent(context)
            65543 -> buildMusicIntent(context, "category")
            65544 -> {
                openPictureShow(context)
                // This branch has already navigated and yields null, so the let below starts
                // nothing.
                null // 已直接跳转，无需再启动 intent
            }
            else -> CategoryPagerActivity.newIntent(context, subareaId)
        }
        intent?.let { PegasusRouter.startIntentSafely(context, it) }
    }

    @JvmStatic
    fun buildMusicIntent(context: Context, from: String): Intent {
        val uri = if (!TextUtils.isEmpty(from)) {
            Uri.parse("bilibili://music/home").buildUpon().appendQueryParameter("from", from).build().toString()
        } else {
            "bilibili://music/home"
        }
        // The unchecked cast throws if the action returns anything other than an Intent; the two
        // builders below cast the same way.
        return Router.global().with("uri", uri).call("action://music/resolve-uri") as Intent
    }

    fun openPictureShow(context: Context) {
        Router.global().with(context).open("activity://pictureshow/home/")
    }

    @JvmStatic
    fun buildLiveAreaIntent(context: Context): Intent {
        return Router.global().with(context).call("action://live/live-area/") as Intent
    }

    @JvmStatic
    fun buildClipIntent(context: Context): Intent {
        return Router.global().with(context).call("action://clip/clipvideo") as Intent
    }
}
