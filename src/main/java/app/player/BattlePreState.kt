/*
 * Holds the pre-phase behaviour of a battle state machine: most broadcasts pass their battle id,
 * timestamp and status to handleBattleBroadcast and act only when it returns true. Pre broadcasts
 * and interface info refresh the countdown and report a terminate task through battleController's
 * listener. A start broadcast moves the controller to the normal state and hands the same data on.
 * Progress, mode switch, special gift, end and result broadcasts are logged and cause
 * resetBattleWithId. Shared data lives in battleController.battleData, and each
 * switch-then-forward pair reads currentState only after the switch call.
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

class BattlePreState : BattleState(), LogTagProvider {
    override fun getLogTag(): String {
        return "BattlePreState"
    }

    /**
     * The listener gets the countdown already stored in battleData, not a value from the
     * broadcast, and only the status is copied from the broadcast. If pre.data or its
     * terminateTask is null, no terminate callback is made.
     */
    override fun onBattlePre(pre: BattlePre, timestamp: Long, anchorFace: String, anchorName: String) {
        if (handleBattleBroadcast(pre.battleId, pre.currentTimestamp, pre.battleStatus)) {
            // Falls back to 0 when the controller or its data is absent, so onRoundChanged still
            // receives a number.
            val preSecond = battleController?.battleData?.preCountDownTimerSecond ?: 0
            battleController?.battleData?.battleStatus = pre.battleStatus
            battleController?.listener?.onRoundChanged(preSecond)
            pre.data?.let {
                it.terminateTask?.let {
                    battleController?.listener?.onTerminateWin(it)
                }
            }
        }
    }

    override fun onBattleStart(data: BattleStart) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "switch to start state"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
            // The switch must come before the forward so that the same start data reaches the
            // state chosen by the key rather than this one.
            battleController?.switchStateByKey("state_key_normal")
            battleController?.currentState?.onBattleStart(data)
        }
    }

    /**
     * Progress cannot be applied before the battle starts, so this state asks for fresh data
     * through resetBattleWithId instead of updating scores.
     */
    override fun onBattleProgress(progress: BattleProgress) {
        if (handleBattleBroadcast(progress.battleId, progress.currentTimestamp, progress.battleStatus)) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "current mode is ${getLogTag()}, can not update progress, request interface later"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
            resetBattleWithId()
        }
    }

    override fun onBattleStateSwitch(mode: BattleStateSwitch) {
        if (handleBattleBroadcast(mode.battleId, mode.currentTimestamp, mode.battleStatus)) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "current mode is ${getLogTag()}, can not switch battle mode, request interface later"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
            resetBattleWithId()
        }
    }

    /**
     * Unlike the other handlers, this only checks the timestamp. A gift at 500 with lastTimestamp
     * 500 passes, but a gift at 499 is dropped. With no controller, lastTimestamp is 0, so any
     * non-negative timestamp passes.
     */
    override fun onBattleSpecialGift(gift: BattleSpecialGift) {
        val lastTimestamp = battleController?.battleData?.lastTimestamp ?: 0L
        if (lastTimestamp <= gift.currentTimestamp) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "current mode is ${getLogTag()}, can not receive special gift, request interface later"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
            resetBattleWithId()
        }
    }

    override fun onBattleEnd(data: BattleEnd) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "current mode is ${getLogTag()}, can not end battle, request interface later"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
            resetBattleWithId()
        }
    }

    override fun onBattleResult(data: BattleResult) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "current mode is ${getLogTag()}, can not settle battle, request interface later"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
            resetBattleWithId()
        }
    }

    override fun onJsonMessage(data: JSONObject) {

    }

    /**
     * Handles a battle-info response: the data is applied first, then the status decides whether
     * to stay in this state or hand off to another state.
     */
    override fun onBattleInfo(data: NorraRiaBattleInfo) {
        val logTag = getLogTag()
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "handled pre data by interface"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
        // Runs before the status check, so the data is applied whether or not the state changes
        // afterwards.
        applyBattleInfo(data)
        // 101 is the pre state
        if (data.battleStatus != 101) {
            val statusLogTag = getLogTag()
            if (LiveLog.isForceLog()) {
                val message = try {
                    "data status is ${data.battleStatus}, not pre state, switch to next state"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(statusLogTag, message ?: "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "data status is ${data.battleStatus}, not pre state, switch to next state"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(statusLogTag, message ?: "")
            }
            // The status value picks the next state. The same info is then delivered to it, so
            // that state applies its own handling to the data.
            battleController?.switchStateByType(data.battleStatus)
            battleController?.currentState?.onBattleInfo(data)
        } else {
            // The countdown is stored first and then read back for the listener. If battleData is
            // null, the store is skipped and the listener receives 0.
            battleController?.battleData?.preCountDownTimerSecond = data.getPreCountDownTime()
            battleController?.listener?.let { listener ->
                listener.onRoundChanged(battleController?.battleData?.preCountDownTimerSecond ?: 0)
            }
            updateTerminateTask(data)
        }
    }

    /**
     * No id, timestamp or status check is done here, so every vote-add message is logged and
     * discarded.
     */
    override fun onBattleVoteAdd(data: BattleVoteAdd) {
        val logTag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "current state is ${getLogTag()}, can not set vote rate, discard it"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(getLogTag(), message ?: "")
        }
    }

    /**
     * After the broadcast check, a crit is only logged. Unlike the other rejected broadcasts, it
     * does not call resetBattleWithId.
     */
    override fun onBattleCrit(data: BattleCrit) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "current state is ${getLogTag()}, receive battle crit, discard it"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
        }
    }

    fun release() {

    }

    /**
     * Reports the terminate task of whichever side matches myRoomId. With myRoomId 10 and
     * initInfo.roomId 10 it uses initInfo; with initInfo.roomId 20 it uses matchInfo.
     */
    private fun updateTerminateTask(info: NorraRiaBattleInfo) {
        val roomId = battleController?.battleData?.myRoomId
        val initInfo: NorraRiaBattleInfo.MatcherInfo?
        initInfo = if (roomId == (info.initInfo?.roomId ?: 0L)) {
            info.initInfo
        } else {
            info.matchInfo
        }
        // Nothing is reported when the chosen side or its terminateTask is null.
        initInfo?.let {
            it.terminateTask?.let {
                battleController?.listener?.onTerminateWin(it)
            }
        }
    }
}
