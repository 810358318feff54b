/*
 * Binds a toggle row: the title comes from a string resource and the checkbox mirrors the toggle
 * field, shown inverted for type 1. A click flips the field and passes the item to the callback.
 * ToggleAdapter inflates the thumb layout when screenMode is 0 and the full layout otherwise.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.player.R
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class ToggleViewHolder(itemView: View, private val callBack: (ToggleSettingItem) ->Unit)
    : ItemViewHolder<ToggleSettingItem>(itemView) {
    override fun bindItem(item: ToggleSettingItem) {
        val descTv = itemView.findViewById<TextView>(R.id.tv_description)
        descTv.text = itemView.context.getString(item.titleRes)
        // For type 1, a toggle of true shows an unchecked box.
        if (item.type == 1) {
            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = !item.toggle
        } else {
            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = item.toggle
        }
        // The listener is replaced on each bind, so it always acts on the item bound last.
        itemView.findViewById<CheckBox>(R.id.check_box).setOnClickListener(View.OnClickListener {
            // The field is flipped rather than read from the box, so for type 1 the box and the
            // field stay inverse after each click.
            item.toggle = !item.toggle
            callBack(item)
        })
    }

    class ToggleAdapter(private val screenMode: Int, private val callBack: (ToggleSettingItem) ->Unit)
        : ItemDelegate<ToggleSettingItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<ToggleSettingItem> {
            return if (screenMode == 0) {
                ToggleViewHolder(parent.inflate2(R.layout.bili_live_item_setting_toggle_thumb), callBack)
            } else {
                ToggleViewHolder(parent.inflate2(R.layout.bili_live_item_setting_toggle_full), callBack)
            }
        }
    }
}
