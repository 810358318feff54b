/*
 * Handles a tap on one sort entry. It notifies sortChangedListener with the entry's index and
 * config, then logs a click event with the title in braces.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

import android.view.LayoutInflater
import android.view.View
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig
import kotlinx.android.synthetic.main.bili_live_layout_attention_sort_filter.view.*

internal class SortItemClickListener(val index: Int, val config: NorraRiaAttentionConfig.Config, val sortFilterView: LiveAttentionSortFilterView, private val inflater: LayoutInflater, private val attentionConfig: NorraRiaAttentionConfig) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A shown mask means the filter menu is open; the callback then waits for the closing
        // transition to end, otherwise it fires at once.
        if (sortFilterView.mask.isShown) {
            // 点击排序按钮的时候，如果筛选列表展示的情况下进行收起菜单
            sortFilterView.toggleFilterMenu({
                sortFilterView.sortChangedListener?.invoke(index, config)
            })
        } else {
            sortFilterView.sortChangedListener?.invoke(index, config)
        }
        sortFilterView.reportClick("focus_tagsort_click", "{${config.title}}")
    }

}
