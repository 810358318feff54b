/*
 * Binds a rank list's description text into a row from bili_live_room_rank_list_desc_v3,
 * recolouring its divider when the list sits in a dialog.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.R
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class RankDescViewHolder(itemView: View, private val isInDialog: Boolean) : ItemViewHolder<String>(itemView) {

    override fun bindItem(item: String) {
        bindDescription(item)
    }

    fun bindDescription(item: String) {
        // Outside a dialog the divider keeps its layout colour; since the flag is fixed per
        // holder, recycled rows need no reset.
        if (isInDialog) {
            itemView.findViewById<View>(R.id.rank_divider_line)
                    .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.live_room_rank_divider_line_color))
        }
        itemView.findViewById<TextView>(R.id.rank_desc).text = item
    }

    /**
     * The factory hands its single dialog flag to every row it creates.
     */
    class Factory(private val isInDialog: Boolean) : ItemDelegate<String>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<String> =
                RankDescViewHolder(parent.inflate2(R.layout.bili_live_room_rank_list_desc_v3), isInDialog)
    }

}
