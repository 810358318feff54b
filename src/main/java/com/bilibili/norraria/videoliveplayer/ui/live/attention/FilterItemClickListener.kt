/*
 * Handles a tap on one filter menu entry. It highlights the filter button unless the entry is the
 * default rule, then toggles the menu. It reports the choice to filterChangedListener only once
 * the toggle transition ends, and logs a click event with the entry's label in braces.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

import android.view.LayoutInflater
import android.view.View
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttention
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig
import kotlinx.android.synthetic.main.bili_live_layout_attention_sort_filter.view.*

internal class FilterItemClickListener(val config: NorraRiaAttentionConfig.Config, val index: Int, val sortFilterView: LiveAttentionSortFilterView, private val inflater: LayoutInflater) : View.OnClickListener {
    override fun onClick(view: View?) {
        sortFilterView.filter.isSelected = config.id != NorraRiaAttention.DEFAULT_FILTER_RULE
        sortFilterView.toggleFilterMenu({
            // Deferred to transition end; the listener gets the entry's source-list index and its
            // config.
            sortFilterView.filterChangedListener?.invoke(index, config)
        })
        sortFilterView.reportClick("focus_tagfliter_click", "{${sortFilterView.buildFilterLabel(config)}}")
    }

}
