/*
 * Builds and drives a collapsible sort-filter header for a topic list. The constructor inflates
 * the header, shows the first tab's name and lays the tabs out as tappable chips in rows inside
 * tagsContainer. Picking a chip restyles it, updates the header label and passes that tab to
 * fragment.onSortSelected. Tapping the filter bar toggles the chip panel, and tapping the
 * background collapses it; both directions animate panel height and background alpha over 250 ms
 * through applyAnimationFrame. The panel's visibility, GONE or VISIBLE, is the state that toggle,
 * expand and collapse all check.
 */
package com.bilibili.bplus.following.topic.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.ThemeUtils
import app.player.DimensionUtils2
import com.bilibili.bplus.following.topic.ui.BaseTopicFragment
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.TopicFollowingInfo
import com.bilibili.bplus.followingcard.helper.MathUtils
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView

class TopicFilterHeader(
    private val tabList: List<TopicFollowingInfo.TabsBean>,
    val fragment: BaseTopicFragment,
    private val parent: ViewGroup,
) {
    /**
     * Chips per row when deciding where a new row starts.
     */
    private val numColumn = 3

    val headerView: View
    val tagsContainer: LinearLayout
    private val filtersLayout: RelativeLayout
    val background: View
    private val tvFilterNameHeader: TextView

    private val tvFilter: TintTextView
    private val ivFilter: TintImageView

    /**
     * The chip styled as selected. Chip click handlers compare against it, so tapping the current
     * chip only collapses the panel.
     */
    var selectedView: View? = null
        private set

    init {
        val ctx = parent.context
        val holder = CardViewHolder.create(
            ctx,
            parent,
            FollowingCardR.FollowingLayout.item_following_card_topic_filter_header
        )
        headerView = holder.itemView
        tagsContainer = holder.findView(FollowingCardR.FollowingId.ll_show_tags)
        filtersLayout = holder.findView(FollowingCardR.FollowingId.rl_filters)

        background = holder.findView(FollowingCardR.FollowingId.fl_bg)
        tvFilterNameHeader = holder.findView(FollowingCardR.FollowingId.tv_filter_name_header)

        tvFilter = holder.findView(FollowingCardR.FollowingId.tv_filter)
        ivFilter = holder.findView(FollowingCardR.FollowingId.iv_filter)
        // The first tab's flag is set before any chips are built, so setTagSelected in the loop
        // below styles it as selected. An empty tab list leaves the header text as inflated.
        tabList.firstOrNull()?.apply {
            tvFilterNameHeader.text = this.tabName ?: ""
            isSelected = true
        }

        holder.setOnClick(FollowingCardR.FollowingId.ll_filter_click) {
            toggle(tagsContainer)
        }
        background.setOnClickListener {
            collapse(tagsContainer)
        }

        // Holds the row being filled. A new row opens every 3 tabs, so indices 0..2 share row one,
        // 3..5 row two, and so on.
        var view: LinearLayout? = null
        // With exactly two tabs the row's weightSum is 2, so each weight-1 chip takes half the
        // width; otherwise it is 3, a third each.
        var numColumn = if (tabList.size == 2) 2 else 3
        for (i in tabList.indices) {
            val tab = tabList[i]
            if (i % this.numColumn == 0) {
                view = LinearLayout(ctx)
                view.weightSum = numColumn.toFloat()
                view.orientation = LinearLayout.HORIZONTAL
                tagsContainer.addView(view)
            }
            val item = LayoutInflater.from(ctx).inflate(
                FollowingCardR.FollowingLayout.item_following_card_topic_filter_header_item,
                view,
                false
            )
            // The tab is kept in the view's tag, and setTagSelected and the click handler read it
            // back from there.
            item.tag = tab
            val label = item.findViewById<TextView>(FollowingCardR.FollowingId.tv_filter_name)
            label.text = tab.tabName ?: ""
            // A chip whose tab is already flagged becomes selectedView and sets the header label;
            // if several are flagged, the last one built wins.
            setTagSelected(item, tab.isSelected)
            if (tab.isSelected) {
                selectedView = item
            }
            // 每个item等分一行的宽度
            val lp = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
            )
            item.layoutParams = lp
            val numc = numColumn
            // Tapping another chip clears the old chip's style and flag, selects the new one and
            // notifies the fragment. Any tap, including one on the current chip, then collapses
            // the panel.
            item.setOnClickListener { v ->
                if (v !== selectedView) {
                    if (v.tag != null) {
                        selectedView?.let { setTagSelected(it, false) }
                        setTagSelected(v, true)

                        fragment.onSortSelected(v.tag as TopicFollowingInfo.TabsBean)
                    }
                }
                collapse(tagsContainer)
            }
            // The row is never null here, because index 0 always opens a row before the first item
            // is added.
            view!!.addView(item)
        }
    }



    /**
     * @param dy 列表滑动的距离
     * 修改header内容的偏移
     * @return 是否要填补header的空间(当偏移后的header可见位置大于0则认为需要填补空间)
     */
    fun offsetContent(dy: Int): Boolean {
        // For example, dy = 30 moves both views up 30 px, and with a 100 px filter bar the check
        // gives -30 + 100 > 0, true; at dy = 100 it becomes false.
        val curY = -dy.toFloat()
        tagsContainer.translationY = curY
        filtersLayout.translationY = curY
        return curY + filtersLayout.height > 0
    }

    /**
     * Colors the filter label and icon with the theme color while the panel is open and reverts to
     * grey when it is closed. The icon tint changes only on API 21 and above, where
     * setImageTintList exists.
     */
    private fun updateFilterState(isExpanded: Boolean) {
        if (!isExpanded) {
            tvFilter.setTextColorById(FollowingCardR.FollowingColor.following_color_text_grey)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivFilter.setImageTintList(null)
            }
        } else {
            tvFilter.setTextColorById(FollowingCardR.FollowingColor.theme_color_secondary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivFilter.setImageTintList(
                    ColorStateList.valueOf(
                        ThemeUtils.resolveColor(
                            tvFilter.context,
                            FollowingCardR.FollowingColor.theme_color_secondary
                        )
                    )
                )
            }
        }
    }

    private fun setTagSelected(itemView: View, isSelect: Boolean) {
        // Views without a TabsBean tag are left untouched.
        if (itemView.tag != null && (itemView.tag is TopicFollowingInfo.TabsBean)) {
            val tab = (itemView.tag as TopicFollowingInfo.TabsBean)
            // The flag is written back onto the tab object itself, so the entries of tabList
            // follow the current choice.
            tab.isSelected = isSelect
            val tvName = itemView.findViewById<TextView>(FollowingCardR.FollowingId.tv_filter_name)
            if (!isSelect) {
                tvName.setTextColor(
                    ThemeUtils.resolveColor(
                        tvName.context,
                        FollowingCardR.FollowingColor.following_color_text_grey
                    )
                )
                tvName.paint.isFakeBoldText = false
                tvName.background = null
            } else {
                tvName.setTextColor(
                    ThemeUtils.resolveColor(
                        tvName.context,
                        FollowingCardR.FollowingColor.theme_color_secondary
                    )
                )
                tvName.paint.isFakeBoldText = true
                tvName.setBackgroundResource(FollowingCardR.FollowingDrawable.shape_roundrect_search_tag)
                // Only selecting updates selectedView and the header label. Deselecting leaves
                // selectedView on the old view until the next selection replaces it.
                selectedView = itemView
                tvFilterNameHeader.text = tab.tabName ?: ""
            }
        }
    }

    fun toggle(llMain: LinearLayout) {
        // Only GONE counts as closed; an INVISIBLE panel goes to collapse, which ignores it.
        if (llMain.visibility == View.GONE) {
            expand(llMain)
        } else {
            collapse(llMain)
        }
    }

    fun expand(llMain: LinearLayout) {
        if (llMain.visibility == View.GONE) {
            // Reports the sort click with the current tab's trackValue, or an empty string when no
            // tab is current.
            val trackValue = if (fragment.currentTab != null) fragment.currentTab!!.trackValue else ""
            FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("dt_topic_sort_click")
                    .args(fragment.hideLocation())
                    .args3(trackValue)
                    .build()
            )

            val childCount = llMain.getChildCount()
            // Each row is taken as 40 dp tall, so 7 tabs give 3 rows and a target of 120 dp in
            // pixels.
            val targetHeight = DimensionUtils2.dpToPx(llMain.context, 40f) * childCount
            val animation = ValueAnimator.ofFloat(0f, 1f)
            animation.duration = 250
            animation.interpolator = AccelerateDecelerateInterpolator()
            animation.addListener(object : AnimatorListenerAdapter() {
                // The panel and background are made visible as the animation starts, so the
                // growing height can be seen.
                override fun onAnimationStart(animation: Animator?) {
                    updateFilterState(true)
                    llMain.visibility = View.VISIBLE
                    background.visibility = View.VISIBLE
                }
            })
            animation.addUpdateListener {
                applyAnimationFrame(llMain, it, targetHeight)
            }
            animation.start()
        }
    }

    fun applyAnimationFrame(llMain: LinearLayout, animation: ValueAnimator, targetHeight: Int) {
        val params = llMain.layoutParams
        // The animated fraction scales the target height; for example, 0.5 of 120 px gives 60 px.
        params.height = ((animation.getAnimatedValue() as Float) * targetHeight).toInt()
        llMain.layoutParams = params
        val progress = animation.getAnimatedValue() as Float
        // The background alpha follows the same progress through interpolate over identical 0..1
        // ranges, so it fades in step with the height.
        val alpha = MathUtils.interpolate(
            srcNow = progress,
            src1 = 0f,
            src2 = 1f,
            dst1 = 0f,
            dst2 = 1f
        ).toFloat()
        background.alpha = alpha
    }

    fun collapse(llMain: LinearLayout) {
        if (llMain.visibility == View.VISIBLE) {
            val childCount = llMain.getChildCount()
            val targetHeight = DimensionUtils2.dpToPx(llMain.context, 40f) * childCount
            // Running from 1 to 0 lets the same frame function shrink the height back down.
            val animation = ValueAnimator.ofFloat(1f, 0f)
            animation.duration = 250
            animation.interpolator = AccelerateDecelerateInterpolator()
            animation.addListener(object : AnimatorListenerAdapter() {
                // Visibility becomes GONE only after the height reaches 0. This lets toggle and
                // expand see the panel as closed again, while collapse ignores further taps until
                // then.
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Restores the grey label and clears the icon tint once the panel is fully
                    // closed.
                    updateFilterState(false)
                    llMain.visibility = View.GONE
                    background.visibility = View.GONE
                }
            })
            animation.addUpdateListener {
                applyAnimationFrame(llMain, it, targetHeight)
            }
            animation.start()
        }
    }
}
