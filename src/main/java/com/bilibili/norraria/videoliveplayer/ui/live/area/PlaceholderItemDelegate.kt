/*
 * Creates view holders for plain placeholder items. Each holder inflates the given layout and
 * forwards every bind to the binder function passed in, such as one that sets the row height, so
 * the delegate holds no binding logic itself.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment.PlaceholderItem

internal class PlaceholderItemDelegate(
        private val binder: (ItemViewHolder<PlaceholderItem>, PlaceholderItem) -> Unit,
        private val layoutId: Int) : ItemDelegate<PlaceholderItem>() {

    override fun createViewHolder(parent: ViewGroup): ItemViewHolder<PlaceholderItem> {
        return object: ItemViewHolder<PlaceholderItem>(parent.inflate2(layoutId)) {
            override fun bindItem(item: PlaceholderItem) {
                binder(this, item)
            }
        }
    }
}
