/*
 * Handles battle messages while a battle is in its normal phase. Most broadcast handlers first
 * pass the message's battle id, timestamp and status to handleBattleBroadcast and act only when it
 * returns true. Status 301 hands control to the state stored under "state_key_deadlystrike". End
 * messages, and info with status 401 or 501, go to "state_key_end". In each hand-off the same
 * message is then replayed on battleController's currentState, so the new state processes it. The
 * started flag blocks a second start until reset clears it, and gift, crit and progress work goes
 * to inherited BattleGiftState helpers.
 */
package app.player

import com.alibaba.fastjson.JSONObject
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleCrit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleEnd
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattlePre
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleProgress
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleResult
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleSpecialGift
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStart
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStateSwitch
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleVoteAdd
import tv.danmaku.android.log.BLog

class BattleNormalState : BattleGiftState(), LogTagProvider {
    /**
     * Set by the first accepted start message; later start messages are logged and ignored until
     * reset() is called.
     */
    private var started = false

    override fun onBattlePre(pre: BattlePre, l: Long, anchorFace: String, anchorName: String) {
        // A pre message is never applied in this state; when the broadcast check accepts it, it is
        // only logged as an error.
        if (handleBattleBroadcast(pre.battleId, pre.currentTimestamp, pre.battleStatus)) {
            LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, can not switch to pre state" }
        }
    }

    override fun onBattleStateSwitch(mode: BattleStateSwitch) {
        if (handleBattleBroadcast(mode.battleId, mode.currentTimestamp, mode.battleStatus)) {
            when (mode.battleStatus) {
                // For 201 this state stays active: deadly strike flags are cleared before the
                // status is stored, and the countdown sent to the listener falls back to 0 when
                // data is null.
                201 -> {
                    updateDeadlyStrikeStatus()
                    battleController?.battleData?.battleStatus = mode.battleStatus
                    battleController?.listener?.onVoteStatusChanged(false, mode.battleStatus, mode.data?.countDownTimerSecond
                            ?: 0)
                }
                301 -> {
                    LiveLog.logInfo(getLogTag()) { "switched from normal state to deadly strike state" }
                    // Forwarding after the switch lets the deadly strike state handle this same
                    // switch message itself.
                    battleController?.switchStateByKey("state_key_deadlystrike")
                    battleController?.currentState?.onBattleStateSwitch(mode)
                }
                else -> {
                    LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, target status code is ${mode.battleStatus}, can not switch battle mode" }
                }
            }
        }
    }

    override fun onBattleStart(data: BattleStart) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            if (started) {
                LiveLog.logError(getLogTag()) { "can not start battle again!" }
            } else {
                started = true
                // A null data block gives a max difference of 0.
                battleController?.battleData?.maxDifferenceValue = data.data?.maxDifferenceValue ?: 0L
                battleController?.battleData?.battleCountDownTimerSecond = data.battleCountDownTimer
                battleController?.battleData?.frozenCountDownTimerSecond = data.frozenCountDownTimer
                battleController?.battleData?.battleStatus = data.battleStatus

                // The listener gets the punish count already held in battleData, or 0, not a value
                // carried by this message.
                val punishMsgCount = battleController?.battleData?.punishMsgCount ?: 0
                LiveLog.logDebug(getLogTag()) { battleController?.battleData?.toString() }
                battleController?.listener?.onPunishChanged(punishMsgCount)
                // The start message's vote type, name and rate go through the same callback used
                // for vote-add messages.
                data.data?.run {
                    battleController?.listener?.onGiftReceived(votesType, votesName, votesAddRate)
                }
            }
        }
    }

    override fun onBattleVoteAdd(data: BattleVoteAdd) {
        // Unlike most handlers, vote adds skip handleBattleBroadcast, so they are reported
        // whatever their battle id or timestamp.
        data.data?.run {
            battleController?.listener?.onGiftReceived(type, votesName, addRate)
        }
    }

    override fun onJsonMessage(data: JSONObject) {

    }

    override fun onBattleProgress(progress: BattleProgress) {
        if (handleBattleBroadcast(progress.battleId, progress.currentTimestamp, progress.battleStatus)) {
            // A status other than 201 calls resetBattleWithId for that battle, but the progress is
            // still passed to onBattleProgress2 afterwards.
            if (progress.battleStatus != 201) {
                LiveLog.logError(getLogTag()) { "on receive progress msg, status is not normal mode but: ${progress.battleStatus}" }
                resetBattleWithId(progress.battleId)
            }
            onBattleProgress2(progress)
        }
    }

    override fun onBattleSpecialGift(gift: BattleSpecialGift) {
        if (handleBattleBroadcast(gift.battleId, gift.currentTimestamp, gift.battleStatus)) {
            onSpecialGift(gift)
        }
    }

    override fun onBattleCrit(data: BattleCrit) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            onCrit(data)
        }
    }

    override fun onBattleEnd(data: BattleEnd) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            LiveLog.logInfo(getLogTag()) { "current state is ${getLogTag()}, switch to BattleEndState" }
            battleController?.switchStateByKey("state_key_end")
            battleController?.currentState?.onBattleEnd(data)
        }
    }

    override fun onBattleResult(data: BattleResult) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            // Results are not settled here; resetBattleWithId() is called without an id instead.
            LiveLog.logInfo(getLogTag()) { "current mode is ${getLogTag()}, can not end battle, request interface after" }
            resetBattleWithId()
        }
    }

    override fun onBattleInfo(data: NorraRiaBattleInfo) {
        // No handleBattleBroadcast check runs here; the info's status alone decides whether to
        // apply it or hand it to another state.
        when (data.battleStatus) {
            201 -> {
                // Info is applied before the status update, and onBattleInfo2 runs last.
                applyBattleInfo(data)
                updateBattleStatus(data)
                onBattleInfo2(data)
            }
            301 -> {
                LiveLog.logInfo(getLogTag()) { "switched from normal state to deadly strike state" }
                battleController?.switchStateByKey("state_key_deadlystrike")
                battleController?.currentState?.onBattleInfo(data)
            }
            // Both 401 and 501 go to the end state, which then receives the same info.
            401,
            501 -> {
                LiveLog.logInfo(getLogTag()) { "switched from ${getLogTag()} to settle state by interface" }
                battleController?.switchStateByKey("state_key_end")
                battleController?.currentState?.onBattleInfo(data)
            }
            else -> {
                LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, target status code is ${data.battleStatus}, can not switch battle mode" }
            }
        }
    }

    fun reset() {
        // Only the flag is cleared; battleData keeps its values until the next accepted start
        // overwrites them.
        started = false
    }

    // Resets a deadly strike status of 1 to 0 on both sides and notifies the listener.
    private fun updateDeadlyStrikeStatus() {
        battleController?.battleData?.run {
            // Only a value of exactly 1 is cleared; any other value is left as is but still sent
            // to onScoreUpdated.
            if (myDeadlyStrikeStatus == 1) {
                myDeadlyStrikeStatus = 0
            }
            if (matcherDeadlyStrikeStatus == 1) {
                matcherDeadlyStrikeStatus = 0
            }
            LiveLog.logInfo(getLogTag()) { "update both dead strike status: my deadlyStrikeStatus: $myDeadlyStrikeStatus, matcherDeadlyStrikeStatus: $matcherDeadlyStrikeStatus" }
            battleController?.listener?.onScoreUpdated(myDeadlyStrikeStatus, matcherDeadlyStrikeStatus)
        }
    }

    /**
     * This tag is used in every log call and inside the error messages that name the current
     * state.
     */
    override fun getLogTag(): String = "BattleNormalState"
}
