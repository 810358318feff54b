/*
 * Handles battle messages while the battle is in the mode that the code's own comments and logs
 * call deadly strike (status 301), building on BattleGiftState's gift and progress handling. Most
 * callbacks first pass the message through the inherited handleBattleBroadcast and stop when it
 * returns false; onBattleVoteAdd and onBattleInfo skip that check. A status of 201, an end message
 * or an interface status of 401 or 501 makes the controller switch state by key and then redeliver
 * the same message to the new current state. Shared battle figures are kept in
 * battleController.battleData, and the battleStarted flag lets only one start through until
 * resetBattleStarted clears it.
 */
package app.player

import com.alibaba.fastjson.JSONObject
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo
import com.bilibili.norraria.videoliveplayer.ui.live.base.Resettable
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

class DeadlyStrikeState : BattleGiftState(), Resettable {
    /**
     * Set by the first accepted onBattleStart and cleared only by resetBattleStarted; while it is
     * true, later start messages are logged as errors and dropped.
     */
    private var battleStarted = false
    override fun getLogTag(): String {
        return "BattleDeadlyStrikeState"
    }

    override fun onBattlePre(
        pre: BattlePre,
        anchorId: Long,
        anchorFace: String,
        anchorName: String
    ) {
        // Here a true result from handleBattleBroadcast leads to no handling. The pre message is
        // only logged as an error, because this state does not move back to the pre stage.
        if (handleBattleBroadcast(pre.battleId, pre.currentTimestamp, pre.battleStatus)) {
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "current state is " + getLogTag() + ", can not switch to pre state"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
        }
    }

    override fun onBattleStart(data: BattleStart) {
        if (!handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            return
        }
        if (battleStarted) {
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "can not start battle again!"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
            return
        }
        battleStarted = true
        // Copies the start message's timers and status into battleData. When the message has no
        // data block, maxDifferenceValue falls back to 0: data.data == null gives 0L.
        battleController?.battleData?.apply {
            maxDifferenceValue = data.data?.maxDifferenceValue ?: 0L
            battleCountDownTimerSecond = data.battleCountDownTimer
            frozenCountDownTimerSecond = data.frozenCountDownTimer
            battleStatus = data.battleStatus
        }
        // Reads back the countdown that was just written, so the listener gets
        // data.battleCountDownTimer, or 0 when battleController or battleData is null.
        battleController?.listener?.onPunishChanged(battleController?.battleData?.battleCountDownTimerSecond ?: 0)
        // Gift details are reported only when the start message carries a data block.
        data.data?.run {
            battleController?.listener?.onGiftReceived(votesType, votesName, votesAddRate)
        }
    }

    override fun onBattleProgress(progress: BattleProgress) {
        if (!handleBattleBroadcast(
                progress.battleId,
                progress.currentTimestamp,
                progress.battleStatus
            )
        ) {
            return
        }
        // Any other status means the battle has left this mode. The battle is reset by its id
        // instead of applying the progress. For example, a progress message with status 201 that
        // reaches this state is never shown.
        if (progress.battleStatus != 301) {
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "battle status is not deadly strike mode but " + progress.battleStatus
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
            resetBattleWithId(progress.battleId)
            return
        }
        // A progress message still in status 301 goes on to the inherited progress handler.
        onBattleProgress2(progress)
    }

