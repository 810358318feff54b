/*
 * Fills a horizontal LinearLayout with one equal-width data-bound view per home action. Each view
 * is backed by a HomeActionHolder built from the action, its index and the navigator. The list is
 * kept as the view's tag and compared by equals, so rebinding an equal list leaves the existing
 * children in place.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.player.HomeActionBinding
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.entrance.HomeAction
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import kotlin.jvm.JvmStatic

object HomeActionBinder {
    @JvmStatic
    fun bind(view: LinearLayout, actions: ArrayList<HomeAction>?, navigator: EntranceView) {
        val viewTag = view.tag
        // A null or empty list returns without clearing, so the old children stay.
        if (actions?.isNotEmpty() == true) {
            // 数据有变化才需要更新
            if (viewTag == null || viewTag != actions) {
                // 记录更新该view对应的数据
                view.tag = actions
                view.removeAllViews()
                val layoutInflater = LayoutInflater.from(view.context)
                // Null entries are skipped but still use up an index, so i stays the position in
                // the original list.
                for ((i, action) in actions.withIndex()) {
                    action?.let {
                        val binding: HomeActionBinding = DataBindingUtil.inflate(layoutInflater, ResourceIds2.layout.bangumi_item_home_action, view, false)
                        binding.setViewModel(HomeActionHolder(action, i, navigator))
                        // Width 0 with weight 1 splits the row evenly; four actions each get a
                        // quarter.
                        val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F)
                        binding.root.layoutParams = lp
                        view.addView(binding.root)
                    }
                }
            }
        }
    }
}
