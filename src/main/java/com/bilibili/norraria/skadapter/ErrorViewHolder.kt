/*
 * Shows the error row in the same placeholder layout as the empty row, with an error image and
 * text. bindItem makes a tap anywhere on the row run the item's retry action, and does nothing on
 * tap when the item has none.
 */
package com.bilibili.norraria.skadapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bilibili.magicasakura.widgets.TintTextView

class ErrorViewHolder(itemView: View) : ItemViewHolder<ErrorItem>(itemView) {
    private class ErrorClickListener(private val item: ErrorItem) : View.OnClickListener {
        override fun onClick(view: View?) {
            item.retryFun?.invoke()
        }
    }

    override fun bindItem(item: ErrorItem) {
        bindError(item)
    }

    fun bindError(item: ErrorItem) {
        itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_22_cry)
        itemView.findViewById<TintTextView>(R.id.text).setText(R.string.tips_load_error)
        // A new listener is set on each bind, so a recycled row retries for the item it last
        // showed.
        itemView.setOnClickListener(ErrorClickListener(item))
    }

    class Creator : ItemDelegate<ErrorItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<ErrorItem> {
            return ErrorViewHolder(parent.inflate2(R.layout.bili_live_default_place_holder))
        }
    }
}
