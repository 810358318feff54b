/*
 * Implements the bridge by driving LiveRoomVoiceViewModel: it joins and leaves the channel through
 * the view model's client, tracks voice status and sends connection reports. A successful local
 * join arms a ten-second timer on the UI handler. If no remote join sets status 3 in time, the
 * timer leaves with type 2. View-model updates and toasts go through runOnMainThread, while
 * reports and logs run on the calling thread. Room, user and channel ids are read on each use; the
 * anchor uid is fixed at construction.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.agora

import app.player.LiveLog
import app.player.R
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.LiveRoomVoiceViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinInfo
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils
import io.agora.rtc.models.UserInfo
import tv.danmaku.android.log.BLog

class VoiceAgoraBridgeImpl(private val viewModel : LiveRoomVoiceViewModel) : AgoraBridge {

    /**
     * Read once from the room's anchor uid; the event handler compares offline users' accounts
     * against it.
     */
    private val localUid : Long = viewModel.roomData.getAnchorUid()

    private val roomId : Long
        get() = viewModel.roomData.getRoomId()

    private val userId : Long
        get() = viewModel.roomData.getUid()

    private val channelId : String?
        get() = viewModel.mChannel

    override fun getLocalUid(): Long {
        return localUid
    }

    /**
     * The toast is queued for the UI thread, and then leaveChannel(1) sends the end report and
     * queues its own teardown.
     */
    override fun onHungUp(reason: Int) {
        runOnMainThread {
            viewModel.showToast(R.string.live_room_be_hung_up)
        }

        leaveChannel(1)
    }

    /**
     * Posted ten seconds after onJoinChannelSuccess. Only onUserJoined setting status 3 keeps it
     * from leaving.
     */
    private val joinTimeoutTask = Runnable {
        val voiceStatus = viewModel.getVoiceStatus()
        // 如果还在加入中超过十秒，则断言失败为超时
        if (voiceStatus != 3) {
            leaveChannel(2)
        }
    }

    /**
     * The start report reads channelId from mChannel, not from the channel argument, and the
     * reporter drops it while that is null.
     */
    fun joinChannel(channel: String, uid: String) {
        viewModel.mAgoraPKClient.joinChannel(channel, uid)
        VoiceConnectionReport.Reporter.reportConnectionStart(channel, userId, roomId)
        logMessage("joinChannel channel $channel , uid $uid")
    }

    /**
     * Reports on the caller's thread first. It then moves to the UI thread, cancels the timeout,
     * and for status 1, 2 or 3 resets the status, sets the join info status to 0, asks the client
     * to leave and unmutes the player. Any other status only cancels the timer.
     */
    fun leaveChannel(type: Int) {
        reportLeave(type)

        runOnMainThread {
            val status = viewModel.getVoiceStatus()
            viewModel.run {
                removeJoinTimeout()
                if (status == 1 || status == 2 || status == 3) {
                    viewModel.refreshVoiceStatus()
                    val joinInfo = viewModel.voiceJoinInfo.value
                    // A null join info is passed to updateVoiceJoinInfo unchanged.
                    joinInfo?.status = 0
                    viewModel.updateVoiceJoinInfo(joinInfo)

                    mAgoraPKClient.requestLeave()
                    viewModel.playerUnMute()
                }
            }

        }
        logMessage("leaveChannel type = $type")
    }

    private fun reportLeave(type: Int) {
        // Types 1 and 3 send an end report and type 2 sends error 7; any other type reports
        // nothing.
        when (type) {
            1,
            3 -> VoiceConnectionReport.Reporter.reportConnectionEnd(channelId, userId, roomId)
            2 -> {
                // 7: the join timed out
                reportError(7, null)
            }
        }
    }

    override fun onJoinChannelSuccess() {
        VoiceConnectionReport.Reporter.reportSelfSuccess(channelId, userId, roomId)
        // Removing the task before posting it means at most one timeout is ever pending.
        removeJoinTimeout()
        viewModel.mUiHandler.postDelayed(joinTimeoutTask, 10000)
        logMessage("onJoinChannelSuccess")
    }

    override fun updateUserInfo(uid: Int, userInfo: UserInfo) {
        logMessage("getUserInfoByUid")
        viewModel.mAgoraPKClient.getUserInfo(uid, userInfo)
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        runOnMainThread {
            // Status 3 marks the call as connected; the timeout task checks for exactly this
            // value.
            viewModel.setVoiceStatus(3)
            viewModel.updateVoiceJoinInfo(buildJoinInfo())
            viewModel.playerMute()
            viewModel.showToast(R.string.live_room_pick)

            VoiceConnectionReport.Reporter.reportOtherSuccess(channelId, userId, roomId)

            logMessage("onUserJoined - runOnUiThread >>> end uid = $uid elapsed = $elapsed")
        }
        logMessage("onUserJoined >>> end")
    }

    override fun onNetworkInstability() {
        runOnMainThread {
            viewModel.showToast(R.string.live_room_network_instability_voice_tips)
        }
    }

    override fun reportError(errorType: Int, errorCode: Int?) {
        // error_code is added even when it is null, and the channel id is read at report time.
        VoiceConnectionReport.Reporter.reportConnectionError(errorType, channelId, userId, roomId, ReporterMap().addParams("error_code", errorCode))
    }

    fun removeJoinTimeout() {
        // remove call timeout
        viewModel.mUiHandler.removeCallbacks(joinTimeoutTask)
    }

    private fun runOnMainThread(function: () -> Unit) {
        viewModel.runOnUiThread(function)
    }

    private fun logMessage(msg: String) {
        val tag = viewModel.logTag
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, msg)
        }
    }

    /**
     * For example, with no user info loaded, uid is 0 and the name and avatar are null. startAt
     * and currentTime are epoch seconds from two separate clock reads, and status is 1.
     */
    private fun buildJoinInfo(): VoiceJoinInfo {
        val guardDanmuLevel = LiveSettingsUtils.getGuardDanmuLevel(BiliContext.application())
        val userInfo = viewModel.roomData.userInfo.value?.info
        return VoiceJoinInfo().apply {
            uid = userInfo?.uid ?: 0
            userName = userInfo?.uName
            headPic = userInfo?.avatar
            guard = guardDanmuLevel
            startAt = System.currentTimeMillis() / 1000
            currentTime = System.currentTimeMillis() / 1000
            status = 1
        }
    }
}
