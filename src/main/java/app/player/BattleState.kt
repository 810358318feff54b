/*
 * Base class for the battle state machine. It holds the shared battleController and gives concrete
 * states helpers to reset battle data, vet socket broadcasts, jump to the pre state, and load a
 * service battle info snapshot into battleData. Broadcasts are checked against the stored battleId
 * and timestamp through matchesBattleId and advanceLastTimestamp before a state acts on them. An
 * id mismatch can reset the controller to the broadcast's id. The helpers switch state through
 * battleController and forward the event to the new currentState. With no controller, they return
 * false or do nothing.
 */
package app.player

import com.alibaba.fastjson.JSONObject
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.BattleContext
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
 * 战斗状态基类
 * - 处理 Service 层下发的 info 作为首要信息完成 battle data 配置初始化
 * - 处理 socket 推送过来的 battle start、battle state switch、battle end 等，数据不一致时重新获取信息
 */
abstract class BattleState : LogTagProvider {
    /**
     * Assigned from outside. While it is null, every helper returns false or has no effect.
     */
    var battleController: BattleContext? = null

    /**
     * Default tag; BattleNoneState overrides it with its own.
     */
    override fun getLogTag(): String = "BattleLinkState"

    /**
     * Resets the controller, restores the id only when it is positive, and then calls onBattleShow
     * so the listener sees the reset. For example, resetBattleWithId(0) leaves the id as reset()
     * set it.
     */
    fun resetBattleWithId(battleId: Long = 0) {
        battleController?.reset()
        if (battleId > 0) {
            battleController?.battleData?.battleId = battleId
        }
        battleController?.listener?.onBattleShow()
    }

    /**
     * Returns true only when the broadcast's battleId matches battleData and advanceLastTimestamp
     * accepts its timestamp. On true it also stores status as battleStatus. On false the caller
     * drops the broadcast.
     */
    fun handleBattleBroadcast(battleId: Long, timestamp: Long, status: Int): Boolean {
        val valid = battleController?.battleData?.matchesBattleId(battleId) ?: false
        if (!valid) {
            // For a non-matching id, the timestamp check decides whether the mismatch is acted on;
            // if advanceLastTimestamp rejects it, nothing is logged or reset. Example: with a
            // stored id of 5, a broadcast with id 7 and an accepted timestamp logs the invalid
            // broadcast, resets, and stores id 7.
            val broadcastMatchesBattleData = battleController?.battleData?.advanceLastTimestamp(timestamp) ?: false
            if (broadcastMatchesBattleData) {
                val tag = getLogTag()
                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "invalid battle broadcast, id:$battleId"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.e(tag, message ?: "")
                }
                // Performs the same steps as resetBattleWithId(battleId) plus an extra log. A
                // non-positive id is still logged as invalid but causes no reset.
                if (battleId > 0) {
                    val laterTag = getLogTag()
                    if (LiveLog.isLevelEnabled(1)) {
                        val message = try {
                            "request interface later"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.e(laterTag, message ?: "")
                    }
                    battleController?.reset()
                    battleController?.battleData?.battleId = battleId
                    battleController?.listener?.onBattleShow()
                }
            }
            // Even after a reset, the broadcast itself is not handled.
            return false // 不处理
        }
        // A matching id with a timestamp that advanceLastTimestamp does not accept is also
        // dropped, and battleStatus stays unchanged.
        if (battleController?.battleData?.advanceLastTimestamp(timestamp) != true) return false

        battleController?.battleData?.battleStatus = status
        return true // 继续处理ws
    }

