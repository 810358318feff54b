/*
 * Handles the response to a photo or nickname tip-off from
 * LiveRoomCardViewModel.reportPhotoOrNickname, with the same outcomes as a chat-message tip-off.
 * Success gives an event plus a toast, and failure gives an API or network failure toast.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card

import app.player.LiveLog
import app.player.R
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.okretro.BiliApiDataCallback

class PostTipOffCallback(private val uid: Long,
                         private val model: LiveRoomCardViewModel,
                         private val type: String,
                         private val content: String) : BiliApiDataCallback<String>() {
    override fun onDataSuccess(data: String?) {
        LiveLog.logInfo(model.logTag) { "card postTipOffPhotoOrName onDataSuccess" }
        // The reported uid is the one captured at request time, not the view model's current
        // cardUid.
        model.reportTipUidClick("aucard_tipoff_sucess", uid)
        ToastHelper.showToastShort(BiliContext.application(), R.string.live_tipoff_success)
    }

    override fun onError(t: Throwable) {
        LiveLog.logError(model.logTag) { "card postTipOffPhotoOrName onError  = $t" }
        if (t is BiliApiException) {
            ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_fail_for_api)
        } else {
            ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_fail_for_network)
        }
    }
}
