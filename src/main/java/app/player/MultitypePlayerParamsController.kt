/*
 * Builds and launches the player for a multitype media item. setContext and setExtras take in the
 * context and the extras bundle, keep the media and the selected page, and decide whether a reload
 * is needed. start then builds PlayerParams through createParams, which copies launch extras into
 * the params bundle and calls fillPlayerParams to write media details and one resolve entry per
 * page. Depending on the extras and the reload flag, start only stores the params, attaches a
 * fresh player fragment, or plays the page before the current one; it then clears the flag. Call
 * setExtras before start, because createParams and fillPlayerParams read the fields it sets.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import android.text.TextUtils

import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.domain.playpage.bean.PageExtra as Page
import com.bilibili.multitypeplayer.utils.AudioFlags

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder
import tv.danmaku.biliplayer.basic.context.BaseDanmakuPageParams
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams
import tv.danmaku.biliplayer.features.danmaku.filter.DanmakuKeywordsFilter

class MultitypePlayerParamsController : PlayerHostActivityBase {
    private var media: MultitypeMedia? = null
    private var page: Page? = null
    /**
     * Set by setContext and setExtras, read by start and cleared there. When true, start attaches
     * a fresh fragment instead of seeking.
     */
    private var needsReload: Boolean = false

    constructor() : super()

    override fun setContext(context: Context): PlayerLaunchBuilder {
        // Only a context different from the stored one marks a reload. A later setExtras
        // recomputes the flag and replaces this value.
        if (context != this.context) {
            this.needsReload = true
        }
        var builder = super.setContext(context)
        return builder
    }

    override fun setExtras(data: Bundle): PlayerLaunchBuilder {
        super.setExtras(data)
        val newMedia = data.getParcelable<MultitypeMedia>("video")
        val newPage = data.getParcelable<Page>("page")
        // When both items are present only the ids decide, so the same id arriving in a new parcel
        // does not force a reload. Otherwise equality decides: null to an item, or an item to
        // null, sets the flag, and null to null clears it.
        if (this.media != null && newMedia != null) {
            this.needsReload = this.media!!.id != newMedia.id
        } else {
            this.needsReload = this.media != newMedia
        }

        this.media = newMedia
        this.page = newPage
        // Items with more than 300 pages are removed from the caller's bundle after being kept in
        // the fields. For example, 301 pages clears both keys, while 300 keeps them.
        if (newMedia != null && !newMedia.pages.isEmpty() && newMedia.pages.size > 300) {
            data.putParcelable("video", null)
            data.putParcelable("page", null)
        }

        return this
    }

    override fun start(): PlayerLaunchBuilder {
        val params = this.createParams()
        // A non-empty web URL outside local-only mode only stores the params; no fragment is
        // attached and no seek happens.
        if (!this.extras.getBoolean("key_local_only", false) && !TextUtils.isEmpty(params.videoParams.resolveParams.mWeb)) {
            this.params = params
        } else {
            // A pending reload or a missing fragment attaches a fragment with the new params.
            // Otherwise the existing fragment switches page through seekToPreviousPage, and the
            // params just built are not stored.
            if (this.needsReload || this.playerFragment == null) {
                this.params = params
                this.attachFragment()
            } else {
                this.seekToPreviousPage()
            }
        }

        // Cleared on every path, so the next start seeks unless setContext or setExtras flags a
        // change first.
        this.needsReload = false
        return this
    }

    protected override fun createParams(): PlayerParams {
        // Starts from PlayerParamsHelper3 defaults for the context. Int extras that are missing
        // are copied below as 0.
        val params = PlayerParamsHelper3.createPlayerParams(this.context)
        val bundle = ParamsBundle.fromParams(params)
        val keywordsBlockEnabled = bundle.getValue<Boolean>("bundle_key_player_params_controller_enable_keywords_block", true)
        // The keywords filter is installed unless the bundle already holds false for this key; the
        // default is true.
        if (keywordsBlockEnabled) params.danmakuParams.setFilter(DanmakuKeywordsFilter())

        bundle.putSerializable("bundle_key_player_params_ext_video_width", this.extras.getInt("bundle_key_player_params_ext_video_width"))
        bundle.putSerializable("bundle_key_player_params_ext_video_height", this.extras.getInt("bundle_key_player_params_ext_video_height"))
        bundle.putSerializable("bundle_key_player_params_ext_video_rotate", this.extras.getInt("bundle_key_player_params_ext_video_rotate"))
        bundle.putSerializable("pref_key_player_enable_vertical_player", false)
        params.videoParams.interactMode = 0
        bundle.putSerializable("bundle_key_player_options_local_only", this.extras.getBoolean("key_local_only", false))
        bundle.putSerializable("multitypeplaylist_index", this.extras.getInt("multitypeplaylist_index"))
        bundle.putSerializable("multitypeplaylist_size", this.extras.getInt("multitypeplaylist_size"))
        // Runs before the array fallback below, so that fallback applies only when no resolve
        // array is set by then.
        this.fillPlayerParams(params)
        val jumpFrom = this.extras.getString("bundle_key_player_params_jump_from", "")
        // Missing or invalid jump-from text becomes 6; see parseJumpFrom.
        val jumpFromId = this.parseJumpFrom(jumpFrom)
        bundle.putSerializable("bundle_key_directly_seek", this.extras.getBoolean("bundle_key_directly_seek", false))
        bundle.putSerializable("bundle_key_player_params_jump_from", jumpFromId)
        val jumpFromSpmid = this.extras.getString("bundle_key_player_params_jump_from_spmid")
        val jumpSpmid = this.extras.getString("bundle_key_player_params_jump_spmid")
        bundle.putSerializable("bundle_key_player_params_jump_from_spmid", jumpFromSpmid)
        bundle.putSerializable("bundle_key_player_params_jump_spmid", jumpSpmid)
        val startPos = this.extras.getInt("bundle_key_start_pos", 0)
        // Only a positive start position overrides the resolve start time; 0 or a negative value
        // keeps the default.
        if (startPos > 0) {
            params.videoParams.resolveParams.mStartTimeMS = startPos.toLong()
        }

        // Ensures at least a one-element resolve array that holds the main resolve params.
        if (params.videoParams.resolveParamsArray == null) {
            params.videoParams.mResolveParamsArray = params.videoParams.resizeResolveParams(1)
            params.videoParams.resolveParamsArray[0] = params.videoParams.resolveParams
        }

        val speed = this.extras.getFloat("last_speed", 0.0F)
        // A speed of 0 or below, including a missing extra, is not stored.
        if (speed > 0.0F) {
            bundle.putSerializable("bundle_key_player_params_last_speed", speed)
        }

        return params
    }

    /**
     * Writes media and page details only when both media and page are set; otherwise params stay
     * as they are. Overrides must call this version.
     */
    @CallSuper
    protected fun fillPlayerParams(params: PlayerParams) {
        val tempMedia = this.media
        val tempPage = this.page
        if (tempMedia != null && tempPage != null) {
            val bundle = ParamsBundle.fromParams(params)
            bundle.putSerializable("bundle_key_player_params_cover", tempMedia.cover)
            val upper = tempMedia.upper
            bundle.putSerializable("bundle_key_player_params_author", upper?.name)
            bundle.putSerializable("bundle_key_player_params_author_name", upper?.face)
            val statistics = tempMedia.socializeInfo
            // Falls back to "0" when the social info or its play count is absent. The author mid
            // falls back to 0L in the same way.
            bundle.putSerializable("bundle_key_player_params_play_count", statistics?.play?.toString() ?: "0")
            bundle.putSerializable("bundle_key_player_params_author_mid", if (upper == null) 0L else upper.mid)
            bundle.putSerializable("bundle_key_player_params_can_charge", false)
            bundle.putSerializable("bundle_key_player_params_title", tempMedia.title)
            bundle.putSerializable("bundle_key_player_params_favorite_recommend", tempMedia.isLike())
            bundle.putSerializable("bundle_key_player_params_disliked", tempMedia.isDislike())
            bundle.putSerializable("bundle_key_player_params_auto_next", false)
            bundle.putSerializable("bundle_key_player_params_count_down", 6)
            bundle.putSerializable("bundle_key_player_params_controller_avoid_danmaku_on_sub_trigger", false)
            bundle.putSerializable("multitypeplayer_free", AudioFlags.isAudioNotDisabled(tempMedia.attr, tempMedia.type))
            bundle.putSerializable("multitypemedia_link", tempMedia.link)
            bundle.putSerializable("multitypeplayer_need_loagin", AudioFlags.hasHiddenFlag(tempMedia.attr))
            // True for every page source other than vupload.
            bundle.putSerializable("multitypethird_part_source", tempPage.from != "vupload")
            val id = tempMedia.id
            // Points the main resolve params at the selected page: media id as avid, plus the
            // page's number, source, cid and title.
            val resolve = params.videoParams.resolveParams
            resolve.mAvid = id
            resolve.mPage = tempPage.page
            resolve.mFrom = tempPage.from
            val extra = resolve.mExtraParams
            extra.set("original_from", tempPage.from)
            resolve.mCid = tempPage.id
            resolve.mPageTitle = tempPage.title
            resolve.mFnVal = NetworkFlags.getDefaultFlags()
            resolve.mFnVal = NetworkFlags.getNetworkFlags()
            resolve.mLocalSession = params.videoParams.resolveParams.mLocalSession
            resolve.mFromAutoPlay = this.extras.getInt("form_auto_play", 0)
            // If the title stored from the media is empty, the page title replaces it.
            val title = bundle.getValue<String>("bundle_key_player_params_title", "")
            if (TextUtils.isEmpty(title)) {
                bundle.putSerializable("bundle_key_player_params_title", tempPage.title)
            }

            // Per-quality file sizes of the selected page, built by collectMetas.
            extra.set("key_page_size", collectMetas(tempPage))
            val pages = tempMedia.pages
            if (!pages.isEmpty()) {
                val pageCount = pages.size
                // A larger existing page array is kept. A null or shorter one is replaced by an
                // all-null array of pageCount.
                if (params.pageParamsArray == null || params.pageParamsArray.size < pageCount) {
                    params.pageParamsArray = arrayOfNulls<BaseDanmakuPageParams>(pageCount)
                }

                val resolveArray = params.videoParams.resizeResolveParams(pageCount)
                // Builds one fresh ResolveResourceParams per page, in the media's page order. Each
                // entry copies avid, expected quality and local session from the main params.
                // original_from is always the selected page's source, not the item's own.
                for (index in 0..<pageCount) {
                    val pageItem = pages[index]
                    val params2 = ResolveResourceParams()
                    params2.mAvid = id
                    params2.mPage = pageItem.page
                    params2.mFrom = pageItem.from
                    val extra2 = params2.mExtraParams
                    extra2.set("original_from", tempPage.from)
                    params2.mCid = pageItem.id
                    params2.mPageTitle = pageItem.title
                    params2.mExpectedQuality = params.videoParams.resolveParams.mExpectedQuality
                    params2.mExtraParams.set("key_page_size", collectMetas(pageItem))
                    // The https setting is read from the context once per page.
                    params2.mEnablePlayUrlHttps = PlayerSettings.PlaybackSettings.isHttpsSafe(this.context)
                    params2.mLocalSession = params.videoParams.resolveParams.mLocalSession
                    resolveArray[index] = params2
                }
            }
        }
    }

    override fun createAdapter(activity: Activity?): PlayerDelegateHolder.Delegate {
        return MultitypeDemandPlayerAdapter(activity)
    }

    /**
     * Plays by the selected page number minus one; for example, page 3 gives playFrom(2).
     */
    private fun seekToPreviousPage() {
        val currentPage = this.page
        this.playFrom(currentPage!!.page - 1)
    }

    /**
     * Empty, non-digit or non-positive text gives 6: "" gives 6, "-5" gives 6, "0" gives 6, and
     * "12" gives 12. A digit string beyond Int range makes toInt throw NumberFormatException.
     */
    fun parseJumpFrom(jumpFrom: String): Int {
        return if (TextUtils.isEmpty(jumpFrom) || !TextUtils.isDigitsOnly(jumpFrom) || jumpFrom.toInt() <= 0) 6 else jumpFrom.toInt()
    }

    /**
     * After this, fillPlayerParams writes nothing until setExtras supplies both media and page
     * again. The next setExtras that carries an item also flags a reload.
     */
    fun reset() {
        this.media = null
        this.page = null
    }

    companion object {
        private val featureIds = intArrayOf(33, 32, 153, 85, 145, 146, 147, 83, 15, 34, 86)

        /**
         * Maps each meta's quality to its size. A null page or empty metas give an empty map, and
         * a repeated quality keeps the last size; for example, (64, 1000) and (80, 2000) give
         * {64=1000, 80=2000}.
         */
        private fun collectMetas(page: Page?): HashMap<Int, Long> {
            val map: HashMap<Int, Long> = HashMap<Int, Long>()
            if (page?.metas != null && !page.metas.isEmpty()) {
                val metas = page.metas
                val iterator = metas.iterator()

                while (iterator.hasNext()) {
                    val meta = iterator.next()
                    map[meta.quality] = meta.size
                }
            }

            return map
        }
    }
}
