/*
 * Multi-type adapter that diffs a new list against its current items with DiffUtil and dispatches
 * the resulting change notifications, so it does not refresh everything.
 */
package app.player

import android.support.v7.util.DiffUtil
import com.bilibili.norraria.skadapter.MultiTypeAdapter

class DiffItemAdapter<T : ListItem> : MultiTypeAdapter<T>() {
    override fun setItems(items: List<T>?) {
        val adapter = this.items
        // The final true argument asks DiffUtil to detect moves as well.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // Two positions count as the same item when their type values match, so items of one
            // type are interchangeable, and isSameItem then decides whether a rebind is needed.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = adapter.getItem(oldItemPosition) as ListItem?
                val newItem = items?.get(newItemPosition)
                return oldItem?.type() == newItem?.type()
            }

            override fun getOldListSize(): Int {
                return adapter.size
            }

            override fun getNewListSize(): Int {
                // A null new list is diffed as empty, so every old item is reported as removed.
                return items?.size ?: 0
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = adapter.getItem(oldItemPosition) as ListItem?
                return oldItem?.isSameItem(items?.get(newItemPosition)) ?: false
            }
        }, true)
        result.dispatchUpdatesTo(this)
        adapter.replaceAll(items)
    }

}
