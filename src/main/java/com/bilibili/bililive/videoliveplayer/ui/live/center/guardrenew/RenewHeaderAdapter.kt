/*
 * Adapter delegate for the header row. It inflates the layout id it is given, and on bind it calls
 * the supplied function with the holder and the item. The fragment passes a function that does
 * nothing, so the header shows its static layout.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew.GuardRenewFragment.RenewHeaderItem

class RenewHeaderAdapter(
    private val function: (holder: RecyclerView.ViewHolder, data: RenewHeaderItem) -> Unit,
    private val layoutId: Int

) : ItemDelegate<RenewHeaderItem>() {

    override fun createViewHolder(parent: ViewGroup): ItemViewHolder<RenewHeaderItem> {
        return object : ItemViewHolder<RenewHeaderItem>(parent.inflate2(layoutId)) {
            override fun bindItem(item: RenewHeaderItem) {
                function(this, item as RenewHeaderItem)
            }
        }
    }

}
