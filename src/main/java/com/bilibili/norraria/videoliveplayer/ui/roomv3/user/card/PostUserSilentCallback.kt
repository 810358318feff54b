/*
 * Handles the response to LiveRoomCardViewModel.postUserSilent. On success it sends the
 * aucard_forbid_click event with the silenced uid and the chosen period, then shows a success
 * toast.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card

import app.player.LiveLog
import app.player.R
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilentUser
import com.bilibili.okretro.BiliApiDataCallback

class PostUserSilentCallback(private val uid: Long,
                             private val model: LiveRoomCardViewModel,
                             private val period: Float,
                             private val content: String,
                             private val seconds: Long) : BiliApiDataCallback<NorraRiaSilentUser>() {
    override fun onDataSuccess(data: NorraRiaSilentUser?) {
        LiveLog.logInfo(model.logTag) { "card postUserSilent onDataSuccess" }
        // period is passed on unchanged. reportSilentClick multiplies it by 60 and leaves out the
        // uid or period when either is not positive.
        model.reportSilentClick("aucard_forbid_click", uid, period)
        ToastHelper.showToastShort(BiliContext.application(), R.string.live_card_silent_success)
    }

    override fun onError(t: Throwable) {
        LiveLog.logError(model.logTag) { "card postUserSilent onError  = $t" }
        // Server errors show the server's message text, and any other failure shows a fixed
        // network toast.
        if (t is BiliApiException) {
            ToastHelper.showToastShort(BiliContext.application(), t.message)
        } else {
            ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_fail_for_network)
        }
    }
}