    /**
     * Unlike handleBattleBroadcast, there is no id check. Only the timestamp must be accepted for
     * the pre message to switch the machine to the pre state and be replayed there. The return
     * value says whether that happened.
     */
    fun handleBattlePre(pre: BattlePre, anchorUid: Long, anchorFace: String, anchorName: String): Boolean {
        val matchesBattleId = battleController?.battleData?.advanceLastTimestamp(pre.currentTimestamp) ?: false
        if (matchesBattleId) {
            val tag = getLogTag()
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "on Receive new battle pre msg, reset battle"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(tag, message ?: "")
            }
            battleController?.switchStateByKey("state_key_pre")
            battleController?.currentState?.onBattlePre(pre, anchorUid, anchorFace, anchorName)
            return true
        }
        return false
    }

    /**
     * Copies a service info snapshot into battleData once per info object. isSetUped is set before
     * copying, so repeated calls with the same object are skipped, including calls from the state
     * it is forwarded to. The whole method is skipped when battleData is null.
     */
    fun applyBattleInfo(data: NorraRiaBattleInfo) {
        if (battleController?.battleData != null && !data.isSetUped) {
            data.isSetUped = true
            // reset() runs before the copy, so any field this method does not write keeps whatever
            // reset() leaves.
            battleController?.battleData?.reset()
            battleController?.battleData?.battleId = data.battleId
            battleController?.battleData?.battleStatus = data.battleStatus
            battleController?.battleData?.startTimestamp = data.startTimeStamp
            battleController?.battleData?.lastTimestamp = data.currentTimestamp
            battleController?.battleData?.maxDifferenceValue = data.maxDifferenceValue
            battleController?.battleData?.votesName = data.battleVotesName
            battleController?.battleData?.votesAddRate = data.addRate
            battleController?.battleData?.votesAddRateType = data.votesType
            battleController?.battleData?.frozenCountDownTimerSecond = data.getFrozenCountDownTime()
            battleController?.battleData?.preCountDownTimerSecond = data.getPreCountDownTime()
            battleController?.battleData?.battleCountDownTimerSecond = data.getBattleCountDownTime()

            // 根据 uid 区分己方和对方信息
            var myMatcherInfo: NorraRiaBattleInfo.MatcherInfo?
            var rivalMatchInfo: NorraRiaBattleInfo.MatcherInfo?

            if (battleController?.battleData?.myUid == (data.initInfo?.uId ?: 0L)) {
                // initInfo is taken as the own side when its uId equals battleData.myUid, and a
                // null initInfo counts as 0. For example, myUid 100 with initInfo.uId 100 makes
                // initInfo own and matchInfo rival, while initInfo.uId 200 swaps them. myUid is
                // read after reset(), so it holds whatever reset() left.
                myMatcherInfo = data.initInfo
                rivalMatchInfo = data.matchInfo
            } else {
                myMatcherInfo = data.matchInfo
                rivalMatchInfo = data.initInfo
            }

            // The own side takes face, name, votes and final-hit status but not uid or roomId. The
            // rival side also sets matcherUid and matcherRoomId.
            myMatcherInfo?.let {
                battleController?.battleData?.apply {
                    myAvatarUrl = it.face
                    myName = it.uName
                    myVotesCount = it.votesCount
                    myDeadlyStrikeStatus = it.finalHitStatus
                }
            }

            rivalMatchInfo?.let {
                battleController?.battleData?.apply {
                    matcherUid = it.uId
                    matcherAvatarUrl = it.face
                    matcherName = it.uName
                    matcherRoomId = it.roomId
                    matcherDeadlyStrikeStatus = it.finalHitStatus
                    matcherVotesCount = it.votesCount
                }
            }

            // The listener gets onBattleInfoChanged only on the inactive-to-active change.
            if (battleController?.isActive == false) {
                battleController?.listener?.onBattleInfoChanged(battleController?.battleData)
                battleController?.isActive = true
            }

            // Called on every applied snapshot, unlike onBattleInfoChanged. The !! reads rely on
            // battleData having been non-null at the entry check and throw if it has since become
            // null.
            battleController?.listener?.onGiftReceived(
                    battleController?.battleData!!.votesAddRateType,
                    battleController?.battleData!!.votesName,
                    battleController?.battleData!!.votesAddRate)

            val tag = getLogTag()
            // Force logging writes battleData at debug level; otherwise it is written at info
            // level only when levels 4 and 3 are both on.
            if (LiveLog.isForceLog()) {
                val message = try {
                    battleController?.battleData.toString()
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(tag, message ?: "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                val message = try {
                    battleController?.battleData.toString()
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(tag, message ?: "")
            }
        }
    }

    /**
     * Event hooks that every concrete state implements. The helpers above call onBattlePre on
     * whichever state is current after a switch.
     */
    abstract fun onBattlePre(pre: BattlePre, anchorUid: Long, anchorFace: String, anchorName: String)
    abstract fun onJsonMessage(data: JSONObject)
    abstract fun onBattleInfo(data: NorraRiaBattleInfo)
    abstract fun onBattleStart(data: BattleStart)
    abstract fun onBattleProgress(progress: BattleProgress)
    abstract fun onBattleVoteAdd(data: BattleVoteAdd)
    abstract fun onBattleStateSwitch(mode: BattleStateSwitch)
    abstract fun onBattleSpecialGift(gift: BattleSpecialGift)
    abstract fun onBattleEnd(data: BattleEnd)
    abstract fun onBattleResult(data: BattleResult)
    abstract fun onBattleCrit(data: BattleCrit)
}
