/*
 * Receives Agora RTC engine callbacks, logs each one, and passes the ones that affect a voice call
 * to an AgoraBridge. Registering the local account counts as a join success. A remote join is
 * passed on as it is. A user going offline ends the call only when that user's account matches the
 * bridge's local uid. Lost, interrupted and banned connections and engine errors are reported as
 * error types 1, 3, 2 and 4. The other callbacks only log.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.agora

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.models.UserInfo
import tv.danmaku.android.log.BLog

class AgoraEngineEventHandler(private val agoraBridge: AgoraBridge): IRtcEngineEventHandler(), LogTagProvider{

        /**
         * Registering the local account is treated as a successful join, and that is when the
         * bridge arms its join timeout.
         */
        override fun onLocalUserRegistered(uid: Int, userAccount: String?) {
            agoraBridge.onJoinChannelSuccess()
            logMessage { "onLocalUserRegistered >>>  uid = $uid userAccount = $userAccount" }
        }

        override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?) {
            logMessage { "onUserInfoUpdated >>> uid = $uid userInfo = ${userInfo?.userAccount}" }
        }

        override fun onFirstRemoteAudioFrame(uid: Int, elapsed: Int) {
            logMessage { "onFirstRemoteAudioFrame >>> uid = $uid elapsed = $elapsed" }
        }

        override fun onFirstRemoteAudioDecoded(uid: Int, elapsed: Int) {
            logMessage { "onFirstRemoteAudioDecoded >>> uid = $uid elapsed = $elapsed" }

        }

        override fun onFirstLocalAudioFrame(elapsed: Int) {
            logMessage { "onFirstLocalAudioFrame >>> elapsed = $elapsed" }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            logMessage { "onUserJoined - start >>> uid = $uid elapsed = $elapsed" }
            notifyUserJoined(uid, elapsed)
            logMessage { "onUserJoined - end  >>> uid = $uid userInfo = $elapsed" }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            // The empty UserInfo is given to the bridge to be filled for this uid. Its userAccount
            // is then parsed as a number and compared with the local uid, so only that account's
            // departure passes Agora's reason on as a hang-up.
            val tempUserInfo = UserInfo()
            agoraBridge.updateUserInfo(uid, tempUserInfo)
            if (isLocalUser(tempUserInfo.userAccount.toLong())) {
                notifyHungUp(reason)
            }
            logMessage { "onUserOffline >>> uid = $uid reason = $reason" }
        }

        /**
         * Engine errors are reported as type 4 with the raw code; the warnings below are only
         * logged.
         */
        override fun onError(err: Int) {
            agoraBridge.reportError(4, err)
            logMessage { "onError >>> err = $err" }

        }

        override fun onWarning(warn: Int) {
            logMessage { "onWarning >>> warn = ${warn}" }
        }

        override fun onConnectionBanned() {
            agoraBridge.reportError(3, null)
            logMessage { "onConnectionBanned >>>" }
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            logMessage { "onConnectionStateChanged >>> state = $state reason = $reason" }
        }

        /**
         * An interruption is reported as type 2 and also triggers the network-instability notice;
         * a loss (type 1) or a ban (type 3) is only reported.
         */
        override fun onConnectionInterrupted() {
            agoraBridge.reportError(2, null)
            agoraBridge.onNetworkInstability()
            logMessage { "onConnectionInterrupted >>> " }
        }

        override fun onConnectionLost() {
            agoraBridge.reportError(1, null)
            logMessage { "onConnectionLost >>> " }
        }

        override fun onLeaveChannel(stats: RtcStats?) {
            logMessage { "onLeaveChannel >>>" }
        }

        /**
         * Whatever id the bridge returns from getLocalUid decides which offline event counts as a
         * hang-up.
         */
        private fun isLocalUser(uid: Long): Boolean {
            return uid == agoraBridge.getLocalUid()
        }

        private fun notifyUserJoined(uid : Int, elapsed: Int) {
            agoraBridge.onUserJoined(uid, elapsed)
        }

        private fun notifyHungUp(reason: Int) {
            agoraBridge.onHungUp(reason)
        }

        // Builds the message only when logging is enabled; a failing builder logs an empty line
        private inline fun logMessage(message: () -> String?) {
            // The message lambda runs only when LiveLog reports level 3 as enabled, so no string
            // is built otherwise.
            val tag = logTag
            if (LiveLog.isLevelEnabled(3)) {
                val msg = try {
                    message()
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(tag, msg ?: "")
            }
        }

        override val logTag: String
            get() = TAG

        companion object {
            /**
             * Shared by all instances and returned through logTag.
             */
            private var TAG = "AgoraRtcEngineEventHandlerImpl"
        }
    }
