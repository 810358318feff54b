/*
 * Renders the list row that leads to the full live home. The factory inflates the load-all layout,
 * and each bind sets a click listener on the view-all text. The listener opens the live home, then
 * reports a click event tagged with LiveHomePresenter.refreshId, once through EventReporter and
 * once through reportWithName under "all".
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeItem
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import com.bilibili.magicasakura.widgets.TintTextView

class LoadAllViewHolder(itemView: View) : ItemViewHolder<LiveHomeItem>(itemView) {

    fun bind(`object`: Any) {
        val item = `object` as LiveHomeItem
        bindItem(item)
    }

    override fun bindItem(item: LiveHomeItem) {
        // setOnClickListener replaces any earlier listener, so rebinding a recycled holder never
        // stacks handlers. The bound item itself is not read.
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.text_view_all).apply {
            setOnClickListener {
                LiveRoomRoutes.openLiveHome(itemView.context)
                // refreshId is read when the row is tapped, not when it is bound.
                val task = LiveClickEventTask.Builder().setEventId("index_bottommore_click")
                        .setExtra(LiveHomePresenter.refreshId).build()
                EventReporter.report(task)
                reportWithName("all", task)
            }
        }
    }

    class LoadAllFactory : ItemDelegate<LiveHomeItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveHomeItem> {
            return LoadAllViewHolder(parent.inflate2(ResourceIds2.Layouts.bili_live_layout_home_load_all))
        }
    }
}
