package com.bilibili.bangumi.ui.widget

/** A list row with work of its own running (a playing cover, a flipping banner) that stops when the row is recycled. */
interface PausableHolder {
    fun pause()
}
