package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget

import android.view.View

/**
 * A higher level sorts nearer the top. The item spacing is the bottom margin in the column and the
 * right margin in the row.
 */
interface Banner2 {
    val level: Int
    fun getItemWidth(): Int
    fun getItemHeight(): Int
    fun getItemSpacing(): Int
    val view: View

    companion object
}
