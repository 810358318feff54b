/*
 * Binds one followed-series entry to a list row: cover, title, badge, follow button, update text,
 * watch progress and an expand toggle for grouped series. bind stores the item in view.tag, and
 * onClick reads it back from the tag to pass clicks on to the SeriesItemListener along with the
 * adapter position. Parent rows get a different background and 12dp of left padding, child rows
 * 24dp. Only parent rows drive the expand arrow and divider. The companion's create inflates the
 * expected layout, whose ids all the lazy view lookups rely on.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiFollowHelper
import app.player.BangumiHelper
import app.player.CallbackViewHolder
import app.player.GrayscaleFilter
import app.R
import app.player.ThemeUtils
import com.bilibili.bangumi.data.page.follow.entity.SeriesItem
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.bangumi.ui.page.follow.SeriesItemListener
import com.bilibili.base.BiliContext
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * Registers itself as the click listener for the whole row and three child views, then tells them
 * apart in onClick by reference.
 */
class SeriesViewHolder(
    val view: View,
    private val displayMode: Int,
    private val seriesAction: SeriesItemListener
) : CallbackViewHolder(view, null), View.OnClickListener {
    /**
     * Each view is found by id on first access. The four click targets are touched in init, so
     * they resolve at construction and must exist in the inflated layout.
     */
    private val coverIv: ScalableImageView by lazy { view.findViewById<ScalableImageView>(R.id.cover) }
    private val badgeTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.badge) }
    private val titleTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.title) }
    private val infoTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.info) }
    private val updateTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.update_desc) }
    private val watchProgressTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.watch_progress) }

    /**
     * This is a color resource id, not a color value, so it goes through ThemeUtils.getColorById
     * before use.
     */
    private val defaultTextColor = R.color.daynight_color_text_supplementary_dark


    private val mTvLabel by lazy { view.findViewById<TextView>(R.id.tv_label) }
    private val mFlLabel by lazy { view.findViewById<View>(R.id.fl_label) }

    private val mLlExpand by lazy { view.findViewById<View>(R.id.ll_expand) }
    private val mTvSeriesCount by lazy { view.findViewById<TextView>(R.id.tv_series_count) }
    private val mIvExpand by lazy { view.findViewById<ImageView>(R.id.iv_expand) }

    private val mFlFollowContain by lazy { view.findViewById<View>(R.id.fl_follow) }
    private val mLlFollow by lazy { view.findViewById<View>(R.id.ll_follow) }
    private val mFollowIcon by lazy { view.findViewById<StaticImageView>(R.id.iv_follow) }
    private val mFollowText by lazy { view.findViewById<TextView>(R.id.follow) }

    private val divider by lazy { view.findViewById<View>(R.id.divider) }


    /**
     * Set by bind, but onClick works from view.tag instead.
     */
    private var seriesItem: SeriesItem? = null



    /**
     * Every listener is this holder, so any new clickable child also needs a branch in onClick.
     */
    init {
        view.setOnClickListener(this)

        mLlExpand.setOnClickListener(this)
        mFlLabel.setOnClickListener(this)
        mFlFollowContain.setOnClickListener(this)
    }

    /**
     * A null item only clears the tag and leaves the recycled views showing whatever they last
     * held.
     */
    fun bind(item: SeriesItem?) {
        // The tag is written before the null check so that onClick always sees the item most
        // recently bound.
        view.tag = item
        if (item != null) {
            seriesItem = item

            // In dark theme the cover is dimmed before the new image is loaded.
            loadCover()
            BangumiHelper.loadImageUrl(item.cover, coverIv)

            titleTv.text = item.title

            // Parent and child rows are told apart only by background and indentation, 12dp
            // against 24dp.
            if (item.isParent) {
                view.setBackgroundResource(R.color.daynight_color_view_background2)
                view.setPadding(
                    BangumiHelper.dpToPx(
                        BiliContext.application(),
                        12f
                    ), 0, 0, 0
                )
            } else {
                view.setBackgroundResource(R.color.daynight_color_gray_background)
                view.setPadding(
                    BangumiHelper.dpToPx(
                        BiliContext.application(),
                        24f
                    ), 0, 0, 0
                )
            }

            //follow
            mFollowText.text = BangumiFollowHelper.getFollowStatusText(
                BiliContext.application(),
                BangumiSeasonHelper.isFormalSeasonType(item.seasonType),
                item.follow,
                item.canWatch
            )

            // This holds the icon value handed to loadImage, not display text.
            val followText = BangumiFollowHelper.getFollowIcon(
                BangumiSeasonHelper.isFormalSeasonType(item.seasonType),
                item.follow,
                item.canWatch
            )
            // A followed item gets a gray button, supplementary text color and no icon. An
            // unfollowed one gets a pink button, white text and a visible icon. If the application
            // context is null, the text color falls back to 0.
            val drawableResid: Int
            if (item.follow) {
                drawableResid = R.drawable.bangumi_selector_button_solid_gray_radius_2
                mFollowText.setTextColor(
                    BiliContext.application()?.resources?.getColor(
                        R.color.daynight_color_text_supplementary_dark
                    ) ?: 0
                )
                mFollowIcon.visibility = View.GONE
            } else {
                drawableResid = R.drawable.selector_button_solid_bangumi_pink_radius_2
                mFollowText.setTextColor(
                    BiliContext.application()?.resources?.getColor(
                        R.color.daynight_color_text_button_white
                    ) ?: 0
                )
                // The vector icon is set first and then replaced by the loaded image, but only
                // when getFollowIcon returns a non-empty value.
                BangumiFollowHelper.setVectorIcon(
                    mFollowIcon,
                    R.drawable.ic_vector_info_chase_number,
                    R.color.white
                )

                if (!TextUtils.isEmpty(followText)) {
                    BangumiFollowHelper.loadImage(followText, mFollowIcon)
                }
                mFollowIcon.visibility = View.VISIBLE
            }
            mLlFollow.setBackgroundResource(drawableResid)

            // Has no effect for child rows.
            updateExpandState(item.isExpand, item.isParent)

            // The shown count adds one for the item itself: a subList of 3 shows 4. With no
            // sublist the expand area stays INVISIBLE, so it still takes up space.
            val seriesSize = item.series?.subList?.size ?: 0
            if (seriesSize > 0) {
                mLlExpand.visibility = View.VISIBLE
                // the shown count includes the item itself
                mTvSeriesCount.text = BiliContext.application()
                    ?.getString(R.string.bangumi_fav_series_count, (seriesSize + 1).toString())
            } else {
                mLlExpand.visibility = View.INVISIBLE
            }


            // when set, the title may use two lines
            var hideLabel: Boolean
            // hideLabel starts true when the series title is empty. displayMode 1 and seasonType 2
            // later force it to true, and its final value picks the title's maxLines.
            if (TextUtils.isEmpty(item.series?.title)) {
                mTvLabel.visibility = View.INVISIBLE
                hideLabel = true
            } else {
                mTvLabel.text = item.series?.title
                mTvLabel.visibility = View.VISIBLE
                hideLabel = false
            }

            // Any other displayMode leaves infoTv as the recycled row left it.
            when (displayMode) {
                1 -> {
                    infoTv.visibility = View.GONE
                    hideLabel = true
                }
                2 -> {
                    val builder = StringBuilder()

                    if (!TextUtils.isEmpty(item.seasonTypeName)) {
                        builder.append(item.seasonTypeName)
                    }

                    // The first area is joined with " | ", or stands alone if the type name is
                    // empty. The next two use "、", and any further areas are dropped. For example,
                    // "TV" with areas A, B, C, D gives "TV | A、B、C".
                    if (!item.areas.isEmpty()) {
                        var i = 0
                        for (areas in item.areas) {
                            if (i == 0) {
                                if (builder.isEmpty()) {
                                    builder.append(areas?.name)
                                } else {
                                    builder.append(" | ").append(areas?.name)
                                }
                            } else {
                                if (i <= 2) {
                                    builder.append("、").append(areas?.name)
                                }
                            }
                            i++
                        }
                    }

                    infoTv.text = builder
                    infoTv.visibility = View.VISIBLE
                }
            }

            // Season type 2 hides the update line, which also lets the title use two lines.
            when (item.seasonType) {
                2 -> {
                    updateTv.visibility = View.GONE
                    hideLabel = true
                }
                else -> {
                    updateTv.visibility = View.VISIBLE
                    updateTv.text = item.newEp?.indexShow ?: ""
                }
            }


            // highlight the update text unless the latest episode was already watched
            var resid: Int? = null
            // resid stays null when there is no newEp, so the default color applies.
            val newEp = item.newEp
            if (newEp != null) {
                // The text is highlighted in the theme's secondary color only when the episode is
                // new and its id differs from the last watched episode id. For example, new ep 7
                // with last watched 7 keeps the default color.
                resid = if (newEp.isNew) {
                    val newEpId = newEp.id
                    val progressLastEpId = item.progress?.lastEpId ?: 0
                    if (progressLastEpId is Long && newEpId == progressLastEpId) {
                        defaultTextColor
                    } else {
                        R.color.theme_color_secondary
                    }
                } else {
                    defaultTextColor
                }
            }
            updateTv.setTextColor(
                ThemeUtils.getColorById(
                    view.context,
                    resid ?: defaultTextColor
                )
            )

            // Both a null and an empty progress text fall back to the "not watched" string.
            var `val`: String? = item.progress?.indexShow

            //观看进度
            if (`val` == null) {
                `val` = BangumiHelper.getStringById(R.string.bangumi_common_section_content_not_watched)
            }
            watchProgressTv.text =
                    if (TextUtils.isEmpty(`val`)) BangumiHelper.getStringById(R.string.bangumi_common_section_content_not_watched) else `val`


            // Badge types 0, 1 and 2 map to pink, blue and gold. Any other type gets pink.
            if (item.badge.isNullOrEmpty()) {
                badgeTv.visibility = View.GONE
            } else {
                badgeTv.visibility = View.VISIBLE
                badgeTv.text = item.badge
                when (item.badgeType) {
                    0 -> badgeTv.setBackgroundResource(R.drawable.bangumi_shape_badge_pink)
                    1 -> badgeTv.setBackgroundResource(R.drawable.bangumi_shape_badge_blue)
                    2 -> badgeTv.setBackgroundResource(R.drawable.bangumi_shape_badge_gold)
                    else -> badgeTv.setBackgroundResource(R.drawable.bangumi_shape_badge_pink)
                }
            }
            // The title gets two lines whenever the label line is hidden, and one line otherwise.
            titleTv.maxLines =
                    if (hideLabel) {
                        2
                    } else {
                        1
                    }
        }
    }

    /**
     * Calls for non-parent rows change nothing. When expanded, the arrow turns 180 degrees and the
     * divider is hidden but still takes up space.
     */
    private fun updateExpandState(isExpand: Boolean, parent: Boolean) {
        if (parent) {
            if (isExpand) {
                mIvExpand.rotation = 180f
                divider.visibility = View.INVISIBLE
            } else {
                mIvExpand.rotation = 0f
                divider.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The source is matched by identity against the cached views. Each branch reads the item from
     * view.tag, so it matches the last bind.
     */
    override fun onClick(v: View?) {
        if (v === this.view) {
            seriesAction.onSeriesItemClick(view.tag as? SeriesItem?)
        } else if (v === mLlExpand || v === mFlLabel) {
            val item = view.tag as? SeriesItem
            if (item != null) {
                // Only the arrow and divider flip here; item.isExpand is not changed, so the next
                // bind restores whatever the item holds.
                updateExpandState(!item.isExpand, true)
                seriesAction.onSeriesItemFollow(item, getItemPosition())
            }
        } else if (v === mFlFollowContain) {
            // Goes to onSeriesItemUnfollow whatever the item's current follow state is.
            seriesAction.onSeriesItemUnfollow(view.tag as? SeriesItem?, getItemPosition())
        }
    }

    /**
     * Applies the grayscale dimming to the cover only when the app is in dark theme.
     */
    private fun loadCover() {
        GrayscaleFilter.setDimmed(coverIv, BangumiHelper.isDarkTheme(BiliContext.application()))
    }

    companion object {
        private val LAYOUT_ID = R.layout.bangumi_item_sheet_series

        /**
         * Exposes the row layout id, for example for callers that need the layout used by create.
         */
        val layoutId: Int
            get() = LAYOUT_ID

        @JvmStatic
        fun create(
            parent: ViewGroup?,
            displayMode: Int,
            seriesAction: SeriesItemListener
        ): SeriesViewHolder {
            val inflater = LayoutInflater.from(parent?.context)
            // attachToRoot is false because the list attaches the row itself; the parent is passed
            // only for its layout params.
            val itemView = inflater.inflate(layoutId, parent, false)
            return SeriesViewHolder(itemView, displayMode, seriesAction)
        }
    }
}
