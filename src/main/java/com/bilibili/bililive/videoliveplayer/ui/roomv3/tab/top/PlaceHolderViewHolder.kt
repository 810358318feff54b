/*
 * Fills a list's empty-state row with a fixed image and a text supplied by the factory's callback,
 * and makes the whole row a retry trigger.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.R
import com.bilibili.norraria.skadapter.EmptyItem
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.magicasakura.widgets.TintTextView

class PlaceHolderViewHolder(itemView: View, private val callback: () -> String) : ItemViewHolder<EmptyItem>(itemView) {

    override fun bindItem(item: EmptyItem) {
        bindEmptyItem(item)
    }

    fun bindEmptyItem(item: EmptyItem) {
        itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_empty_cute_girl_box)
        // The callback is invoked on every bind, so the text is read again each time the row is
        // shown.
        itemView.findViewById<TintTextView>(R.id.text).text = callback()
        // retryFun is read when the row is clicked; a null retryFun makes the click do nothing.
        itemView.setOnClickListener {
            item.retryFun?.invoke()

        }
    }

    class Factory(private val callback: () -> String) : ItemDelegate<EmptyItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<EmptyItem> =
                PlaceHolderViewHolder(parent.inflate2(R.layout.bili_live_default_place_holder), callback)

    }
}