    override fun onBattleStateSwitch(bss: BattleStateSwitch) {
        if (!handleBattleBroadcast(bss.battleId, bss.currentTimestamp, bss.battleStatus)) {
            return
        }
        // 201 hands the message to the normal state, 301 stays here and refreshes the flags, and
        // any other code is only logged.
        when (bss.battleStatus) {
            201 -> {
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "switched from deadly strike state to normal state"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
                // currentState is read after switchStateByKey, so the same switch message is
                // handled again by whatever state is now current, not by this one.
                battleController?.switchStateByKey("state_key_normal")
                battleController?.currentState?.onBattleStateSwitch(bss)
            }
            301 -> {
                // Stores the status first, then recomputes the deadly strike flags and reports
                // them before the vote status.
                battleController?.battleData?.battleStatus = bss.battleStatus
                updateDeadlyStrikeStatus(bss)
                // A missing beFinalHitRoomId compares as 0, so isFinalHit is false unless myRoomId
                // is also 0. The countdown passed on likewise defaults to 0.
                val isFinalHit =
                    battleController?.battleData?.myRoomId == (bss.data?.beFinalHitRoomId ?: 0L)
                battleController?.listener?.onVoteStatusChanged(
                    isFinalHit,
                    bss.battleStatus,
                    bss.data?.countDownTimerSecond ?: 0
                )
            }
            else -> {
                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "current state is " + getLogTag() + ", target status code is " + bss.battleStatus +
                            ", can not switch battle mode"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.e(getLogTag(), message ?: "")
                }
            }
        }
    }

    /**
     * Marks the room that received the final hit. If myRoomId is 100 and beFinalHitRoomId is 100,
     * my flag becomes 1, a matcher flag of 1 drops to 0, and the listener gets (1, 0). For any
     * other room id it gets (0, 1). A flag that holds some value other than 1 is left as it is.
     */
    private fun updateDeadlyStrikeStatus(bss: BattleStateSwitch) {
        battleController?.battleData?.run {
            if (myRoomId == (bss.data?.beFinalHitRoomId ?: 0L)) {
                myDeadlyStrikeStatus = 1
                if (matcherDeadlyStrikeStatus == 1) {
                    matcherDeadlyStrikeStatus =
                        0
                }
            } else {
                matcherDeadlyStrikeStatus = 1
                if (myDeadlyStrikeStatus == 1) {
                    myDeadlyStrikeStatus =
                        0
                }
            }
            // Runs whenever battleData exists, even when neither flag changed, so the listener
            // receives the current pair each time.
            battleController?.listener?.onScoreUpdated(myDeadlyStrikeStatus, matcherDeadlyStrikeStatus)
        }
    }

    override fun onBattleSpecialGift(gift: BattleSpecialGift) {
        // Special gifts that pass the broadcast check go to the inherited onSpecialGift.
        if (handleBattleBroadcast(gift.battleId, gift.currentTimestamp, gift.battleStatus)) {
            onSpecialGift(gift)
        }
    }

    override fun onBattleCrit(data: BattleCrit) {
        // Crit messages that pass the broadcast check go to the inherited onCrit.
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            onCrit(data)
        }
    }

    override fun onBattleEnd(data: BattleEnd) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "current state is " + getLogTag() + ", switch to BattleEndState"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
            // The state is switched first, so the end state, now current, handles the same end
            // message.
            battleController?.switchStateByKey("state_key_end")
            battleController?.currentState?.onBattleEnd(data)
        }
    }

    override fun onBattleResult(data: BattleResult) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "current mode is " + getLogTag() + ", can not end battle, request interface after"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
            // Unlike onBattleEnd, a result message does not switch state here. The battle is reset
            // through resetBattleWithId without an id argument, and the log says the interface
            // will be requested afterwards.
            resetBattleWithId()
        }
    }

    override fun onJsonMessage(data: JSONObject) {
        // do nothing
    }

    /**
     * No broadcast check runs here. A vote addition is forwarded whenever it has a data block,
     * passing its type, votesName and addRate.
     */
    override fun onBattleVoteAdd(data: BattleVoteAdd) {
        data.data?.run {
            battleController?.listener?.onGiftReceived(type, votesName, addRate)
        }
    }

    /**
     * Interface data is not filtered through handleBattleBroadcast; only its battleStatus picks
     * the branch.
     */
    override fun onBattleInfo(data: NorraRiaBattleInfo) {
        when (data.battleStatus) {
            201 -> { // 跳到普通模式
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "switched from deadly strike state to normal state"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
                battleController?.switchStateByKey("state_key_normal")
                battleController?.currentState?.onBattleInfo(data)
            }
            301 -> {// 当前为绝杀模式
                // Stays in this state and passes the snapshot through the three inherited helpers
                // in this order before logging.
                applyBattleInfo(data)
                updateBattleStatus(data)
                onBattleInfo2(data)
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "handle battle info from interface"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
            }
            401, 501 -> { // 跳到结束模式
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "switched from " + getLogTag() + " to settle state by interface"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
                // Both 401 and 501 switch to the end state, which then receives the same info
                // object.
                battleController?.switchStateByKey("state_key_end")
                battleController?.currentState?.onBattleInfo(data)
            }
            else -> { // 非法值
                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "current state is " + getLogTag() + ", target status code is " + data.battleStatus +
                            ", can not switch battle mode"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.e(getLogTag(), message ?: "")
                }
            }
        }
    }

    /**
     * Hook from Resettable. Clearing the flag lets the next onBattleStart be accepted again.
     */
    override fun resetBattleStarted() {
        this.battleStarted = false
    }
}
