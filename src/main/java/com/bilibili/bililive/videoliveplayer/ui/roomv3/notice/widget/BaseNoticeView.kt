/*
 * Supplies the shared binding and click handling for live room notice banners. showNotice stores
 * the notice and tells the listener, so subclasses must call it before binding. A click either
 * opens the notice URL at once or shows a non-cancelable confirmation dialog whose answer goes
 * back through animListener.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.widget

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.CallSuper
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.player.LiveRoomRoutes
import player.R
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.LiveNotice

abstract class BaseNoticeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Receives bound, clicked and confirmation events; when null the view still works but reports
     * nothing.
     */
    var animListener: FullScreenNoticeListener? = null
    protected var noticeMsg: LiveNotice? = null

    @CallSuper
    open fun showNotice(noticeMsg: LiveNotice) {
        this.noticeMsg = noticeMsg
        animListener?.onNoticeBound(noticeMsg)
    }

    override fun onClick(v: View?) {
        // With no notice bound the click still counts: the listener is told, and because
        // noNeedToConfirm cannot be true on null, the dialog is shown.
        if (noticeMsg == null || noticeMsg?.clickable == true) {
            animListener?.onNoticeClicked(noticeMsg)
            if (noticeMsg?.noNeedToConfirm() == true) {
                LiveRoomRoutes.openUriInApp(context, noticeMsg?.url ?: "")
            } else {
                showLotteryDialog()
            }
        }
    }

    private fun showLotteryDialog() {
        AlertDialog.Builder(context).setMessage(resources.getString(R.string.live_room_lottery_notice,
                // 透传的中奖消息 roomId = 0 ? 使用当前直播间id : 使用透穿消息中的直播间id
                if (noticeMsg?.roomId == 0L) noticeMsg?.realRoomId else noticeMsg?.roomId))
                .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    // Each button closes the dialog before reporting, and with
                    // setCancelable(false) a back press cannot close it without a result.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                        animListener?.onConfirmResult(noticeMsg, false)
                    }
                })
                .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                        animListener?.onConfirmResult(noticeMsg, true)
                    }
                })
                .setCancelable(false)
                .create()
                .show()
    }
}
