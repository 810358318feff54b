/*
 * Base for feeding notice items to a ViewSwitcher: subclasses create and fill the views, while
 * this class keeps a null-free copy of the list and compares adapters by their items.
 */
package com.bilibili.bangumi.ui.widget

import android.view.View
import android.widget.ViewSwitcher

abstract class NoticeAdapter<T> {
    private val items = ArrayList<T>()

    fun getSize() = items.size

    abstract fun createView(switcher: ViewSwitcher): View

    abstract fun bindView(viewToBind: View, data: T?)

    /**
     * Replaces the whole list; a null list leaves it empty and null entries are dropped, so [a,
     * null, b] stores [a, b].
     */
    fun setItems(annoList: List<T?>?) {
        items.clear()
        annoList?.forEach {
            it?.let {
                items.add(it)
            }
        }
    }

    fun getItem(index: Int): T? {
        // Out-of-range indexes, including any index on an empty list, return null instead of
        // throwing.
        return items.getOrNull(index)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NoticeAdapter<*>

        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }
}
