/*
 * Renders a module header row on the live home, showing the title and a "more" link. Listeners are
 * attached once in init, and both the title and the more text call openLink. openLink reads
 * createFragment when tapped to open the module's link and report the "more" click. bindItem only
 * sets the title and reports the module as shown.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.ModuleRoomsHeader
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleMore
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleShow
import com.bilibili.magicasakura.widgets.TintTextView

class PartitionViewHolder(itemView: View) : ItemViewHolder<ModuleRoomsHeader>(itemView) {

    /**
     * The listeners are set here rather than in bindItem, so a recycled holder keeps exactly one
     * listener per view.
     */
    init {
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.text_more)
                .setOnClickListener { openLink() }
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.title)
                .setOnClickListener { openLink() }
    }

    fun bind(`object`: Any) {
        val item = `object` as ModuleRoomsHeader
        bindItem(item)
    }

    private fun openLink() {
        val module = createFragment.moduleUnit.moduleInfo
        LiveRoomRoutes.openAppLink(itemView.context, module.link)
        reportModuleMore(createFragment.moduleUnit.moduleInfo, LiveHomePresenter.refreshId)
    }

    override fun bindItem(item: ModuleRoomsHeader) {
        val module = item.moduleUnit.moduleInfo
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.title).apply {
            text = module.title
        }
        // This runs on every bind with no guard, so scrolling the header back into view reports it
        // again.
        reportModuleShow(item.moduleUnit)
    }

    class PartitionFactory : ItemDelegate<ModuleRoomsHeader>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<ModuleRoomsHeader> {
            return PartitionViewHolder(parent.inflate2(ResourceIds2.Layouts.bili_live_layout_home_partition))
        }

    }
}
