/*
 * Renders the empty state of the history list. The nested factory inflates the shared placeholder
 * layout and wraps it in this holder, and each bind fills the image and the text with fixed
 * resources. HistoryAdapter passes this factory in as its empty-view factory.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.ResourceIds6
import com.bilibili.norraria.skadapter.EmptyItem
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.SkResources
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.magicasakura.widgets.TintTextView

internal class EmptyHistoryViewHolder(itemView: View) : ItemViewHolder<EmptyItem>(itemView) {

    override fun bindItem(item: EmptyItem) {
        bindEmptyState(item)
    }

    /**
     * The item's contents are never read. Every bind sets the same picture and empty-history
     * message, so rebinding a recycled view gives the same result.
     */
    fun bindEmptyState(item: EmptyItem) {
        itemView.findViewById<ImageView>(ResourceIds6.Id.image).setImageResource(SkResources.Drawable.ic_empty_cute_girl_box)
        itemView.findViewById<TintTextView>(ResourceIds6.Id.text).setText(ResourceIds6.LiveStringIds.live_more_history_empty)
    }

    class EmptyHistoryViewHolderFactory : ItemDelegate<EmptyItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<EmptyItem> {
            return EmptyHistoryViewHolder(parent.inflate2(SkResources.Layout.bili_live_default_place_holder))
        }
    }
}
