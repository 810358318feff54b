/*
 * Shows the "view more" row under a home module. bindItem fills the text with a string formatted
 * from item.count and sets a tap handler; the handler opens the module's link and reports the tap
 * with the current refresh id. Factory inflates the row layout once for each new holder.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.ModuleMoreItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleMore
import com.bilibili.magicasakura.widgets.TintTextView
import app.player.LiveRoomRoutes
import common.R

class ViewMoreViewHolder(itemView: View) : ItemViewHolder<ModuleMoreItem>(itemView) {

    /**
     * Throws on null or on anything that is not a ModuleMoreItem.
     */
    fun bind(data: Any?) {
        bindItem(data as ModuleMoreItem)
    }

    override fun bindItem(item: ModuleMoreItem) {
        itemView.apply {
            val title = context.getString(R.string.live_home_view_more_tips_1,item.count)
            findViewById<TintTextView>(R.id.text).text = title
            // The listener is replaced on every bind, so it always uses the latest item's module.
            findViewById<TintTextView>(R.id.text).setOnClickListener {
                LiveRoomRoutes.openAppLink(context,item.module.link)
                reportModuleMore(item.module,LiveHomePresenter.refreshId)
            }
        }
    }

    class Factory : ItemDelegate<ModuleMoreItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<ModuleMoreItem> {
            return ViewMoreViewHolder(parent.inflate2(R.layout.bili_live_layout_home_view_more_video))
        }
    }
}
