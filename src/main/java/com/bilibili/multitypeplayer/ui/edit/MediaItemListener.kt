package com.bilibili.multitypeplayer.ui.edit

import android.support.v7.widget.RecyclerView

/** What a row of the playlist's edit list tells its adapter: a tap, its check box, a drag of its handle. */
interface MediaItemListener {
    fun onItemClick(position: Int)

    fun onItemChecked(position: Int, checked: Boolean)

    fun onStartDrag(viewholder: RecyclerView.ViewHolder)
}
