/*
 * Logs the outcome of the eraseRedAlarmOnServer request under the LiveGuardRenewFragment tag, with
 * failures as errors and successes together with the returned list.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.user

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.net.beans.livecenter.RedAlarm
import com.bilibili.okretro.ApiCallback
import tv.danmaku.android.log.BLog

/**
 * 记录 eraseRedAlarmOnServer 请求结果的日志
 */
class EraseRedAlarmCallback : ApiCallback<List<RedAlarm>>() {
    override fun onError(t: Throwable?) {
        if (LiveLog.isLevelEnabled(1)) {
            // The throwable is attached to the entry only when one is present.
            if (t == null) {
                BLog.e("LiveGuardRenewFragment", getLogMessage { "userModel eraseRedAlarmOnServer -> onError" })
            } else {
                BLog.e("LiveGuardRenewFragment", getLogMessage { "userModel eraseRedAlarmOnServer -> onError" }, t)
            }
        }
    }

    override fun onDataSuccess(list: List<RedAlarm>?) {
        // Forced logging takes priority and logs at debug. Otherwise the success is logged at info
        // only when levels 4 and 3 are both enabled.
        if (LiveLog.isForceLog()) {
            BLog.d("LiveGuardRenewFragment", getLogMessage { "userModel eraseRedAlarmOnServer onDataSuccess, data:$list" })
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i("LiveGuardRenewFragment", getLogMessage { "userModel eraseRedAlarmOnServer onDataSuccess, data:$list" })
        }
    }
}
