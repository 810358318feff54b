/*
 * Holds the page id as singleton state shared by all callers, so one caller's read uses up the id
 * for every other caller.
 */
package com.bilibili.multitypeplayer.utils

object PageIdHolder {
    private var pageId = ""
    private var firstRead = true

    fun setPageId(id: String) {
        // Resetting firstRead here re-arms the one-time read on every set, even if the same id is
        // set again.
        firstRead = true
        pageId = id
    }

    // 设置后的首次读取返回该 id，之后返回默认值
    fun getPageId(): String {
        return if (firstRead) {
            firstRead = false
            pageId
        } else {
            "playlist.playlist-video-detail.0.0"
        }
    }
}
