/*
 * Inflates the simple-text toast layout into the parent without attaching it and wraps it in this
 * holder. All binding behavior comes from TextToastViewHolder.
 */
package com.bilibili.norraria.blps.core.ui.toastview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import player.ResourceIds

class SimpleTextToastHolder (itemView: View) : TextToastViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup): ToastViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(ResourceIds.layout.live_player_toast_simple_text, parent, false)
            return SimpleTextToastHolder(itemView)
        }
    }
}
