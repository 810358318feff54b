package com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bilibili.bililive.skadapter.ItemDelegate
import com.bilibili.bililive.skadapter.ItemViewHolder
import com.bilibili.bililive.skadapter.ViewUtils
import com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew.GuardRenewFragment.RenewHeaderItem

/**
 * Binds RenewHeaderItem rows. Each view is inflated from layoutId, and function is called on every
 * bind with the holder and the item.
 */
class RenewHeaderAdapter(
    private val function: (holder: RecyclerView.ViewHolder, data: RenewHeaderItem) -> Unit,
    private val layoutId: Int

) : ItemDelegate<RenewHeaderItem>() {

    override fun createViewHolder(parent: ViewGroup): ItemViewHolder<RenewHeaderItem> {
        return object : ItemViewHolder<RenewHeaderItem>(ViewUtils.inflate2(parent, layoutId)) {
            override fun bindItem(item: RenewHeaderItem) {
                function(this, item as RenewHeaderItem)
            }
        }
    }

}
