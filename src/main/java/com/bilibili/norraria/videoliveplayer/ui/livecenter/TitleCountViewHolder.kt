/*
 * Shows a count row in the live center list: type 0 formats count into the my-title string and any
 * other type into the more-titles string, so type 0 with count 3 gets the my-title text with 3.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.ResourceIds2.Ids
import app.player.ResourceIds2.Layouts
import app.player.ResourceIds2.StringIds
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class TitleCountViewHolder(itemView: View) :
        ItemViewHolder<LiveTitleCountItem>(itemView) {
    override fun bindItem(item: LiveTitleCountItem) {
        itemView.findViewById<TextView>(Ids.count).text = if (item.type == 0) {
            itemView.context.getString(StringIds.live_center_my_title_count, item.count)
        } else {
            itemView.context.getString(StringIds.live_center_more_title_count, item.count)
        }
    }

    /**
     * Inflates bili_live_center_title_count_item under parent for each new count row holder.
     */
    class TitleCountViewHolderFactory : ItemDelegate<LiveTitleCountItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveTitleCountItem> {
            return TitleCountViewHolder(parent.inflate2(Layouts.bili_live_center_title_count_item))
        }
    }
}
