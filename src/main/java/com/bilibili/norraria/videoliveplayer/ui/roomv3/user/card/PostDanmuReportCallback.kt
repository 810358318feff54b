/*
 * Handles the response to a chat-message tip-off sent by LiveRoomCardViewModel.postDanmuReport. On
 * success it logs, records an aucard_tipoff_sucess event with the reported uid through the view
 * model, and shows a success toast. Failures show the API-failure toast for BiliApiException and
 * the network-failure toast for anything else.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card

import app.player.LiveLog
import app.player.R
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTipOffReason
import com.bilibili.okretro.BiliApiDataCallback

/**
 * uid is captured when the request is made, so if another card is opened later, the success event
 * still names the reported user.
 */
class PostDanmuReportCallback(private val uid: Long,
                              private val model: LiveRoomCardViewModel,
                              private val ref: String,
                              private val reason: NorraRiaTipOffReason) : BiliApiDataCallback<Any>() {
    override fun onDataSuccess(data: Any?) {
        LiveLog.logInfo(model.logTag) { "card postDanmuReport onDataSuccess" }
        model.reportTipUidClick("aucard_tipoff_sucess", uid)
        ToastHelper.showToastShort(BiliContext.application(), R.string.live_tipoff_success)
    }

    override fun onError(t: Throwable) {
        LiveLog.logError(model.logTag) { "card postDanmuReport onError  = $t" }
        if (t is BiliApiException) {
            ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_fail_for_api)
        } else {
            ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_fail_for_network)
        }
    }
}
