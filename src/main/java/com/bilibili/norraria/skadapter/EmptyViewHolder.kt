/*
 * Shows the empty-state row. Creator inflates the shared placeholder layout, and bindItem fills in
 * a fixed image and text. bindItem also makes a tap anywhere on the row run the item's retry
 * action, and does nothing on tap when the item has none.
 */
package com.bilibili.norraria.skadapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bilibili.magicasakura.widgets.TintTextView

class EmptyViewHolder(itemView: View) : ItemViewHolder<EmptyItem>(itemView) {
    private class EmptyClickListener(private val item: EmptyItem) : View.OnClickListener {
        override fun onClick(view: View?) {
            item.retryFun?.invoke()
        }
    }

    override fun bindItem(item: EmptyItem) {
        bindEmpty(item)
    }

    fun bindEmpty(item: EmptyItem) {
        itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_empty_cute_girl_box)
        itemView.findViewById<TintTextView>(R.id.text).setText(R.string.tips_no_data)
        // A new listener is set on each bind, so a recycled row retries for the item it last
        // showed.
        itemView.setOnClickListener(EmptyClickListener(item))
    }

    class Creator : ItemDelegate<EmptyItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<EmptyItem> {
            return EmptyViewHolder(parent.inflate2(R.layout.bili_live_default_place_holder))
        }
    }
}
