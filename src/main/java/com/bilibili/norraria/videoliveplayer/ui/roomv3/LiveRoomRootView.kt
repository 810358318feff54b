package com.bilibili.norraria.videoliveplayer.ui.roomv3

import android.arch.lifecycle.Observer
import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.RequestCodeEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.StringResMessage
import com.bilibili.norraria.videoliveplayer.ui.utils.Result
import rx.functions.Action1
import tv.danmaku.android.log.BLog

class LiveRoomRootView : RoomInjectView {

    private fun onNotificationSettings() {
        IBackgroundServiceEvent.HintEvent(
                R.drawable.ic_live_know_room_attention,
                GlobalConfig.app.getString(R.string.live_notify_text),
                GlobalConfig.app.getString(R.string.live_room_attention_notify_setting),
                GlobalConfig.app.getString(R.string.live_i_know)
        ).postEvent()
    }

    private fun onFollowError(t: Throwable?) {
        val code = getJavaCode(t)
        // Only -802 gets the fixed max-tip string; every other code shows getErrorMessage(t)
        // instead.
        if (code == -802) {
            IBackgroundServiceEvent.ToastEvent(GlobalConfig.app.getString(R.string.live_room_attention_max_tip)).postEvent()
        } else {
            IBackgroundServiceEvent.ToastEvent(getErrorMessage(t)).postEvent()
        }
    }

    // Logs errors of main-thread RequestCodeEvent subscriptions
    object MainRxErrorLogger : Action1<Throwable?> {
        override fun call(t: Throwable?) {
            logError(t)
        }

        private fun logError(t: Throwable?) {
            // The message is built only when level 1 logging is on, so nothing is formatted
            // otherwise.
            if (LiveLog.isLevelEnabled(1)) {
                var logMsg = ""
                try {
                    // A null t makes t!! throw; the catch logs that exception and leaves logMsg
                    // empty, so an empty line is still written under mainRxData.
                    logMsg = "handle " + RequestCodeEvent::class.java.simpleName + " onerror:" + t!!.message
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                }

                BLog.e("mainRxData", if (logMsg == null) "" else logMsg)
            }
        }
    }

    // Logs errors of main-thread StringResMessage subscriptions
    object StringResMessageRxErrorLogger : Action1<Throwable?> {
        override fun call(t: Throwable?) {
            logError(t)
        }

        private fun logError(t: Throwable?) {
            if (LiveLog.isLevelEnabled(1)) {
                var logMsg = ""
                try {
                    // As above, a null t still writes an empty message after the caught exception
                    // is logged.
                    logMsg = "handle " + StringResMessage::class.java.simpleName + " onerror:" + t!!.message
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                }

                BLog.e("mainRxData", if (logMsg == null) "" else logMsg)
            }
        }
    }

    internal inner class ResultObserver<T> : Observer<Result<Boolean?, Throwable?>?> {
        override fun onChanged(v: Result<Boolean?, Throwable?>?) {
            this.onResult(v)
        }

        fun onResult(it: Result<Boolean?, Throwable?>?) {
            // A null Result, a false or null success, and a null error all post nothing; only true
            // shows the notification hint.
            it?.handleEither({ success -> if (success == true) onNotificationSettings() }, { error -> if (error != null) onFollowError(error) })
        }
    }
}
