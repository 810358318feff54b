/*
 * Supplies the list adapter with view holders for empty placeholder items. Each holder inflates
 * the given layout and, on bind, hands itself and the item to the binder function passed in. All
 * binding logic therefore lives in that function rather than here.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment.EmptyPlaceholderItem

internal class EmptyItemDelegate(
        private val binder: (ItemViewHolder<EmptyPlaceholderItem>, EmptyPlaceholderItem) -> Unit,
        private val layoutId: Int) : ItemDelegate<EmptyPlaceholderItem>() {

    override fun createViewHolder(parent: ViewGroup): ItemViewHolder<EmptyPlaceholderItem> {
        return object: ItemViewHolder<EmptyPlaceholderItem>(parent.inflate2(layoutId)) {
            override fun bindItem(item: EmptyPlaceholderItem) {
                binder(this, item)
            }
        }
    }
}
