/*
 * A full-screen vertical end page shown when playback ends. It has a collapsible header (cover,
 * title, status, counts, follow button) above a three-column grid of recommended seasons. Callers
 * fill it through showWithExtras, or through show, which passes the work to EndPageUtils.bindPage,
 * and they register listeners for dismiss, menu and season clicks. The back, replay, share and
 * follow controls all go through onClick to the menu listener, together with the stored seasonId.
 * A touch interceptor on the nested container collapses or expands the header based on drag
 * direction and list position.
 */
package com.bilibili.bangumi.player.endpage

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.BangumiFollowHelper
import app.player.BangumiHelper
import app.player.CountFormatter2
import app.player.R
import app.player.RemoteConfig
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason
import com.bilibili.bangumi.player.endpage.IBangumiEndPage.OnBangumiClickListener
import com.bilibili.bangumi.player.endpage.IBangumiEndPage.OnDismissListener
import com.bilibili.bangumi.player.endpage.IBangumiEndPage.OnMenuClickListener
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.base.BiliContext
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.features.endpage.vertical.NestedEndPageView

class BangumiVerticalEndPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener, IBangumiEndPage {

    /**
     * Each lazy lookup resolves on first access. The first access is in bindViews, after the
     * layout has been inflated into this view, so the ids can be found.
     */
    private val recyclerViewDelegate = lazy { findViewById<RecyclerView>(R.id.recycler) }
    private val nestViewDelegate = lazy { findViewById<NestedEndPageView>(R.id.nested_end_page) }
    private val fullScrollDelegate = lazy { findViewById<BangumiVerticalFullScrollTop>(R.id.bangumi_info_layout) }
    /**
     * adapter and layoutManager are null until bindViews runs. TouchInterceptor reads
     * layoutManager, and showWithExtras feeds adapter.
     */
    private var adapter: SeasonAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set by showWithExtras and passed to the menu listener on every menu click. It stays null if
     * only show was used and bindPage does not set it.
     */
    private var seasonId: String? = null
    private var dismissListener: IBangumiEndPage.OnDismissListener? = null
    private var menuClickListener: IBangumiEndPage.OnMenuClickListener? = null
    private var bangumiClickListener: IBangumiEndPage.OnBangumiClickListener? = null

    private var followTextView: TintTextView? = null

    /**
     * Read by updateFollowText to choose the fallback follow strings, so it must be set before
     * setFollowState for the text to match the season kind.
     */
    var seasonType: Int = 1

    private var followIconView: StaticImageView? = null
    private var followLayout: View? = null

    init {
        initView(context)
    }

