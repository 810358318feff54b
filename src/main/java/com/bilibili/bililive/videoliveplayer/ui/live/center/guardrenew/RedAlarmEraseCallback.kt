/*
 * Handles the reply to the red-dot clearing request by logging only; nothing reaches the fragment.
 * Errors are logged when the first level check passes. A successful reply is logged with its data
 * at debug when force logging is on, otherwise at info when both level checks pass.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.net.beans.livecenter.RedAlarm
import com.bilibili.okretro.ApiCallback
import tv.danmaku.android.log.BLog

class RedAlarmEraseCallback: ApiCallback<List<RedAlarm>>() {
    override fun onError(error: Throwable?) {
        if (LiveLog.isLevelEnabled(1)) {
            // The throwable is passed only when present.
            if (error == null) {
                BLog.e("LiveGuardRenewFragment", "eraseRedAlarmOnServer -> onError")
            } else {
                BLog.e("LiveGuardRenewFragment", "eraseRedAlarmOnServer -> onError", error)
            }
        }
    }

    override fun onDataSuccess(data: List<RedAlarm>?) {
        if (LiveLog.isForceLog()) {
            val message = try {
                "eraseRedAlarmOnServer onDataSuccess, data:$data"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            // If building the message failed, an empty string is logged instead.
            BLog.d("LiveGuardRenewFragment", message ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "eraseRedAlarmOnServer onDataSuccess, data:$data"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveGuardRenewFragment", message ?: "")
        }
    }

}
