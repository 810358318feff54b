/*
 * Calls let with the holder's adapter position only when the holder and list are present and the
 * position is a valid list index.
 */
package com.bilibili.bplus.followingcard.helper

import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

object ListPositionHelper {

    @JvmStatic
    fun runIfValidPosition(holder: CardViewHolder?, list: List<Any>?, let: (Int) -> Unit) {
        if (holder == null) {
            return
        }

        if (list == null || list.isEmpty()) {
            return
        }

        // An unbound holder reports NO_POSITION, which is -1 and fails the check below.
        val position = holder.adapterPosition
        if (position < 0 || position >= list.size) {
            return
        }

        let(position)
    }
}
