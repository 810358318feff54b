/*
 * Builds sort and filter radio menus from a NorraRiaAttentionConfig, one inflated item per
 * non-null entry, and passes the user's choices out through two nullable callbacks. Item taps go
 * to SortItemClickListener and FilterItemClickListener, which call back into toggleFilterMenu,
 * buildFilterLabel and reportClick. Whether the filter menu is open is not kept in a field. It is
 * read from whether mask is shown, and flipped by rebuilding constraints under an animated
 * transition. Set sortChangedListener before bindConfig, because binding announces the first sort
 * entry.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

import android.content.Context
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.ConstraintSet.BOTTOM
import android.support.constraint.ConstraintSet.TOP
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioButton
import app.player.R
import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttention
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import app.player.ScreenUtils
import kotlinx.android.synthetic.main.bili_live_layout_attention_sort_filter.view.*

class LiveAttentionSortFilterView constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : ConstraintLayout(context, attrs, defStyle) {

    // Receives index and config of the chosen sort entry, on click and once for entry 0 during
    // bindConfig.
    var sortChangedListener: ((Int, NorraRiaAttentionConfig.Config) -> Unit)? = null
    // Receives the chosen filter entry only after the menu toggle transition has ended.
    var filterChangedListener: ((Int, NorraRiaAttentionConfig.Config) -> Unit)? = null

    // Inflates into this view, so synthetic ids like filter_menu, sort_menu, mask and triangle
    // resolve to its children.
    init {
        inflate(context, R.layout.bili_live_layout_attention_sort_filter, this)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // Each call appends new items without removing old ones and re-fires the sort callback for
    // entry 0.
    fun bindConfig(data: NorraRiaAttentionConfig) {
        populateSortMenu(data)
        populateFilterMenu(data)
    }

    /**
     * 作用在于恢复选中的状态为默认选中状态
     */
    fun resetFilterSelection() {
        // Clears the button highlight and rechecks the first child without calling
        // filterChangedListener; a non-RadioButton first child is left alone.
        filter.isSelected = false
        val menuGroup = filter_menu
        if (menuGroup.childCount > 0) {
            val childAt = filter_menu.getChildAt(0)

            if (childAt is RadioButton) {
                childAt.isChecked = true
            }
        }
    }

    private fun populateFilterMenu(config: NorraRiaAttentionConfig) {
        val inflater = LayoutInflater.from(context)
        // Null list or entries are skipped, but index still counts them, so listener indexes
        // follow the source list rather than the child order.
        config.filterConfigs?.forEachIndexed { index, filterConfig ->
            filterConfig?.let {
                // attachToRoot is false so the item gets filter_menu's layout params before
                // addView attaches it.
                val view = inflater.inflate(R.layout.bili_live_item_attention_filter, filter_menu, false).also {
                    it.setOnClickListener(FilterItemClickListener(filterConfig, index, this, inflater))
                    filter_menu.addView(it)
                }
                if (view is RadioButton) {
                    view.text = buildFilterLabel(filterConfig)
                    // Only entry 0 starts checked; if entry 0 is null, no item is checked.
                    view.isChecked = index == 0
                }
            }
        }

        // With no filter entries, filter and mask get no click listeners, so the menu cannot be
        // opened here.
        if (config.filterConfigs.orEmpty().isNotEmpty()) {
            // 点击筛选按钮 弹出筛选激励
            filter.setOnClickListener { toggleFilterMenu() }

            //点击筛选蒙层时收起筛选栏
            mask.setOnClickListener { if (mask.isShown) toggleFilterMenu() }

        }
    }

    internal fun buildFilterLabel(filterConfig: NorraRiaAttentionConfig.Config): String? {
        // The default rule shows its raw title; any other title is formatted through
        // live_attention_filter_menu.
        return if (filterConfig.id == NorraRiaAttention.DEFAULT_FILTER_RULE) filterConfig.title else context.getString(R.string.live_attention_filter_menu, filterConfig.title)
    }

    // 切换筛选菜单的展开状态，并在过渡监听回调中执行 function
    internal fun toggleFilterMenu(function: (() -> Unit)? = null) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        // Clearing filter_menu's constraints lets the single connect below fully decide its
        // position.
        constraintSet.clear(filter_menu.id)
        // Mask hidden means closed: 0 is VISIBLE, and tying the menu's top to scrollView's bottom
        // places it below.
        if (!mask.isShown) {

            constraintSet.setVisibility(mask.id, 0)

            constraintSet.setVisibility(triangle.id, 0)

            constraintSet.connect(filter_menu.id,
                    TOP,
                    scrollView.id,
                    BOTTOM,
                    0)
        } else {
            // Closing: 8 is GONE, and aligning the menu's bottom with scrollView's bottom moves it
            // back up.
            constraintSet.setVisibility(mask.id, 8)

            constraintSet.setVisibility(triangle.id, 8)

            constraintSet.connect(filter_menu.id,
                    BOTTOM,
                    scrollView.id,
                    BOTTOM,
                    0)
        }

        val pipelineConfig = AutoTransition()
        // The listener is attached before the transition starts, so function runs when the
        // animation ends, not at applyTo.
        pipelineConfig.addListener(TransitionEndListener(function))

        // Must precede applyTo so the constraint change is animated.
        TransitionManager.beginDelayedTransition(this, pipelineConfig)
        constraintSet.applyTo(this)
    }

    private fun populateSortMenu(config: NorraRiaAttentionConfig) {
        val inflater = LayoutInflater.from(context)
        config.sortConfigs?.forEachIndexed { index, sortConfig ->
            sortConfig?.let {
                val item = inflater.inflate(R.layout.bili_live_item_attention_sort, sort_menu, false).also {
                    it.setOnClickListener(SortItemClickListener(index, sortConfig, this, inflater, config))
                    sort_menu.addView(it)
                }
                if (item is RadioButton) {
                    item.text = sortConfig.title
                    item.isChecked = index == 0
                }
                // Compared with the full list size, so a null last entry means no item gets the
                // 88dp right margin.
                if (index == config.sortConfigs.orEmpty().size - 1) {
                    (item.layoutParams as LinearLayout.LayoutParams).rightMargin = ScreenUtils.dpToPx(context, 88.0f)
                }
                if (index == 0) {
                    // The first entry is announced at bind time; a null entry 0 means no
                    // announcement.
                    sortChangedListener?.invoke(index, sortConfig)
                }
            }
        }
    }

    internal fun reportClick(eventId: String, params: String) {
        // Params are URI-encoded; the same task is reported directly and again through
        // reportWithName as attention menu.
        val eventTask = LiveClickEventTask.Builder()
                .setEventId(eventId)
                .setParams(Uri.encode(params))
                .build()
        eventTask.report()
        reportWithName("attention menu", eventTask)
    }

    companion object

}
