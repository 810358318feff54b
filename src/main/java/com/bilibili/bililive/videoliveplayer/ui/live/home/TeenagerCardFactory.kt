package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2

/**
 * Delegate for NorraRiaV2 rows. The view factory and the binder must agree on the view type,
 * because CardBinder casts itemView to LiveAreaVideoCard.
 */
internal class TeenagerCardFactory(private val binder: (RecyclerView.ViewHolder, NorraRiaV2) -> Unit, private val viewFactory: (ViewGroup) -> View) : ItemDelegate<NorraRiaV2>() {
    override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaV2> {
        return object : ItemViewHolder<NorraRiaV2>(viewFactory(parent)) {
            override fun bindItem(item: NorraRiaV2) {
                binder(this, item)
            }
        }
    }
}
