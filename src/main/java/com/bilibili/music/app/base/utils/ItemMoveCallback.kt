/*
 * Adapts ItemTouchHelper to vertical drag-to-reorder with no swipe. The move itself is delegated
 * to the onMove lambda, and drop-target approval to canDropOver, which by default accepts every
 * position.
 */
package com.bilibili.music.app.base.utils

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

class ItemMoveCallback @JvmOverloads constructor(
        private val onMove: (source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) -> Boolean,
        private val canDropOver: (targetPosition: Int) -> Boolean = { true }
): ItemTouchHelper.Callback() {

    // With long-press drag off, dragging starts only when the owner calls
    // ItemTouchHelper.startDrag.
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // 3 = drag up or down, no swipe
        val dragFlags = ItemTouchHelper.Callback.makeMovementFlags(3, 0)
        return dragFlags
    }

    // The lambda's return value tells ItemTouchHelper whether the items were actually moved.
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return onMove(viewHolder, target)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    // Scrolls a fixed 20 pixels per call regardless of distance or elapsed time. For example, a
    // viewSizeOutOfBounds of -35 gives -20, and 0 gives 0.
    override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int, totalSize: Int, msSinceStartScroll: Long): Int {
        val direction = Math.signum(viewSizeOutOfBounds.toDouble()).toInt()
        // 向上超出 -1
        // 不超出 0
        // 超出 1
        return direction * 20
    }

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return canDropOver.invoke(target.adapterPosition)
    }
}
