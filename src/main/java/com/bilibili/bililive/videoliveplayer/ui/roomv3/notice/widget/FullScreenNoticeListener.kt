/*
 * Callbacks through which notice views report binding, clicks, confirmation answers, display
 * completion and dismissal.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.widget

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.LiveNotice

interface FullScreenNoticeListener {
    fun onNoticeBound(noticeMsg: LiveNotice?)

    fun onDismissed()

    fun onConfirmResult(noticeMsg: LiveNotice?, confirmed: Boolean)

    fun onDisplayed()

    /**
     * 点击通知
     */
    fun onNoticeClicked(noticeMsg: LiveNotice?)
}
