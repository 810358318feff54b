package com.bilibili.app.comm.emoticon.ui.widget

/**
 * Receives a view's new window visibility value, such as View.VISIBLE.
 */
interface WindowVisibilityListener {
    fun onVisibilityChanged(visibility: Int)
}
