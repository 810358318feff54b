/*
 * Creates and binds the list rows for DividerItem. The factory picks one of two divider layouts
 * from the screen mode it was built with, and binding sets nothing because the row holds no data.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.view.View
import android.view.ViewGroup
import app.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class DividerViewHolder(itemView: View) : ItemViewHolder<DividerItem>(itemView) {

    /**
     * Nothing to bind; the divider's whole look comes from the inflated layout.
     */
    override fun bindItem(item: DividerItem) {
    }

    class DividerViewHolderFactory(private val screenMode: Int) : ItemDelegate<DividerItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<DividerItem> {
            // screen mode 0 uses the thumbnail divider, any other mode the full-screen one
            if (screenMode == 0)
                return DividerViewHolder(parent.inflate2(ResourceIds2.Layouts.bili_live_item_setting_divider_thumb))
            else
                return DividerViewHolder(parent.inflate2(ResourceIds2.Layouts.bili_live_item_setting_divider_full))
        }
    }
}
