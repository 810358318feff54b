/*
 * Handles battle events while no battle is being tracked. A full battle info snapshot or a
 * pre-battle message moves the controller into the matching state and replays the event there.
 * Start, progress, vote, switch, gift, end, result and crit events are not applied here; they are
 * logged and the controller is reset. All state lives in the controller's battleData, which the
 * BattleState helpers and the other states share. For this reason each handler writes battleData
 * first, then switches state, and only then hands the same event to the new currentState.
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

/**
 * Idle state that inherits battleController from BattleState. While that controller is null, every
 * handler here does nothing beyond logging, because all calls go through ?.
 */
internal class BattleNoneState : BattleState(), LogTagProvider {

    fun onEnter() {

    }

    override fun getLogTag() = "BattleNoneState"

    override fun onJsonMessage(data: JSONObject) {

    }

    /**
     * applyBattleInfo sets data.isSetUped. When the same info object is forwarded below, any
     * applyBattleInfo call in the receiving state finds the flag set and skips the copy.
     */
    override fun onBattleInfo(data: NorraRiaBattleInfo) {
        // battle data init
        applyBattleInfo(data)

        // 切换到与 battleStatus 对应的状态
        battleController?.switchStateByType(data.battleStatus)
        // currentState is read after switchStateByType, so the info goes to the state chosen by
        // battleStatus rather than to this one.
        battleController?.currentState?.onBattleInfo(data)
    }

    override fun onBattlePre(pre: BattlePre, anchorUid: Long, anchorFace: String, anchorName: String) {
        // updateStateFromPre runs before the broadcast check, so battleData already holds
        // pre.battleId and pre.currentTimestamp when handleBattleBroadcast compares against them.
        // The pre data also stays in battleData when the check returns false and no switch
        // happens.
        updateStateFromPre(pre, anchorUid, anchorFace, anchorName)
        if (handleBattleBroadcast(pre.battleId, pre.currentTimestamp, pre.battleStatus)) {
            // Only a message that passes both the id check and the timestamp check moves the
            // machine to the pre state, which then receives the same four arguments.
            battleController?.switchStateByKey("state_key_pre")
            battleController?.currentState?.onBattlePre(pre, anchorUid, anchorFace, anchorName)
        }
    }

    override fun onBattleStart(data: BattleStart) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            // The message is built inside try so that a formatting failure is logged under LiveLog
            // and an empty string is logged instead. Every handler below repeats this pattern.
            val message = try {
                "current state is ${getLogTag()}, cmd is ${data.cmd}, request interface after"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, message ?: "")
        }
        // resetBattleWithId keeps the message's id only when it is above zero. For example, a
        // battleId of 0 leaves whatever reset() set.
        resetBattleWithId(data.battleId)
    }

    override fun onBattleProgress(progress: BattleProgress) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "current state is ${getLogTag()}, cmd is ${progress.cmd}, request interface after"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, message ?: "")
        }
        // Same log-and-reset path as onBattleStart, keyed by the progress message's battleId.
        resetBattleWithId(progress.battleId)
    }

    override fun onBattleVoteAdd(data: BattleVoteAdd) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "current state is ${getLogTag()}, cmd is ${data.cmd}, request interface after"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, message ?: "")
        }
        // No id is passed, so the default 0 applies and battleData gets no battleId after the
        // reset.
        resetBattleWithId()
    }

    override fun onBattleStateSwitch(mode: BattleStateSwitch) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "current state is ${getLogTag()}, cmd is ${mode.cmd}, request interface after"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, message ?: "")
        }
        resetBattleWithId(mode.battleId)
    }

    override fun onBattleSpecialGift(gift: BattleSpecialGift) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "current state is ${getLogTag()}, cmd is ${gift.cmd}, request interface after"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, message ?: "")
        }
        resetBattleWithId(gift.battleId)
    }

    override fun onBattleEnd(data: BattleEnd) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "current state is ${getLogTag()}, cmd is ${data.cmd}, request interface after"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, message ?: "")
        }
        resetBattleWithId(data.battleId)
    }

    override fun onBattleResult(data: BattleResult) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "current state is ${getLogTag()}, cmd is ${data.cmd}, request interface after"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, message ?: "")
        }
        resetBattleWithId(data.battleId)
    }

    override fun onBattleCrit(data: BattleCrit) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "current state is ${getLogTag()}, cmd is ${data.cmd}, request interface after"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, message ?: "")
        }
        resetBattleWithId(data.battleId)
    }

    /**
     * Rebuilds battleData from a pre message. The own side comes from the anchor arguments, and
     * the rival side comes from pre.data, with 0 or empty-string defaults when pre.data or a field
     * is null. Nothing happens when the controller or its battleData is null.
     */
    private fun updateStateFromPre(pre: BattlePre, anchorUid: Long, anchorFace: String, anchorName: String) {
        battleController?.battleData?.let {
            it.reset()
            it.battleId = pre.battleId
            it.lastTimestamp = pre.currentTimestamp
            it.myAvatarUrl = anchorFace
            it.myUid = anchorUid
            it.myName = anchorName
            it.matcherUid = pre.data?.uId ?: 0L
            it.matcherAvatarUrl = pre.data?.face ?: ""
            it.matcherName = pre.data?.uName ?: ""
            it.votesName = pre.data?.votesName ?: ""
            // A missing countdown becomes 0; a present one is narrowed with toInt().
            it.preCountDownTimerSecond = pre.data?.preCountDownTimerSecond?.toInt() ?: 0

            // isActive == false evaluates to false when battleController is null. The listener
            // therefore gets onBattleInfoChanged only on the inactive-to-active change; later
            // calls see isActive true and skip it.
            if (battleController?.isActive == false) {
                battleController?.listener?.onBattleInfoChanged(battleController?.battleData)
                battleController?.isActive = true
            }

            val tag = getLogTag()
            // Force logging dumps battleData at debug level. Otherwise battleData is logged at
            // info level only when levels 4 and 3 are both enabled.
            if (LiveLog.isForceLog()) {
                val message = try {
                    it.toString()
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(tag, message ?: "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                val message = try {
                    it.toString()
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(tag, message ?: "")
            }
        }
    }
}
