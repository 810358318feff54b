/*
 * Feeds the related-videos list on the video detail page. It turns a server list of
 * BiliVideoDetail items into typed cards, creates the holder for each card type, and handles
 * clicks and exposure reporting. updateDetails filters the input by go-to type, inserts a shared
 * auto-play header object and stores the result. getItemViewType then maps each item to a numeric
 * card type, and createViewHolder builds the matching holder; ad types are delegated to an
 * EventSection fetched from the router and wrapped in AdProxyHolder. Holders map their adapter
 * position back into the section through toLocalPosition or toDetailIndex before calling the
 * callbacks, and the headerShown flag and the detailMap of bound ads are state shared between
 * section and holders.
 */
package tv.danmaku.bili.ui.video.section

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import app.player.EventSection
import app.player.ErrorReporter2
import app.player.GameCardHolder
import app.player.GameGiftHolder
import app.player.NeuronsEventReporter
import app.player.RenderableSection
import app.player.Reporter2
import app.player.Section2
import app.player.RecyclerAdapterBase.ViewHolderBase
import app.player.SelectionListener
import app.player.ThemeUtils
import app.player.VideoActionListener

import com.alibaba.fastjson.JSON
import com.bilibili.app.comm.list.common.widget.ListMenus
import com.bilibili.app.preferences.PreferenceHelper
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.router.Router
import com.bilibili.lib.ui.menu.NormalMenuItem
import com.bilibili.magicasakura.widgets.TintTextView

import kotlin.jvm.JvmStatic

import tv.danmaku.bili.R
import tv.danmaku.bili.router.AdRouter
import tv.danmaku.bili.ui.BiliRouter
import tv.danmaku.bili.ui.theme.ThemeManager
import tv.danmaku.bili.ui.video.PreferenceObservers
import tv.danmaku.bili.ui.video.VideoDetailsActivity
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.VideoUrlUtils
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.performance.PlayerTracerProvider
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel
import tv.danmaku.bili.ui.video.watchlater.WatchLaterHelper
import tv.danmaku.bili.utils.CountFormatter
import tv.danmaku.biliplayer.viewmodel.EventBusModel
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel

/**
 * Video Detail related section
 */
