/*
 * View holder for a toast that shows only its title in a single text view.
 */
package com.bilibili.norraria.blps.core.ui.toastview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import res.R

/**
 * 简单的一句话的消息体系
 */
open class TextToastViewHolder(itemView: View) : ToastViewHolder(itemView) {

    /**
     * The root of the inflated layout must itself be a TextView, or this cast throws when the
     * holder is created.
     */
    private val textView: TextView = itemView as TextView
    override fun bind(toast: LivePlayerToast?, adapter: ToastQueueAdapter?) {
        textView.text = toast?.title
    }

    companion object {
        fun create(parent: ViewGroup): ToastViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.live_player_toast_simple_text, parent, false)
            return TextToastViewHolder(itemView)
        }

    }
}
