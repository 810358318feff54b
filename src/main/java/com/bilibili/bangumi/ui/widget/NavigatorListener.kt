/*
 * Callback for item clicks, load-more requests and page changes; every method defaults to doing
 * nothing.
 */
package com.bilibili.bangumi.ui.widget

interface NavigatorListener {
    fun onItemClick(position: Int) {}
    fun loadMore() {}
    fun onPageChanged(position: Int) {}
}
