/*
 * Binds an OrientationItem to a landscape and a vertical checkbox that act like radio buttons,
 * with exactly one checked to match the item's flag. Clicking the unchecked box flips the flag on
 * the shared item and passes the item to the callback given by the factory.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class OrientationViewHolder(itemView: View, private val onChecked: (OrientationItem) -> Unit)
    : ItemViewHolder<OrientationItem>(itemView) {
    override fun bindItem(item: OrientationItem) {
        itemView.findViewById<CheckBox>(ResourceIds2.Ids.cb_land).isChecked = !item.vertical
        itemView.findViewById<CheckBox>(ResourceIds2.Ids.cb_vertical).isChecked = item.vertical

        // Flips the item, redraws both boxes and notifies the listener; it runs only when the
        // clicked box was unchecked.
        val click = {
            item.vertical = !item.vertical
            itemView.findViewById<CheckBox>(ResourceIds2.Ids.cb_land).isChecked = !item.vertical
            itemView.findViewById<CheckBox>(ResourceIds2.Ids.cb_vertical).isChecked = item.vertical
            onChecked(item)
        }

        itemView.findViewById<CheckBox>(ResourceIds2.Ids.cb_land).setOnClickListener {
            if (item.vertical) click.invoke()
            // A CheckBox toggles itself on click, so setting it again here undoes that for a tap
            // on the box already chosen: tapping landscape while landscape is chosen leaves it
            // checked.
            itemView.findViewById<CheckBox>(ResourceIds2.Ids.cb_land).isChecked = !item.vertical
        }

        itemView.findViewById<CheckBox>(ResourceIds2.Ids.cb_vertical).setOnClickListener {
            if (!item.vertical) click.invoke()
            itemView.findViewById<CheckBox>(ResourceIds2.Ids.cb_vertical).isChecked = item.vertical
        }
    }

    class OrientationViewHolderFactory(private val callBack: ((OrientationItem) -> Unit) ) : ItemDelegate<OrientationItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<OrientationItem> {
            return OrientationViewHolder(parent.inflate2(ResourceIds2.Layouts.bili_live_item_setting_vertical_danmaku), callBack)
        }
    }
}
