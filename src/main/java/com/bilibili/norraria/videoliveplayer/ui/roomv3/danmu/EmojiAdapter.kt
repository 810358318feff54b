/*
 * Shows a list of emoji strings as RecyclerView rows, one text item each, and reports a tapped
 * emoji to the optional select listener.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.player.R

class EmojiAdapter(private val listener: EmojiPanel.EmojiSelectListener?) :
    RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {
    /**
     * Assigning a new list redraws every row at once; there are no per-item change notifications.
     */
    var items: List<String>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * A null list yields zero rows, so nothing is bound until items is set.
     */
    override fun getItemCount() = items?.size ?: 0


    override fun onCreateViewHolder(
        parent: ViewGroup,
        position: Int
    ): EmojiViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bili_app_live_room_danmu_panel_emoji_item, parent, false)
        return EmojiViewHolder(view)
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        items?.let {
            val emoji = it[position]
            holder.setEmoji(emoji)

            // The click handler captures this row's emoji, so a recycled holder gets a fresh
            // handler on each bind; with a null listener, taps do nothing.
            holder.itemView.setOnClickListener {
                listener?.onEmojiSelected(emoji)
            }
        }
    }

    class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val emojiText: TextView = itemView.findViewById(R.id.tv_emoji_text)

        fun setEmoji(emoji: String?) {
            emojiText.text = emoji
        }
    }
}