class RelatedVideoSection private constructor(
    private val actionCallback: ActionCallback,
    private val operationCallback: VideoActionListener,
    private val adDisLikeCallback: SelectionListener
) : RenderableSection() {
    /**
     * Items currently shown, in display order, including the shared header object when it was
     * inserted. It is null until updateDetails receives a non-empty list, and null again after
     * clear. getItem2 dereferences it with !!, so asking for an item while it is null throws.
     */
    var details: MutableList<BiliVideoDetail>? = null
        private set
    /**
     * Makes toDetailIndex subtract one from every local position. updateDetails sets it from
     * whether it inserted the header.
     */
    private var headerShown: Boolean = false
    /**
     * Id of the video whose page holds this list. It is used in exposure reports and handed to
     * holders when they are created, so a holder keeps the value it was built with even after
     * updateDetails changes it.
     */
    private var belongingAvId: Long = 0

    /**
     * Ad section looked up from the router the first time an ad view type is created, then reused
     * for later ad holders. While the router returns nothing it stays null, no ad holder is made,
     * and the lookup is tried again on the next ad view type.
     */
    private var adRelateSection: EventSection? = null

    // Bound ad details keyed by adapter position, used to resolve dislike events.
    private val detailMap: MutableMap<Int, BiliVideoDetail?> = hashMapOf()

    /**
     * True only when the first item is the shared header object itself, compared by identity. When
     * the first stored item is an ad card, the header sits at index one, and this returns false
     * even though headerShown is true.
     */
    fun hasHeader(): Boolean =
        details?.getOrNull(0)?.takeIf { it === headerDetail } != null

    /**
     * Rebuilds the items from [list], inserting the auto-play header when allowed and
     * reporting the exposure of each accepted card.
     */
    fun updateDetails(
        mainVideoDetail: BiliVideoDetail,
        list: List<BiliVideoDetail>?,
        belongingAvId: Long
    ) {
        // A null or empty list returns before anything is assigned, so the previous details,
        // belongingAvId and headerShown stay as they were.
        if (list.isNullOrEmpty()) return

        this.belongingAvId = belongingAvId
        // A new list is built and assigned; the old list is not changed in place.
        this.details = ArrayList<BiliVideoDetail>().also { newList ->
            val showHeader = mainVideoDetail.mCanShowRelatedVideoAutoNext == 1
                    && !mainVideoDetail.isInteraction
                    && mainVideoDetail.mConfig?.mRelatesTitle?.isNotEmpty() == true
            if (showHeader) {
                // The header object is shared by every section through the companion, so its
                // config is overwritten with the current video's config each time the header is
                // allowed.
                headerDetail.mConfig = mainVideoDetail.mConfig
            }
            // Keeps the header to at most one insertion per rebuild.
            var headerAdded = false
            // index is the position in the server list, counting items skipped below, so reported
            // positions can have gaps. For input [unknown, game], the game card is reported at
            // position 2 though it is the first card stored.
            list.forEachIndexed { index, detail ->
                if (detail.mGoTo?.isNotEmpty() != true) {
                    return@forEachIndexed
                }
                // Items whose go-to value is not in goToTypes are dropped.
                if (!isKnownGoTo(detail)) return@forEachIndexed

                // 展示广告卡片
                if ("cm" == detail.mGoTo) {
                    // An ad is kept only when the ad router classifies it as one of the card types
                    // 101 to 104. If the header is allowed and not yet added, it goes right after
                    // the first kept ad, so the list reads ad, header, cards.
                    if (isAdCard(detail)) {
                        newList.add(detail)
                        if (showHeader && !headerAdded) {
                            newList.add(headerDetail)
                            headerAdded = true
                        }
                    }
                } else {
                    // For every other known type, the header is placed before the first such card.
                    if (showHeader && !headerAdded) {
                        newList.add(headerDetail)
                        headerAdded = true
                    }
                    newList.add(detail)
                }
                // Exposure is reported here only for operation videos, game cards and special
                // cards; plain related videos and ads send nothing at this point.
                if ("av" == detail.mGoTo && "operation" == detail.mFrom
                    || "game" == detail.mGoTo
                    || "special" == detail.mGoTo
                ) {
                    VideoReporter.reportRelatedExposure(
                        detail.mParam,
                        index + 1,
                        detail.mGoTo,
                        detail.mFrom,
                        belongingAvId
                    )
                    NeuronsEventReporter.reportRelatedVideoExposure(detail.mParam, index + 1, detail.mGoTo, detail.mFrom, belongingAvId, detail.mAvid)
                }
                // Bangumi cards send both a section exposure and an item exposure with the
                // one-based index.
                if ("bangumi" == detail.mGoTo) {
                    VideoReporter.reportBangumiExposure(detail.mParam, detail.mGoTo, belongingAvId)
                    VideoReporter.reportBangumiItemExposure(
                        detail.mParam,
                        index + 1,
                        detail.mGoTo,
                        belongingAvId
                    )
                    NeuronsEventReporter.reportRelatedVideoExposure(detail.mParam, index + 1, detail.mGoTo, detail.mFrom, belongingAvId, detail.mAvid)
                }
            }
            // With showHeader true but no card stored, the header is never added and this stays
            // false.
            headerShown = headerAdded
        }
    }

    /**
     * Exact string match against goToTypes.
     */
    private fun isKnownGoTo(detail: BiliVideoDetail): Boolean =
        goToTypes.find { it == detail.mGoTo } != null

    /**
     * The ad router is asked on every call, so each cm item costs one router call here and another
     * in getCardType.
     */
    private fun isAdCard(detail: BiliVideoDetail): Boolean =
        queryAdCardType(detail).let { type ->
            type == 101 || type == 102 || type == 103 || type == 104
        }

    /**
     * The shared header's config is left untouched. With details null, getCount5 returns zero and
     * getItemViewType returns -1.
     */
    fun clear() {
        this.belongingAvId = 0
        this.details = null
    }

    override fun getItem2(position: Int): Any? {
        // Converts the adapter position into one inside this section; positions outside [0, size)
        // give null.
        val local = toLocalPosition(position)

        if (local >= 0 && local < details!!.size) {
            return details!![local % details!!.size]
        }
        return null
    }

    override fun getCount5(): Int =
        details?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val list = details
        // -1 marks "no item". createViewHolder has no branch for it and returns null.
        if (list == null || list.size == 0) {
            return -1
        }

        val detail = getItem2(position) as BiliVideoDetail?
        if (detail === headerDetail) {
            // Set as a side effect of asking for the header's view type. Only updateDetails
            // resets it, not clear(), so toDetailIndex subtracts one until then.
            headerShown = true
            return 51
        }

        // All other items take their type from getCardType, so ads carry the router's value from
        // 101 to 104.
        return getCardType(detail)
    }

    /**
     * Maps each view type to its holder: 50 related video, 51 header, 52 and 53 game, 54 special,
     * 55 operation video, 56 bangumi, 101 to 104 ads. Unknown types, including -1, return null.
     */
    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase? {
        var holder: ViewHolderBase? = null
        when (viewType) {
            50 -> holder = RelatedHolder.factory.create(parent, this, actionCallback, belongingAvId)
            51 -> holder = AutoPlayHolder.factory.create(parent, belongingAvId)
            52 -> holder = GameGiftHolder.factory.create(parent, this, operationCallback)
            53 -> holder = GameCardHolder.factory.create(parent, this, operationCallback)
            54 -> holder = SpecialHolder.factory.create(parent, this, operationCallback)
            55 -> holder = OperationVideoHolder.factory.create(parent, this, operationCallback, belongingAvId)
            56 -> holder = BangumiHolder.factory.create(parent, this, actionCallback)
            101, 102, 103, 104 -> {
                // Looked up once and kept, so every ad holder wraps a view holder from the same ad
                // section.
                if (adRelateSection == null) {
                    adRelateSection = Router.global().get("action://blank/ad/video_detail/relate_section") as EventSection?
                }
                // The ad section creates the real view. AdProxyHolder wraps it so this section can
                // pass BiliVideoDetail items to it and track dislikes.
                holder = adRelateSection?.createViewHolder(parent, viewType)?.let {
                    AdProxyHolder(this, it, adDisLikeCallback).apply { setAdRelateSection(adRelateSection) }
                }
            }
        }
        return holder
    }

    /**
     * Turns an adapter position into an index that skips the header. With the header at local 0,
     * the card at local 3 maps to 2; without a header, the result equals the local position.
     */
    fun toDetailIndex(position: Int): Int {
        val local = toLocalPosition(position)
        return if (headerShown) local - 1 else local
    }

    /**
     * Only scrollStateChanged is handled, with the RecyclerView and the new scroll state as the
     * first two extras. The casts throw if those extras have other types, and the layout manager
     * must be a LinearLayoutManager.
     */
    fun onEvent(event: String, vararg extra: Any?) {
        if ("scrollStateChanged" == event) {
            if (extra.size >= 2) {
                val rv = extra[0] as RecyclerView
                when (extra[1] as Int) {
                    // When scrolling stops, each visible adapter position from first to last is
                    // checked, both ends included.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val lm = rv.layoutManager as LinearLayoutManager
                        val from = lm.findFirstVisibleItemPosition()
                        val to = lm.findLastVisibleItemPosition()
                        // from greater than to skips the loop entirely.
                        if (from <= to) {
                            var i = from
                            // The loop stops at the last visible position, or as soon as details
                            // is null.
                            while (details != null) {
                                // Positions before this section are skipped. position is then the
                                // offset from firstPosition and counts the header like any other
                                // item: with firstPosition 5, visible position 8 reads details[3].
                                if (i >= firstPosition) {
                                    val position = i - firstPosition
                                    if (details!!.size - 1 >= position && position >= 0) {
                                        val detail = details!![position]
                                        // Only ad-location items report exposure, and only while
                                        // part of their view is on screen as measured by
                                        // getLocalVisibleRect.
                                        if (detail.isAdLoc) {
                                            val view = lm.findViewByPosition(i)
                                            view?.run {
                                                val rect = Rect()
                                                if (getLocalVisibleRect(rect)) {
                                                    AdRouter.allExpose(
                                                        "video",
                                                        rect,
                                                        measuredWidth, measuredHeight,
                                                        detail.isAdLoc, "", detail.srcId, detail.clientIp, detail.requestId,
                                                        detail.creativeId, detail.extra, detail.isAd, detail.adCb, detail.adIndex, detail.serverType,
                                                        detail.resourceId, detail.id, AdRouter.isButtonShow(detail.extra),
                                                        detail.cardIndex
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }

                                if (i == to) {
                                    break
                                }
                                i++
                            }
                        }
                    }
                    // Dragging or settling calls exposeStrictCancel; any other state does nothing.
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> AdRouter.exposeStrictCancel()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Receives clicks on plain related videos and bangumi cards. The position passed comes from
     * toLocalPosition, so it counts the header.
     */
    interface ActionCallback {
        fun onCardClicked(detail: BiliVideoDetail, position: Int)

        fun onBangumiClicked(detail: BiliVideoDetail?, position: Int)
    }

    /**
     * Card for a plain related video (type 50): cover, title, author, play and danmaku counts, and
     * a more button offering watch later.
     */
    class RelatedHolder(
        itemView: View,
        private val section: Section2,
        private val callback: ActionCallback?,
        private val avId: Long
    ) : ViewHolderBase(itemView), View.OnClickListener {
        /**
         * Set on each bind. The uri getter dereferences it with !!, so it is read only from
         * openDetail, after that method's null check.
         */
        private var detail: BiliVideoDetail? = null

        private val cover: ImageView = itemView.findViewById(R.id.cover)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val viewsView: TextView =
            itemView.findViewById(R.id.info_views)
        private val danmakusView: TextView =
            itemView.findViewById(R.id.info_danmakus)
        private val authorView: TextView = itemView.findViewById(R.id.author)
        private val moreButton: View = itemView.findViewById(R.id.more)

        init {
            moreButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        /**
         * The item's uri with a jump-from value of 2 appended; null when the item has no uri or
         * the result is empty.
         */
        private val uri: String?
            get() {
                if (!detail!!.mUri.isNullOrEmpty()) {
                    val uri = VideoUrlUtils.appendJumpFrom(detail!!.mUri, 2)
                    return if (uri.isNullOrEmpty()) null else uri
                }
                return null
            }

        override fun bindData(data: Any) {
            // The cast throws for any data that is not a BiliVideoDetail.
            val detail = data as BiliVideoDetail
            this.detail = detail
            val tracer = PlayerTracerProvider.get(cover.context)
            ImageLoader.getInstance()
                .loadImageWithListener(detail.mCover, cover, tracer?.imageListener)
            // Set on every bind, so a recycled view picks up the current theme.
            applyThemeAlpha(cover)
            titleView.text = detail.mTitle
            authorView.text = detail.author
            viewsView.text = CountFormatter.formatCount(detail.plays)
            danmakusView.text = CountFormatter.formatCountString(detail.danmakus)
        }

        override fun onClick(view: View) {
            // The more button opens the menu; any other click, on the card itself, opens the
            // video.
            if (view.id == R.id.more) {
                showMoreMenu(view)
                return
            }
            openDetail(view)
        }

        private fun showMoreMenu(view: View) {
            if (detail != null) {
                val context = view.context
                val activity = ThemeUtils.getActivity(context)
                // The menu is offered only inside VideoDetailsActivity. Elsewhere the method
                // returns before the more-menu report.
                if (activity == null || activity !is VideoDetailsActivity) {
                    return
                }
                val menus = ArrayList<NormalMenuItem>()
                menus.add(
                    NormalMenuItem(
                        R.drawable.ic_promo_index_watch_later,
                        context.getString(R.string.index_feed_add_to_watch_later),
                        object : NormalMenuItem.OnItemClickListener {
                            override fun onItemClick(view: View?) {
                                // Watch later uses mParam when present, otherwise the av id as
                                // text, and reports both the page avId and that id.
                                val videoId = if (!detail!!.mParam.isNullOrEmpty()) detail!!.mParam else "${detail!!.mAvid}"
                                WatchLaterHelper.getInstance()
                                    .addToWatchLater(videoId, context)
                                Reporter2.reportWatchLaterClick(videoId, "视频详情页相关视频")
                                VideoReporter.reportWatchLaterMenuClick(avId)
                                NeuronsEventReporter.reportWatchLaterClick(avId.toString(), videoId)
                            }
                        }
                    )
                )

                ListMenus.showFloatMenu(context, view, menus)
            }
            // Also runs when detail is null, as long as the activity check did not return early.
            VideoReporter.reportMoreMenuShow(avId)
        }

        /**
         * Opens the clicked video. When the current page allows page refresh, either the
         * current activity is replaced or, with auto play on, the player is asked to switch.
         * */
        private fun openDetail(view: View) {
            if (detail != null) {
                // The ad click is reported before any navigation.
                reportAdShow(detail!!)

                val uri = uri
                val model = UgcVideoModel.get(view.context)

                val modelDetail = model?.getDetail()
                val config = modelDetail?.mConfig

                // Without a UGC model, a loaded detail, a config, or pageRefresh set, the video is
                // opened through the router and the current page is left alone.
                if (model == null || modelDetail == null
                    || config == null || !config.pageRefresh
                ) {
                    // The item's uri is preferred, tagged with the detail page's from_spmid.
                    // Without a uri, the detail object itself is opened with jump-from 2.
                    if (!uri.isNullOrEmpty()) {
                        val parse = Uri.parse(uri)
                            .buildUpon()
                            .appendQueryParameter("from_spmid", "main.ugc-video-detail.0.0")
                            .build()
                        BiliRouter.openUri(view.context, parse)
                    } else {
                        BiliRouter.openVideoDetail(
                            view.context,
                            this.detail!!,
                            2,
                            "main.ugc-video-detail.0.0"
                        )
                    }
                } else {
                    // With pageRefresh on and auto play off, the current activity is finished
                    // first and the new page is then opened the same way as above.
                    if (!PreferenceHelper.AutoPlaySettings.isAutoPlay(view.context)) {
                        val activity = ThemeUtils.getActivity(view.context)
                        activity?.finish()
                        if (!uri.isNullOrEmpty()) {
                            val parse = Uri.parse(uri)
                                .buildUpon()
                                .appendQueryParameter("from_spmid", "main.ugc-video-detail.0.0")
                                .build()
                            BiliRouter.openUri(view.context, parse)
                        } else {
                            BiliRouter.openVideoDetail(
                                view.context,
                                this.detail!!,
                                2,
                                "main.ugc-video-detail.0.0"
                            )
                        }
                    } else {
                        // With auto play on, no page is opened. Instead a switch_video event
                        // carrying the av id, jump-from 2 and the spmid is posted to the
                        // activity's event bus.
                        val payload = PlayerViewModel.EventBusPayload(
                            this.detail!!.mAvid.toString(), 2.toString(), "main.ugc-video-detail.0.0"
                        )
                        EventBusModel.post(ThemeUtils.getActivity(view.context), "switch_video", payload)

                    }
                }

                if (callback != null) {
                    var pos = 0
                    try {
                        // The position comes from toLocalPosition, so the header counts. If that
                        // throws, the error is reported and 0 is passed.
                        pos = section.toLocalPosition(adapterPosition)
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                    }
                    callback.onCardClicked(this.detail!!, pos)
                }
            }
        }

        private fun reportAdShow(detail: BiliVideoDetail) {
            // A click is sent only for ad-location items whose adCb is empty; other items report
            // nothing.
            if (detail.isAdLoc && TextUtils.isEmpty(detail.adCb)) {
                AdRouter.click(
                    true,
                    detail.isAd, detail.adCb, detail.srcId, detail.adIndex, detail.clientIp, detail.serverType, detail.resourceId, detail.id, detail.cardIndex
                )
            }
        }

        /**
         * Inflates the related-video layout against the parent without attaching it, so the
         * RecyclerView can attach it itself.
         */
        class RelatedHolderFactory {
            fun create(
                parent: ViewGroup,
                section: Section2,
                callback: ActionCallback,
                avId: Long
            ): RelatedHolder = RelatedHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.bili_app_list_item_video_detail_related,
                        parent,
                        false
                    ),
                section,
                callback,
                avId
            )
        }

        companion object {
            val factory = RelatedHolderFactory()
        }
    }

    /**
     * Card for a special topic (type 54): cover, title, description and an optional recommend
     * reason.
     */
    class SpecialHolder(
        itemView: View,
        private val section: Section2,
        private val callback: VideoActionListener?
    ) : ViewHolderBase(itemView), View.OnClickListener {

        private var detail: BiliVideoDetail? = null

        private val coverView: ScalableImageView =
            itemView.findViewById(R.id.cover)
        private val titleView: TintTextView = itemView.findViewById(R.id.title)
        private val reasonView: TintTextView = itemView.findViewById(R.id.reason)
        private val descriptionView: TintTextView = itemView.findViewById(R.id.description)

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(data: Any) {
            val detail = data as BiliVideoDetail
            this.detail = detail

            val tracer = PlayerTracerProvider.get(coverView.context)
            ImageLoader.getInstance()
                .loadImageWithListener(detail.mCover, coverView, tracer?.imageListener)
            applyThemeAlpha(coverView)
            titleView.text = detail.mTitle
            descriptionView.text = detail.mDescription
            // The reason line collapses when empty and reappears when a later bind has a reason.
            if (TextUtils.isEmpty(detail.mRcmdReason)) {
                reasonView.visibility = View.GONE
            } else {
                reasonView.visibility = View.VISIBLE
                reasonView.text = detail.mRcmdReason
            }
        }

        override fun onClick(v: View) {
            // A click on an item without a uri does nothing, not even the callback.
            if (detail != null && !TextUtils.isEmpty(detail!!.mUri)) {
                BiliRouter.openUri(v.context, Uri.parse(detail!!.mUri))
                if (callback != null) {
                    var pos = 0
                    try {
                        // The cast assumes the section is a RelatedVideoSection; a failure is
                        // caught and reported, and 0 is passed. This index excludes the header,
                        // unlike the positions passed by RelatedHolder and BangumiHolder.
                        pos = (section as RelatedVideoSection).toDetailIndex(adapterPosition)
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                    }
                    callback.onVideoClick(detail!!, pos, "special", "card")
                }
            }
        }

        class SpecialHolderFactory {
            fun create(
                parent: ViewGroup,
                section: Section2,
                callback: VideoActionListener
            ): SpecialHolder = SpecialHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.bili_app_list_item_video_detail_operation_special,
                        parent,
                        false
                    ),
                section,
                callback
            )
        }

        companion object {
            val factory = SpecialHolderFactory()
        }
    }

    /**
     * Card for an operation video (type 55, av from operation). It works like the related card,
     * but a recommend reason, when present, replaces the play and danmaku counts.
     */
    class OperationVideoHolder(
        itemView: View,
        private val section: Section2,
        private val callback: VideoActionListener?,
        private val avId: Long
    ) : ViewHolderBase(itemView), View.OnClickListener {
        private var detail: BiliVideoDetail? = null

        private val cover: ImageView = itemView.findViewById(R.id.cover)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val viewsView: TextView =
            itemView.findViewById(R.id.info_views)
        private val danmakusView: TextView =
            itemView.findViewById(R.id.info_danmakus)
        private val authorView: TextView = itemView.findViewById(R.id.author)
        private val recommendReasonView: TextView =
            itemView.findViewById(R.id.recommend_reason)
        private val moreButton: View = itemView.findViewById(R.id.more)

        init {
            moreButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        private val uri: String?
            get() {
                if (!TextUtils.isEmpty(detail!!.mUri)) {
                    val uri = VideoUrlUtils.appendJumpFrom(detail!!.mUri, 2)
                    return if (TextUtils.isEmpty(uri)) null else uri
                }
                return null
            }

        override fun bindData(data: Any) {
            val detail = data as BiliVideoDetail
            this.detail = detail
            val tracer = PlayerTracerProvider.get(cover.context)
            ImageLoader.getInstance()
                .loadImageWithListener(detail.mCover, cover, tracer?.imageListener)
            applyThemeAlpha(cover)
            titleView.text = detail.mTitle
            authorView.text = detail.author
            // The author line is anchored above whichever line is visible, the counts or the
            // reason, by changing its bottomToTop constraint. Reassigning layoutParams at the end
            // applies the change.
            val layoutParams = authorView.layoutParams as ConstraintLayout.LayoutParams
            if (TextUtils.isEmpty(detail.mRcmdReason)) {
                recommendReasonView.visibility = View.GONE
                viewsView.visibility = View.VISIBLE
                danmakusView.visibility = View.VISIBLE
                viewsView.text = CountFormatter.formatCount(detail.plays)
                danmakusView.text = CountFormatter.formatCountString(detail.danmakus)
                layoutParams.bottomToTop = viewsView.id
            } else {
                // show recommendReason for operation card
                recommendReasonView.visibility = View.VISIBLE
                viewsView.visibility = View.GONE
                danmakusView.visibility = View.GONE
                recommendReasonView.text = detail.mRcmdReason
                layoutParams.bottomToTop = recommendReasonView.id
            }
            authorView.layoutParams = layoutParams
        }

        override fun onClick(view: View) {
            if (view.id == R.id.more) {
                showMoreMenu(view)
                return
            }
            openDetail(view)
        }

        private fun showMoreMenu(view: View) {
            if (detail != null) {
                val context = view.context
                val activity = ThemeUtils.getActivity(context)
                if (activity == null || activity !is VideoDetailsActivity) {
                    return
                }
                val menus = ArrayList<NormalMenuItem>()
                menus.add(
                    NormalMenuItem(
                        R.drawable.ic_promo_index_watch_later,
                        context.getString(R.string.index_feed_add_to_watch_later),
                        object : NormalMenuItem.OnItemClickListener {
                            override fun onItemClick(view: View?) {
                                val videoId = if (!detail!!.mParam.isNullOrEmpty()) detail!!.mParam else "${detail!!.mAvid}"
                                WatchLaterHelper.getInstance()
                                    .addToWatchLater(videoId, context)
                                Reporter2.reportWatchLaterClick(videoId, "视频详情页相关视频")
                                VideoReporter.reportWatchLaterMenuClick(avId)
                                NeuronsEventReporter.reportWatchLaterClick(avId.toString(), videoId)
                            }
                        }
                    )
                )

                ListMenus.showFloatMenu(context, view, menus)
            }
            VideoReporter.reportMoreMenuShow(avId)
        }

        private fun openDetail(view: View) {
            if (detail != null) {
                val uri = uri
                // Without a uri, the video is opened by av id through the router pattern with
                // jumpFrom 2. Unlike RelatedHolder, there is no pageRefresh or auto-play handling
                // and no ad click report.
                if (TextUtils.isEmpty(uri)) {
                    Router.global().withContext(view.context)
                        .withExtra("avid", detail!!.mAvid)
                        .withExtra("jumpFrom", 2)
                        .open("bilibili://video/:avid/")
                } else {
                    BiliRouter.openUri(view.context, Uri.parse(uri))
                }
                if (callback != null) {
                    var pos = 0
                    try {
                        // The reported position excludes the header; on failure, 0 is passed.
                        pos = (section as RelatedVideoSection).toDetailIndex(adapterPosition)
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                    }
                    callback.onVideoClick(this.detail!!, pos, "av", "card")
                }
            }
        }

        class OperationVideoHolderFactory {
            fun create(
                parent: ViewGroup,
                section: Section2,
                callback: VideoActionListener,
                avId: Long
            ): OperationVideoHolder = OperationVideoHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.bili_app_list_item_video_detail_operatioin_video,
                        parent,
                        false
                    ),
                section,
                callback,
                avId
            )
        }

        companion object {
            val factory = OperationVideoHolderFactory()
        }
    }

    /**
     * Header row (type 51) showing the relate title and the auto-next switch backed by the
     * CONF_BOOLEAN_AUTO_NEXT flag.
     */
    class AutoPlayHolder(itemView: View, private val belongingAvId: Long) :
        ViewHolderBase(itemView) {

        private val autoNextSwitch: CheckBox =
            itemView.findViewById(R.id.auto_next_switch)
        private val relatesTip: TextView =
            itemView.findViewById(R.id.tv_relates_tip)

        init {
            // Clicks on the parent toggle the switch as well.
            (autoNextSwitch.parent as View).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    autoNextSwitch.performClick()
                }

            })

            // The stored flag, defaulting to true, is applied before the listener is attached, so
            // restoring it neither writes the flag back nor sends a switch report.
            autoNextSwitch.isChecked =
                PreferenceObservers.getInstance().getFlag("CONF_BOOLEAN_AUTO_NEXT", true)
            autoNextSwitch.setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {

                // Each toggle, including those forwarded from the parent, stores the flag and
                // reports the new state with the avId captured when the holder was created.
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    PreferenceObservers.getInstance().setFlag("CONF_BOOLEAN_AUTO_NEXT", isChecked)
                    VideoReporter.reportAutoNextSwitch(isChecked, belongingAvId)
                }

            })
        }

        override fun bindData(data: Any) {
            // An empty relate title keeps whatever text the view already shows, including text
            // left from an earlier bind.
            if (data is BiliVideoDetail && data.mConfig != null) {
                val config = data.mConfig
                if (!TextUtils.isEmpty(config!!.mRelatesTitle)) {
                    relatesTip.text = config.mRelatesTitle
                }
            }
        }

        class AutoPlayHolderFactory {
            fun create(parent: ViewGroup, belongingAvId: Long): AutoPlayHolder =
                AutoPlayHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.bili_app_list_item_video_detail_auto_play,
                            parent,
                            false
                        ),
                    belongingAvId
                )
        }

        companion object {
            val factory = AutoPlayHolderFactory()
        }
    }

    /**
     * Bangumi card (type 56): cover, title, description, play and follow counts, an optional score
     * block and an optional badge.
     */
    class BangumiHolder(
        itemView: View,
        private val section: Section2,
        private val callback: ActionCallback?
    ) : ViewHolderBase(itemView), View.OnClickListener {
        private var detail: BiliVideoDetail? = null

        private val cover: ImageView = itemView.findViewById(R.id.cover)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val infosView: TextView = itemView.findViewById(R.id.infos)
        private val playsView: TintTextView = itemView.findViewById(R.id.plays)
        private val followsView: TintTextView = itemView.findViewById(R.id.follows)
        private val badgeView: TextView = itemView.findViewById(R.id.badge)
        private val scoreView: TextView = itemView.findViewById(R.id.score)
        private val scoreTextView: TextView =
            itemView.findViewById(R.id.score_text)
        private val scoreCountView: TextView =
            itemView.findViewById(R.id.score_count)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Adds intentFrom=4 and the detail page's spmid to the item uri; null when there is no
         * detail or no uri.
         */
        private fun buildDetailUri(): Uri? {
            if (detail != null && !TextUtils.isEmpty(detail!!.mUri)) {
                return Uri.parse(detail!!.mUri)
                    .buildUpon()
                    .appendQueryParameter("intentFrom", 4.toString())
                    .appendQueryParameter("from_spmid", "main.ugc-video-detail.0.0")
                    .build()
            }
            return null
        }

        override fun bindData(data: Any) {
            // Data that is not a BiliVideoDetail is ignored, and the previous binding stays.
            if (data !is BiliVideoDetail) return
            val detail = data
            this.detail = detail
            val context = itemView.context
            ImageLoader.getInstance().loadImage(detail.mCover, cover)
            applyThemeAlpha(cover)

            playsView.text = CountFormatter.formatCount(detail.plays)
            followsView.text = CountFormatter.formatCount(detail.favorites)
            titleView.text = detail.mTitle
            infosView.text = detail.mDescription

            // The follow icon is rebuilt on each bind, tinted with the supplementary text color
            // and given 15 dp square bounds. setCompoundDrawables needs those bounds set
            // beforehand.
            val icon = VectorDrawableCompat.create(
                itemView.resources,
                R.drawable.ic_vector_info_chase_number,
                null
            )
            if (icon != null) {
                val followColor = ThemeUtils.getColor(
                    context, R.color.daynight_color_text_supplementary_dark
                )
                DrawableCompat.setTint(icon, followColor)
                val size = factory.dpToPx(context, 15f)
                icon.setBounds(0, 0, size, size)
                followsView.setCompoundDrawables(icon, null, null, null)
            }

            // Show the score only when there are ratings.
            if (detail.mRatingCount > 0) {
                scoreView.visibility = View.VISIBLE
                scoreTextView.visibility = View.VISIBLE
                scoreCountView.visibility = View.VISIBLE

                // The rating and the formatted rating count fill the two format strings.
                scoreView.text = context.getString(R.string.video_detail_related_bangumi_score_format, detail.mRating)
                scoreCountView.text = context.getString(R.string.video_detail_related_bangumi_rating_count, CountFormatter.formatCount(detail.mRatingCount))
            } else {
                scoreView.visibility = View.GONE
                scoreTextView.visibility = View.GONE
                scoreCountView.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(detail.mBadge)) {
                badgeView.visibility = View.VISIBLE
                badgeView.text = detail.mBadge
            } else {
                badgeView.visibility = View.GONE
            }
        }

        override fun onClick(v: View) {
            // The callback fires even when no uri could be built, and detail may still be null if
            // nothing was bound yet.
            val uri = buildDetailUri()
            if (uri != null) {
                BiliRouter.openUri(itemView.context, uri)
            }
            if (callback != null) {
                var pos = 0
                try {
                    // The position counts the header; on failure, 0 is passed.
                    pos = section.toLocalPosition(adapterPosition)
                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                }
                callback.onBangumiClicked(detail, pos)
            }
        }

        class BangumiHolderFactory {
            fun create(
                parent: ViewGroup,
                section: Section2,
                callback: ActionCallback
            ): BangumiHolder = BangumiHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.bili_app_list_item_video_detail_related_bangumi,
                        parent,
                        false
                    ),
                section,
                callback
            )

            /**
             * Rounds to the nearest pixel by adding 0.5 before truncating: 15 dp at density 2.75
             * is 41.25 + 0.5 = 41.75, giving 41.
             */
            fun dpToPx(context: Context, dp: Float): Int {
                val resources = context.resources
                val metrics = resources.displayMetrics
                return (dp * metrics.density + 0.5f).toInt()
            }
        }

        companion object {
            val factory = BangumiHolderFactory()
        }
    }

    /**
     * Adapts a view holder made by the ad section. It shares that holder's itemView, converts each
     * BiliVideoDetail to JSON for it, and turns the ad section's dislike events into a
     * section-local position for adDisLikeCallback.
     */
    class AdProxyHolder(
        private val section: RelatedVideoSection,
        private val proxyHolder: ViewHolderBase,
        private val adDisLikeCallback: SelectionListener?
    ) : ViewHolderBase(proxyHolder.itemView) {
        private var adRelateSection: EventSection? = null
        /**
         * JSON last handed to the wrapped holder; an identical JSON skips the rebind.
         */
        private var lastJson: String? = null

        fun setAdRelateSection(eventSection: EventSection?) {
            adRelateSection = eventSection
        }

        override fun bindData(data: Any?) {
            if (data is BiliVideoDetail) {
                // The whole item is serialized on every bind, even when the result turns out
                // unchanged.
                val json = JSON.toJSONString(data)
                if (!TextUtils.equals(lastJson, json)) {
                    proxyHolder.bindData(json)
                    lastJson = json
                }
                // Keyed by absolute adapter position; an entry is overwritten when another ad
                // binds at the same position.
                section.detailMap[adapterPosition] = data

                // A new listener is set on the ad section, which all ad holders share, each time
                // any of them binds.
                adRelateSection?.setListener(object : EventSection.EventListener {
                    override fun onEvent(s: String?, os: Array<Any?>) {
                        if (s == "dislike" && os.isNotEmpty() && adDisLikeCallback != null) {
                            // The first extra must be a Long source id, or the cast throws;
                            // negative ids are ignored. With firstPosition 10 and a match stored
                            // at position 14, onPageSelected receives 4; with no match, -1 minus
                            // firstPosition is passed.
                            val srcId = os[0] as Long
                            if (srcId >= 0) {
                                adDisLikeCallback.onPageSelected(findPositionBySrcId(srcId) - section.firstPosition)
                            }
                        }
                    }
                })
            }
        }

        /**
         * Linear search of detailMap by srcId. A hit clears the whole map before returning its
         * key, so later dislikes only find ads bound again after that.
         */
        private fun findPositionBySrcId(srcId: Long): Int {
            section.detailMap.run {
                for ((key, value) in this) {
                    if (srcId == value?.srcId) {
                        section.detailMap.clear()
                        return key
                    }
                }
            }
            return -1
        }
    }

    companion object {

        /**
         * Single header placeholder shared by all instances. Identity with it marks the header in
         * hasHeader and getItemViewType, and updateDetails writes its config.
         */
        private val headerDetail = BiliVideoDetail()
        /**
         * The only go-to values updateDetails keeps.
         */
        private val goToTypes = arrayOf("av", "game", "special", "cm", "bangumi")

        /**
         * The only way to build a section, since the constructor is private.
         */
        @JvmStatic
        fun create(actionCallback: ActionCallback, operationContentCallback: VideoActionListener, adDisLikeCallBack: SelectionListener): RelatedVideoSection =
            RelatedVideoSection(actionCallback, operationContentCallback, adDisLikeCallBack)


        /**
         * Type codes: bangumi 56; av is 55 when from operation, else 50; game is 53 when
         * gameNewCard is 0, else 52; special 54; cm is whatever the ad router returns. Null, empty
         * or other go-to values give -1.
         */
        fun getCardType(detail: BiliVideoDetail?): Int = detail?.run {
            if (mGoTo?.isNotEmpty() == true) {
                when (mGoTo) {
                    "bangumi" -> 56
                    "av" -> if ("operation" == mFrom) 55 else 50
                    "game" -> if (gameNewCard == 0) 53 else 52
                    "special" -> 54
                    "cm" -> queryAdCardType(this)
                    else -> -1
                }
            } else -1
        } ?: -1

        private fun queryAdCardType(detail: BiliVideoDetail): Int {
            val bundle = Bundle()
            bundle.putString("extra", JSON.toJSONString(detail.extra))
            // Sends the item's extra as JSON to the ad router's get_type action. A null or
            // non-numeric result makes the cast throw.
            return (Router.global().with(bundle).call("action://ad/relate_card/get_type") as Number).toInt()
        }

        /**
         * 0.7 alpha in night theme, full alpha otherwise; setting both values resets recycled
         * views.
         */
        fun applyThemeAlpha(image: ImageView) {
            if (ThemeManager.isNightTheme(image.context)) {
                image.alpha = 0.7f
            } else {
                image.alpha = 1f
            }
        }
    }

}