    /**
     * Inflating with attachToRoot true adds the layout's children directly to this vertical
     * LinearLayout.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.bangumi_player_endpage_vertical_full_screen, this, true)
        setBackgroundColor(ContextCompat.getColor(context, R.color.black_light_alpha90))
        orientation = VERTICAL

        // A clickable view consumes touches that no child handles, so taps on the dimmed
        // background stay on this page.
        isClickable = true
        bindViews()
    }


    private fun bindViews() {

        findViewById<ImageView>(R.id.back).setOnClickListener(this)

        // The header's follow text, icon and container are kept in fields so that setFollowState
        // can update them later. Replay, share and the follow container all use this view's
        // onClick.
        fullScrollDelegate.value.apply {
            followTextView = mFollow
            followIconView = mIvFollow
            followLayout = mLlfollow
            mReplay.setOnClickListener(this@BangumiVerticalEndPageView)
            mShare.setOnClickListener(this@BangumiVerticalEndPageView)
            followLayout?.setOnClickListener(this@BangumiVerticalEndPageView)

        }

        // 5dp is the horizontal half-gap and 12dp the space under each grid cell, both passed to
        // GridSpacingDecoration.
        val itemDecorationPadding =
            BangumiHelper.dpToPx(BiliContext.application(), 5F)
        val bottomSpace = BangumiHelper.dpToPx(BiliContext.application(), 12F)



        // A three-column grid. Inside apply, adapter refers to this view's field: a SeasonAdapter
        // is created, attached to the RecyclerView with the spacing decoration, and the manager is
        // kept so TouchInterceptor can ask for the first visible position.
        layoutManager = GridLayoutManager(context, 3).apply {
            adapter = SeasonAdapter()
            recyclerViewDelegate.value.layoutManager = this
            recyclerViewDelegate.value.adapter = adapter
            recyclerViewDelegate.value.addItemDecoration(
                GridSpacingDecoration(
                    bottomSpace,
                    itemDecorationPadding
                )
            )
        }

        nestViewDelegate.value.setTouchInterceptor(TouchInterceptor())


    }


    /**
     * This page is portrait-only, whatever the current device orientation.
     */
    fun getAvailableOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    }

    override fun getView(): View {
        return this
    }

    /**
     * When followed, the icon is hidden. When not followed, a white-tinted vector icon is shown
     * first, and if followIcon is non-empty a remote image is loaded into the same view over it.
     */
    fun setFollowState(followed: Boolean, followView: String, followIcon: String) {

        updateFollowText(followed, followView)
        if (followed) {
            followIconView?.visibility = View.GONE
        } else {
            followIconView?.visibility = View.VISIBLE
            BangumiFollowHelper.setVectorIcon(
                followIconView,
                R.drawable.ic_vector_info_chase_number,
                R.color.white
            )
            if (!TextUtils.isEmpty(followIcon)) {
                BangumiFollowHelper.loadImage(followIcon, followIconView)
            }
        }


    }

    /**
     * An empty or null text falls back to a string chosen by seasonType. A followed formal season
     * shows the followed-bangumi title, and other followed kinds show the favorite title. An
     * unfollowed bangumi type shows the follow title, and otherwise the not-favorite title. The
     * background switches between a dark selector (followed) and a pink one (not followed).
     */
    private fun updateFollowText(followed: Boolean, text: String?) = if (followed) {
        val followed =
            if (BangumiSeasonHelper.isFormalSeasonType(seasonType)) R.string.title_followed_bangumi_player else R.string.title_is_favorite

        followTextView?.apply {
            setText(if (TextUtils.isEmpty(text)) context.getString(followed) else text)
            setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        followLayout?.setBackgroundResource(R.drawable.selector_button_black_light2)

    } else {
        val f =
            if (BangumiSeasonHelper.isBangumiType(seasonType)) R.string.title_follow_bangumi else R.string.title_not_favorite

        followTextView?.apply {

            setText(if (TextUtils.isEmpty(text)) context.getString(f) else text)
            setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        followLayout?.setBackgroundResource(R.drawable.selector_button_solid_pink)
    }

    override fun showWithExtras(
        title: String?,
        cover: String?,
        seasonId: String?,
        status: String?,
        synthesizePlayNum: String?,
        playNum: String?,
        followNum: String?,
        recommend: BangumiRelatedRecommend?
    ) {
        this.seasonId = seasonId
        fullScrollDelegate.value.let {

            ImageLoader.getInstance()
                .loadImageWithListener(cover, it.mCover, ImageLoadMonitor)
            it.mTitle.text = title
            it.mStatus.text = status

            // The synthesized play count is shown only when the remote flag pgc_playheat equals 1
            // and the value is not the "-1" marker. Any other flag value, including the default 0,
            // hides it.
            if (RemoteConfig.getInstance().getInt("pgc_playheat", 0) == 1) {
                if (TextUtils.equals(synthesizePlayNum, "-1")) {
                    it.mSynthesizePlayNum.visibility = View.GONE
                } else {
                    it.mSynthesizePlayNum.visibility = View.VISIBLE
                    it.mSynthesizePlayNum.text = CountFormatter2.formatCount(synthesizePlayNum)

                }
            } else {
                it.mSynthesizePlayNum.visibility = View.GONE
            }

            it.mPlayNum.text = CountFormatter2.formatCount(playNum)
            it.mFollowNum.text = CountFormatter2.formatCount(followNum)
            // setCompoundDrawables draws nothing without bounds, so all three icons share one 14dp
            // square Rect computed from the header's context.
            val rectangleSize = BangumiHelper.dpToPx(it.context, 14F)
            val rectangle = Rect(0, 0, rectangleSize, rectangleSize)

            // The hot icon is used untinted from resources, while the play and follow icons are
            // vector drawables tinted with the supplementary text colour. A null result leaves
            // that text without an icon.
            var vectorDrawable: Drawable? = it.context.resources.getDrawable(R.drawable.bangumi_icon_info_player_hot)
            if (vectorDrawable != null) {
                vectorDrawable.bounds = rectangle
                it.mSynthesizePlayNum.setCompoundDrawables(
                    vectorDrawable, null, null, null
                )
            }
            vectorDrawable = BangumiHelper.createVectorDrawable(
                it.context,
                R.drawable.bangumi_vector_play,
                R.color.daynight_color_text_supplementary_dark
            )
            if (vectorDrawable != null) {
                vectorDrawable.bounds = rectangle
                it.mPlayNum.setCompoundDrawables(
                    vectorDrawable, null, null, null
                )
            }

            vectorDrawable = BangumiHelper.createVectorDrawable(
                it.context,
                R.drawable.bangumi_vector_follow,
                R.color.daynight_color_text_supplementary_dark
            )
            if (vectorDrawable != null) {
                vectorDrawable.bounds = rectangle
                it.mFollowNum.setCompoundDrawables(
                    vectorDrawable, null, null, null
                )
            }

        }
        // Seasons are appended, not replaced, so calling this twice adds the recommendations
        // twice. A null recommend or season list leaves the grid as it was.
        adapter?.addSeasons(recommend?.season)

    }

    /**
     * The flag is only forwarded to the dismiss listener. Afterwards the view always removes
     * itself from a ViewGroup parent, so both true and false detach it.
     */
    override fun setVisible(visible: Boolean) {
        dismissListener?.onDismiss(this, visible)
        parent?.let {
            if (it is ViewGroup) {
                it.removeView(this)
            }
        }


    }

    override fun setOnDismissListener(listener: OnDismissListener?) {
        this.dismissListener = listener
    }

    override fun setOnBangumiClickListener(listener: OnBangumiClickListener?) {
        this.bangumiClickListener = listener

    }

    override fun setOnMenuClickListener(listener: OnMenuClickListener?) {
        this.menuClickListener = listener
    }

    override fun getScreenMode(): PlayerScreenMode {
        return PlayerScreenMode.VERTICAL_FULLSCREEN
    }

    /**
     * Only the four known ids map to a menu type. Any other id, or a null view, produces no
     * callback.
     */
    override fun onClick(view: View?) {
        view?.let {
            val type: OnMenuClickListener.Type? = when (it.id) {
                R.id.back -> OnMenuClickListener.Type.BACK
                R.id.replay -> OnMenuClickListener.Type.REPLAY
                R.id.ll_follow -> OnMenuClickListener.Type.FOLLOW
                R.id.share -> OnMenuClickListener.Type.SHARE
                else -> null
            }

            type?.let { t ->
                menuClickListener?.onClick(this, t, seasonId)
            }
        }

    }

    /**
     * Binding for this overload is done entirely by EndPageUtils.bindPage with this view as the
     * target.
     */
    override fun show(
        title: String?,
        cover: String,
        seasonId: String,
        isPaid: Boolean,
        isFollowed: Boolean,
        recommend: BangumiRelatedRecommend?
    ) {
        EndPageUtils.bindPage(
            this,
            title,
            cover,
            seasonId,
            isPaid,
            isFollowed,
            recommend
        )
    }


    // Collapses the header on upward scrolls and expands it when pulled down at the top of the list.
    private inner class TouchInterceptor : NestedEndPageView.TouchInterceptor {

        /**
         * Pixel distance a single move event must travel downward at the top of the list before
         * the header expands. The collapse check uses a separate 20-pixel margin.
         */
        private val threshold = 30
        private var lastY: Int = 0
        /**
         * Returns true on every ACTION_DOWN and on a move that actually changed the header state.
         * Other actions return false.
         */
        override fun intercept(ev: MotionEvent): Boolean {
            var intercepted = false
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    intercepted = true
                    // Recording the press Y gives the first move event a baseline. Every move then
                    // measures only the step since the previous event.
                    lastY = ev.getY().toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    // A negative deltaY means the finger moved up. For example, going from y=500
                    // to y=470 gives -30.
                    val deltaY = (ev.getY() - lastY).toInt()
                    lastY = ev.getY().toInt()
                    // If layoutManager is still null this becomes NO_POSITION (-1), which matches
                    // neither branch, so nothing is intercepted.
                    val firstVisibleItem =
                        layoutManager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
                    // && binds tighter than ||. At the first row, an upward step must exceed 20px
                    // (e.g. -30 collapses, -15 does not). Once scrolled past the first row, any
                    // upward step collapses an expanded header.
                    if (firstVisibleItem == 0 && deltaY < -20 || firstVisibleItem > 0 && deltaY < 0) {
                        if (fullScrollDelegate.value.mExpanded) {
                            intercepted = true
                            fullScrollDelegate.value.collapse(this@BangumiVerticalEndPageView)
                        }
                    } else if (firstVisibleItem == 0 && deltaY > threshold) {
                        if (!fullScrollDelegate.value.mExpanded) {
                            intercepted = true
                            fullScrollDelegate.value.expand(this@BangumiVerticalEndPageView)
                        }
                    }
                }
            }
            return intercepted
        }
    }


    private class GridSpacingDecoration(
        private val bottomPadding: Int,
        private val horizontalPadding: Int
    ) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The column comes from position % 3. Column 0 gets only right padding, column 1 both
            // sides, column 2 only left. Each inner gap is therefore 2×5dp, the outer edges get
            // none, and every cell gets the 12dp bottom space. For example, position 4 is a middle
            // cell.
            val position = parent.getChildLayoutPosition(view)

            outRect.bottom = bottomPadding
            when (position % 3) {
                0 -> {
                    outRect.right = horizontalPadding
                }
                1 -> {
                    outRect.right = horizontalPadding
                    outRect.left = horizontalPadding
                }
                2 -> {
                    outRect.left = horizontalPadding
                }
            }
        }

    }

    /**
     * Holds the recommended seasons in insertion order and binds each one to a SeasonViewHolder.
     * Items are only ever added, and each addition refreshes the whole list.
     */
    inner class SeasonAdapter : RecyclerView.Adapter<SeasonViewHolder>() {
        private val seasons: MutableList<BangumiRecommendSeason> = mutableListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
            return SeasonViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.bili_app_list_item_endpage_bangumi, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
            holder.bind(seasons.get(position), position)
        }

        override fun getItemCount(): Int {
            return seasons.size
        }


        /**
         * A null list does nothing, not even a refresh. A non-empty or empty list is appended and
         * then triggers a full notifyDataSetChanged.
         */
        fun addSeasons(seasons: List<BangumiRecommendSeason>?) {
            seasons?.let {
                for (item in it) {
                    this.seasons.add(item)
                }
                notifyDataSetChanged()
            }
        }

    }

    inner class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Cell width is the screen width minus 44dp, split into three. On a 1080px-wide screen at
         * density 3 that is (1080 − 132) / 3 = 316px. It is computed once per holder.
         */
        private var itemWidth = (BangumiHelper.getScreenWidth(BiliContext.application()) - BangumiHelper.dpToPx(
            BiliContext.application(),
            44F
        )) / 3
        private val coverIv = itemView.findViewById<StaticImageView>(R.id.cover)
        private val titleTv = itemView.findViewById<TextView>(R.id.title)
        private val subTitleTv = itemView.findViewById<TextView>(R.id.sub_title)

        /**
         * Season type 2 is the only kind whose subtitle is hidden.
         */
        private fun isSpecialSeasonType(seasonType: Int): Boolean =
            seasonType == 2


        fun bind(data: BangumiRecommendSeason?, pos: Int) {
            // Height is width / 0.75, giving a 3:4 portrait cover: 316px wide gives 421px tall.
            // The size is set even when data is null.
            val coverHeight = (itemWidth.toDouble() / 0.75).toInt()
            coverIv.layoutParams.width = itemWidth
            coverIv.layoutParams.height = coverHeight

            // With null data only the cover size changes. The image, texts and click listener from
            // the holder's previous binding remain.
            data?.let {

                BangumiHelper.loadImageUrl(it.cover, coverIv)

                titleTv.text = it.title
                if (isSpecialSeasonType(it.seasonType)) {
                    // INVISIBLE rather than GONE keeps the subtitle's space, so cells in a row
                    // keep the same height.
                    subTitleTv.visibility = View.INVISIBLE
                } else {
                    subTitleTv.visibility = View.VISIBLE
                }

                subTitleTv.text = BangumiSeasonHelper.getNewEpIndexShow(it)
                // The listener captures the item and the position from bind time. Both are passed
                // to the bangumi listener, which is read when the click happens, so a listener set
                // later is still used.
                itemView.setOnClickListener { view ->
                    bangumiClickListener?.onClick(this@BangumiVerticalEndPageView, it, pos)
                }
            }
        }
    }
}
