/*
 * A RecyclerView row that shows a horizontal strip of related recommendations and reports when
 * they are shown or clicked. bind keeps only relations of type 1, 2 or 3, then sets up the inner
 * list once: layout manager, spacing, scroll listener and exposure binding. The adapter maps each
 * type to a mall, comic or music card holder. These inner classes share the outer holder's state:
 * the filtered relations, relationCount, seasonId, spmId, the visible flag and the set of
 * already-reported positions. Show events are sent only after setVisible(true), and only once per
 * position.
 */
package app.player

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.app.lib.abtest.AbTestManager
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend
import com.bilibili.bangumi.data.page.detail.Relation
import com.bilibili.bangumi.ui.widget.FixedLinearLayoutManager
import com.bilibili.base.BiliContext
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

/**
 * Outer row holder; the inner adapter and card holders are inner classes so they can read the
 * fields below directly.
 */
class BusinessRecommendHolder : RecyclerView.ViewHolder {

    /**
     * Horizontal list looked up from the item view; it gets its adapter, decoration and listeners
     * only in bind.
     */
    private val recyclerView: RecyclerView
    /**
     * Receives onAdShown from the exposure path and onAdHidden when a card is clicked.
     */
    private val reportCallback: CommercialListener
    /**
     * Gate for reportVisibleItems; stays false until setVisible(true), so no show events are sent
     * before that.
     */
    private var visible: Boolean = false
    /**
     * Size of the filtered list, fixed at bind time. A value above 1 selects the compact "_1"
     * layouts with an indented title; exactly 1 selects the single-card layouts.
     */
    private var relationCount: Int = 0
    /**
     * Filtered relations in server order; the adapter reads its item count, view types and bound
     * items from this list.
     */
    private val relations = ArrayList<Relation>()
    // positions whose show event has already been sent
    private val reportedPositions = mutableListOf<Int>()
    /**
     * Stored by bind and read in reportClick; a null seasonId is sent as the text "null" because
     * Kotlin's toString on null gives that.
     */
    private var seasonId: String? = null
    private var spmId: String? = null
    /**
     * Expects the item view to contain rv_business_recommend.
     */
    constructor(itemView: View, reportCallback: CommercialListener) : super(itemView) {
        this.reportCallback = reportCallback
        recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_business_recommend)
    }
    /**
     * Inflates with a null parent, so the root gets no layout params from the parent.
     */
    constructor(parent: ViewGroup, reportCallback: CommercialListener)
            : this(View.inflate(parent.context, R.layout.bangumi_item_detail_business_recommend, null), reportCallback)

    /**
     * Only records the flag; it does not itself send any pending show events.
     */
    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    /**
     * Because of the relations.isEmpty() guard, only the first call with a non-empty list has any
     * effect. Later calls are ignored even with different data, so the adapter, decoration and
     * listeners are added only once.
     */
    fun bind(recommend: BangumiRelatedRecommend?, seasonId: String?, spmId: String?) {
        if (recommend != null && recommend.relates.isNotEmpty() && relations.isEmpty()) {
            relations.clear()
            this.seasonId = seasonId
            this.spmId = spmId
            // Types other than 1, 2 and 3 are dropped, so onCreateViewHolder never meets an
            // unknown view type. Example: types [1, 4, 3] leave two relations and relationCount 2.
            for (relation in recommend.relates) {
                when(relation.type) {
                    1, 2, 3-> {
                        relations.add(relation)
                    }
                }
            }
            relationCount = relations.size
            with(recyclerView) {
                // Disabling nested scrolling and overscroll keeps this strip from driving the
                // enclosing scroll.
                isNestedScrollingEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER

                layoutManager = FixedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                val adapter = RelatedAdapter()
                this.adapter = adapter
                // Each card gets half of 12dp on each side, so neighbouring cards end up 12dp
                // apart and the two outer edges get 6dp.
                this.addItemDecoration(object: RecyclerView.ItemDecoration(){
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        outRect.right = BangumiHelper.dpToPx(
itemView.context,
                            12f
                        ) / 2
                        outRect.left = BangumiHelper.dpToPx(
itemView.context,
                            12f
                        ) / 2
                    }
                })
                // Each change in the visible range re-checks which cards can be reported; the
                // super call keeps the base listener's own handling.
                this.addOnScrollListener(object: LoadMoreScrollListener(){
                    override fun onVisibleRangeChanged(startPosition: Int, endPosition: Int) {
                        super.onVisibleRangeChanged(startPosition, endPosition)
                        reportVisibleItems()
                    }

                })
                // Binds exposure under the page key for this row and list. The adapter is passed
                // as the IExposureReporter, whose reportExposure forwards to onAdShown.
                ExposureHelper.bindExposure(
                    "bangumi_detail_page",
                    itemView,
                    this,
                    adapter,
                    null,
                    RecyclerExposureReporter()
                )
            }
        }
    }

    /**
     * Uses the last completely visible item, so a card that is only partly on screen is not
     * counted. The result is -1 when the layout manager is not linear or when no item is fully
     * visible.
     */
    private fun findLastVisiblePosition(): Int {
        val lm = recyclerView.layoutManager
        return if (lm is LinearLayoutManager) {
            lm.findLastCompletelyVisibleItemPosition()
        } else {
            -1
        }
    }

    /**
     * Must run after bind, since the adapter is dereferenced with !!. It walks from 0 to the last
     * fully visible position, skips positions already reported, and reports only those with a
     * currently attached holder. Example: last = 2 and reported = [0], so positions 1 and 2 are
     * tried; a position whose holder is not found is left for a later call.
     */
    fun reportVisibleItems() {
        val lastVisiblePosition = findLastVisiblePosition()
        val itemCount = recyclerView.adapter!!.itemCount
        // Requires the row to be visible and the position to be valid for the current item count.
        if (visible && lastVisiblePosition >= 0 && itemCount > lastVisiblePosition) {
            (0..lastVisiblePosition).filterNot { reportedPositions.contains(it) }.forEach {
                val holder = recyclerView.findViewHolderForAdapterPosition(it)
                if (holder is BaseRelatedHolder) {
                    holder.reportShow()
                    reportedPositions.add(it)
                }
            }
        }
    }

    /**
     * Reads the outer relations list directly, so its contents must not change after bind without
     * a notify call.
     */
    inner class RelatedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IExposureReporter {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only returns BaseRelatedHolder subclasses.
            bindHolder(holder as BaseRelatedHolder, position)
        }

        /**
         * View type 1 gives a mall card, 2 a comic card and 3 a music card; any other value
         * throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRelatedHolder {
           return when(viewType) {
                1 -> MallHolder(parent)
                2 -> ComicHolder(parent)
                3 -> MusicHolder(parent)
                else -> throw IllegalStateException("viewType $viewType not match")
            }
        }

        override fun getItemCount(): Int {
            return relations.size
        }

        /**
         * The view type is the relation's own type value, which the filter in bind limits to 1, 2
         * or 3.
         */
        override fun getItemViewType(position: Int): Int {
            return relations[position].type
        }

        fun bindHolder(holder: BaseRelatedHolder, position: Int) {
            holder.bind(relations[position], position)
        }

        /**
         * getOrNull makes an out-of-range index a no-op instead of a crash.
         */
        override fun reportExposure(index: Int, type: IExposureReporter.ReporterCheckerType, view: View?) {
            relations.getOrNull(index)?.let {
                reportCallback.onAdShown(it)
            }
        }

        /**
         * Returns true for every index and checker type, so every exposure check goes on to
         * reportExposure.
         */
        override fun shouldReportExposure(index: Int, type: IExposureReporter.ReporterCheckerType): Boolean {
            return true
        }

    }

    /**
     * Base for the three card types; it holds the bound relation and its rank and builds the
     * report event.
     */
    abstract inner class BaseRelatedHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * Null until bind runs; reportShow checks this so that an unbound card sends nothing.
         */
        protected var relation: Relation? = null
        /**
         * One-based rank as text, for example position 0 becomes "1".
         */
        protected var positionLabel: String? = null

        abstract fun bind(relation: Relation?, position: Int)
        abstract fun reportShow()

        /**
         * Used for both click and show events, told apart only by eventId. A missing spmId, rank
         * or experiment group is sent as an empty string, while a null item id becomes "null".
         */
        fun reportClick(eventId: String) {
            val seasonIdText = seasonId.toString()
            val spm = spmId ?: ""
            val rank = positionLabel ?: ""
            val itemIdText = relation?.itemId.toString()
            // Group of the "pgc_play_abtest" experiment, or an empty string when the experiment
            // has no variable.
            val abTest = AbTestManager.getExperiment("pgc_play_abtest").variable?.group ?: ""
            InfoEyesReporter.send(PgcClickEvent(
                "pgc_play",
                eventId,
                seasonIdText,
                locId = spm,
                position = rank,
                itemId = itemIdText,
                abTest = abTest
            ))
        }

    }

    /**
     * Comic card; its click and show events use the "manga" event ids.
     */
    inner class ComicHolder: BaseRelatedHolder {
        
        private val tagView: TextView
        private val posterView: ScalableImageView
        private val titleView: TextView
        private val intro1View: TextView
        private val intro2View: TextView

        constructor(itemView: View) : super(itemView) {
            tagView = itemView.findViewById(R.id.tv_recommend_comic_tag)
            posterView = itemView.findViewById(R.id.iv_recommend_comic_poster)
            titleView = itemView.findViewById(R.id.tv_recommend_comic_title)
            intro1View = itemView.findViewById(R.id.tv_recommend_intro_1)
            intro2View = itemView.findViewById(R.id.tv_recommend_intro_2)
        }
        /**
         * The layout is picked from relationCount at creation time: the compact layout for several
         * cards, the full layout for a single one.
         */
        constructor(parent: ViewGroup) : this(LayoutInflater.from(
            parent.context).inflate(when {
            relationCount > 1 -> R.layout.bangumi_item_business_rec_comic_1
            relationCount == 1 -> R.layout.bangumi_item_business_rec_comic
            else -> -1
        }, parent, false))

        /**
         * Binding only happens while relationCount is at least 1; a null relation leaves the card
         * as it was.
         */
        override fun bind(relation: Relation?, position: Int) {
            relation?.let {
                if (relationCount >= 1) {
                    this.relation = it
                    this.positionLabel = (position + 1).toString()
                    BangumiHelper.loadImageUrl(it.pic, posterView)
                    tagView.text = it.typeName
                    // Width of the tag text plus 6dp, passed to indentText for the title in the
                    // multi-card layout.
                    val indent = measureTextWidth(
                        tagView
                    ) + BangumiHelper.dpToPx(
BiliContext.getApplication(),
                        6f
                    )
                    if (relationCount == 1) {
                        titleView.text = it.title
                        intro1View.text = it.desc1
                        // A digits-only desc2 gets the hot-number icon, 2dp padding and a
                        // formatted count; other text gets no icon and no padding. Both branches
                        // set the drawable because recycled holders keep the previous card's
                        // state.
                        if (TextUtils.isDigitsOnly(it.desc2)) {
                            intro2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bangumi_chase_hot_number, 0, 0, 0)
                            intro2View.compoundDrawablePadding = BangumiHelper.dpToPx(
BiliContext.getApplication(),
                                2f
                            )
                            intro2View.text = CountFormatter2.formatCount(it.desc2)
                        } else {
                            intro2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            intro2View.compoundDrawablePadding = BangumiHelper.dpToPx(
BiliContext.getApplication(),
                                0f
                            )
                            intro2View.text = it.desc2
                        }
                    } else if (relationCount > 1) {
                        titleView.text = indentText(
                            it.title,
                            indent
                        )
                        intro2View.text = it.desc1
                    }
                    // Checked at bind time: on click, from_spmid=PageKeys.pgcVideoDetail is
                    // appended unless the URL already contains that text.
                    val hasFromSpmid = relation.url.contains("from_spmid")
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Order on click: notify the callback, send the click event, then open
                            // the target URI.
                            reportCallback.onAdHidden(relation)
                            reportClick("click_related_manga")
                            BangumiRouter.openUri(
                                itemView.context,
                                if (hasFromSpmid) relation.url else BangumiRouter.appendQueryParam(
                                    relation.url,
                                    "from_spmid",
                                    PageKeys.pgcVideoDetail
                                ).toString()
                            )
                        }
                    })
                }
            }
        }

        /**
         * Sent through reportClick, so a show event carries the same fields as a click.
         */
        override fun reportShow() {
            if (relation != null) {
                reportClick("show_related_manga")
            }
        }

    }

    /**
     * Music card; unlike the comic card it always shows the listen icon and sets desc2 in both
     * layouts.
     */
    inner class MusicHolder: BaseRelatedHolder {

        private val tagView: TextView
        private val posterView: ScalableImageView
        private val titleView: TextView
        private val intro1View: TextView
        private val intro2View: TextView

        constructor(itemView: View) : super(itemView) {
            tagView = itemView.findViewById(R.id.tv_recommend_music_tag)
            posterView = itemView.findViewById(R.id.sv_recommend_music_cover)
            titleView = itemView.findViewById(R.id.tv_recommend_music_title)
            intro1View = itemView.findViewById(R.id.tv_recommend_intro_1)
            intro2View = itemView.findViewById(R.id.tv_recommend_intro_2)
        }
        constructor(parent: ViewGroup) : this(LayoutInflater.from(
            parent.context).inflate(when {
            relationCount > 1 -> R.layout.bangumi_item_business_rec_music_1
            relationCount == 1 -> R.layout.bangumi_item_business_rec_music
            else -> -1
        }, parent, false))

        override fun bind(relation: Relation?, position: Int) {
            relation?.let {
                if(relationCount >= 1) {
                    this.relation = it
                    this.positionLabel = (position + 1).toString()
                    BangumiHelper.loadImageUrl(it.pic, posterView)
                    tagView.text = it.typeName
                    val indent =
                        measureTextWidth(tagView) + BangumiHelper.dpToPx(
BiliContext.getApplication(),
                            6f
                        )
                    // The empty-string branch is reached only when relationCount is below 1, which
                    // the surrounding check already excludes.
                    titleView.text = when {
                        relationCount == 1 -> it.title
                        relationCount > 1 -> indentText(it.title, indent)
                        else -> ""
                    }
                    // intro1View is filled only in the single-card layout.
                    if (relationCount == 1) {
                        intro1View.text = it.desc1
                    }
                    // Digits-only desc2 is shown as a formatted count; any other text is shown as
                    // it is.
                    intro2View.text =
                        if (TextUtils.isDigitsOnly(it.desc2)) CountFormatter2.formatCount(it.desc2) else it.desc2
                    // The listen icon with 2dp padding is set on every bind, whatever desc2 holds.
                    intro2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bangumi_detail_listen_grey, 0, 0, 0)
                    intro2View.compoundDrawablePadding = BangumiHelper.dpToPx(
BiliContext.getApplication(),
                        2f
                    )
                    val hasFromSpmid = relation.url.contains("from_spmid")
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            reportCallback.onAdHidden(relation)
                            reportClick("click_related_music")
                            BangumiRouter.openUri(
                                itemView.context,
                                if (hasFromSpmid) relation.url else BangumiRouter.appendQueryParam(
                                    relation.url,
                                    "from_spmid",
                                    PageKeys.pgcVideoDetail
                                ).toString()
                            )
                        }
                    })
                }
            }
        }

        override fun reportShow() {
            if (relation != null) {
                reportClick("show_related_music")
            }
        }

    }

    /**
     * Mall card; its event ids use "buy", and its count line never shows an icon.
     */
    inner class MallHolder: BaseRelatedHolder {

        private val tagView: TextView
        private val posterView: ScalableImageView
        private val titleView: TextView
        private val intro1View: TextView
        private val intro2View: TextView

        constructor(itemView: View) : super(itemView) {
            tagView = itemView.findViewById(R.id.tv_recommend_mall_tag)
            posterView = itemView.findViewById(R.id.iv_recommend_mall_poster)
            titleView = itemView.findViewById(R.id.tv_recommend_mall_title)
            intro1View = itemView.findViewById(R.id.tv_recommend_intro_1)
            intro2View = itemView.findViewById(R.id.tv_recommend_intro_2)
        }
        constructor(parent: ViewGroup) : this(LayoutInflater.from(
            parent.context).inflate(when {
            relationCount > 1 -> R.layout.bangumi_item_business_rec_mall_1
            relationCount == 1 -> R.layout.bangumi_item_business_rec_mall
            else -> -1
        }, parent, false))

        override fun bind(relation: Relation?, position: Int) {
            relation?.let {
                if(relationCount >= 1) {
                    this.relation = it
                    this.positionLabel = (position + 1).toString()
                    BangumiHelper.loadImageUrl(it.pic, posterView)
                    tagView.text = it.typeName
                    val indent =
                        measureTextWidth(tagView) + BangumiHelper.dpToPx(
BiliContext.getApplication(),
                            6f
                        )
                    titleView.text = when {
                        relationCount == 1 -> it.title
                        relationCount > 1 -> indentText(it.title, indent)
                        else -> ""
                    }
                    if (relationCount == 1) {
                        intro1View.text = it.desc1
                    }
                    // A digits-only desc2 is put into the people-wanted string resource as a
                    // formatted count; otherwise desc2 is shown as it is.
                    intro2View.text =
                        if (TextUtils.isDigitsOnly(it.desc2)) itemView.context.resources.getString(
                            R.string.bangumi_detail_related_people_wanted,
                            CountFormatter2.formatCount(it.desc2)
                        ) else it.desc2
                    // The icon and padding are cleared on every bind so a recycled view shows no
                    // stale drawable.
                    intro2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    intro2View.compoundDrawablePadding = 0
                    val hasFromSpmid = relation.url.contains("from_spmid")
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            reportCallback.onAdHidden(relation)
                            reportClick("click_related_buy")
                            // The target URI is built the same way as in the comic and music
                            // cards.
                            val uri = if (hasFromSpmid) relation.url else BangumiRouter.appendQueryParam(
                                relation.url,
                                "from_spmid",
                                PageKeys.pgcVideoDetail
                            ).toString()
                            BangumiRouter.openUri(itemView.context, uri)
                        }
                    })
                }
            }
        }

        /**
         * Sends "show_related_buy" only after the card has been bound to a relation.
         */
        override fun reportShow() {
            if (relation != null) {
                reportClick("show_related_buy")
            }
        }

    }

    companion object

}
