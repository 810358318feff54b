/*
 * Builds and binds the view holder for subtitle rows in the settings list. The factory inflates
 * one of two layouts depending on screen mode, and bindItem fills the row's single text view from
 * the item's string resource.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.ResourceIds2.Ids
import app.player.ResourceIds2.Layouts
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class SubTitleHolder(itemView: View) : ItemViewHolder<SubTitleItem>(itemView) {
    override fun bindItem(item: SubTitleItem) {
        itemView.findViewById<TextView>(Ids.tv_sub_title).apply {
            text = itemView.context.getText(item.titleRes)
        }
    }

    /**
     * A screenMode of 0 selects the thumb layout, and any other value selects the full layout;
     * both layouts must contain tv_sub_title.
     */
    class SubTitleHolderFactory(private val screenMode: Int) : ItemDelegate<SubTitleItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<SubTitleItem> {
            return if (screenMode == 0) {
                SubTitleHolder(parent.inflate2(Layouts.bili_live_item_setting_sub_title_thumb))
            } else {
                SubTitleHolder(parent.inflate2(Layouts.bili_live_item_setting_sub_title_full))
            }
        }
    }
}
