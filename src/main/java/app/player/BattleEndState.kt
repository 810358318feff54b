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

/**
 * Handles battle messages once a battle has ended; most broadcasts are only logged as errors, end
 * messages and interface info write final votes and result into battleData and notify the
 * listener, while a result or JSON message hands control to the "state_key_settle" state.
 */
class BattleEndState : BattleState(), LogTagProvider {

    override fun getLogTag(): String {
        return "BattleEndState"
    }

    override fun onBattlePre(pre: BattlePre, lastTime: Long, anchorFace: String, anchorName: String) {
        // When handleBattlePre returns true, handling stops here; otherwise the pre message goes
        // through the same broadcast check as the other messages and is refused with an error log.
        if (handleBattlePre(pre, lastTime, anchorFace, anchorName)) {
            return
        }

        if (handleBattleBroadcast(pre.battleId, pre.currentTimestamp, pre.battleStatus)) {
            LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, can not switch to pre state" }
        }
    }

    override fun onBattleStart(data: BattleStart) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, can not start again" }
        }
    }

    override fun onBattleProgress(progress: BattleProgress) {
        if (handleBattleBroadcast(progress.battleId, progress.currentTimestamp, progress.battleStatus)) {
            LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, can not update progress" }
        }
    }

    override fun onBattleStateSwitch(mode: BattleStateSwitch) {
        if (handleBattleBroadcast(mode.battleId, mode.currentTimestamp, mode.battleStatus)) {
            LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, can not switch battle mode" }
        }
    }

    override fun onBattleSpecialGift(gift: BattleSpecialGift) {
        // Without a controller or battleData the reference time is 0, so any gift with a
        // non-negative timestamp reaches the error log below.
        val currentTime = battleController?.battleData?.lastTimestamp ?: 0L

        // 早于当前时间戳的礼物消息直接忽略
        if (currentTime > gift.currentTimestamp) {
            return
        }
        // Newer gifts are not applied in this state; they are only logged.
        LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, can not receive special gift" }
    }

    override fun onBattleCrit(data: BattleCrit) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, can not receive battle crit " }
        }
    }

    override fun onBattleEnd(data: BattleEnd) {
        // The message is only handled when handleBattleBroadcast accepts its battle id, timestamp
        // and status.
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            LiveLog.logInfo(getLogTag()) { "handled end battle msg" }
            val myRoomId = battleController?.battleData?.myRoomId ?: 0L
            val initRoomId = data.data?.initInfo?.roomId ?: 0L
            LiveLog.logInfo(getLogTag()) { "my roomId is : $myRoomId, initInfoRoomId is $initRoomId" }

            // The side whose roomId matches ours is treated as ours: with myRoomId 100 and
            // initInfo.roomId 100, myInfo is initInfo and matchInfo is matchInfo. When both ids
            // are missing, both default to 0 and match, so the initiator side is picked.
            val myInfo: BattleEnd.EndData.MatchInfo? = if (myRoomId == initRoomId) {
                data.data?.initInfo
            } else {
                data.data?.matchInfo
            }
            val matchInfo: BattleEnd.EndData.MatchInfo? = if (myRoomId == initRoomId) {
                data.data?.matchInfo
            } else {
                data.data?.initInfo
            }

            val battleInfo = battleController?.battleData
            // Without battleData, nothing is stored and the listener is not notified.
            battleInfo ?: return

            battleInfo.battleStatus = data.battleStatus
            battleInfo.myVotesCount = myInfo?.votesCount ?: 0L
            battleInfo.matcherVotesCount = matchInfo?.votesCount ?: 0L
            battleInfo.frozenCountDownTimerSecond = data.data?.countDownTimerSecond ?: 0
            // When myInfo or its winnerType is missing, the result type falls back to 1.
            battleInfo.resultType = myInfo?.winnerType ?: 1

            // The listener reads the values just stored, so the assignments above must come first;
            // the battle view is hidden afterwards.
            battleController?.listener?.onTimerUpdated(battleInfo.resultType, battleInfo.frozenCountDownTimerSecond,
                battleInfo.myVotesCount, battleInfo.matcherVotesCount)
            battleController?.listener?.onBattleHide()
            LiveLog.logInfo(getLogTag()) { "myInfo is: winnerType:${myInfo?.winnerType}, voteCount: ${myInfo?.votesCount}, battleInfo: $battleInfo" }
        }
    }

    override fun onBattleResult(data: BattleResult) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            LiveLog.logInfo(getLogTag()) { "switch state from ${getLogTag()} to settle battle state" }
            // The switch has to come before forwarding, because the same result message is then
            // passed to whatever currentState is after the switch.
            battleController?.switchStateByKey("state_key_settle")
            battleController?.currentState?.onBattleResult(data)
        }
    }

    override fun onJsonMessage(data: JSONObject) {
        // Unlike onBattleResult, this path switches state without any broadcast check.
        LiveLog.logInfo(getLogTag()) { "switch state from ${getLogTag()} to settle battle state" }
        battleController?.switchStateByKey("state_key_settle")
        battleController?.currentState?.onJsonMessage(data)
    }

    override fun onBattleInfo(data: NorraRiaBattleInfo) {
        LiveLog.logInfo(getLogTag()) { "end battle from interface" }
        val myInfo: NorraRiaBattleInfo.MatcherInfo?
        val matchInfo: NorraRiaBattleInfo.MatcherInfo?
        if (battleController?.battleData?.myUid == (data.initInfo?.uId ?: 0L)) {
            myInfo = data.initInfo
            matchInfo = data.matchInfo
        } else {
            myInfo = data.matchInfo
            matchInfo = data.initInfo
        }

        val battleInfo = battleController?.battleData
        battleInfo ?: return

        // Unlike onBattleEnd, this path leaves battleStatus unchanged and only stores votes,
        // result type and the frozen countdown, with missing vote counts stored as 0.
        battleInfo.myVotesCount = myInfo?.votesCount ?: 0
        battleInfo.matcherVotesCount = matchInfo?.votesCount ?: 0
        battleInfo.resultType = myInfo?.winnerType ?: 1
        battleInfo.frozenCountDownTimerSecond = data.getFrozenCountDownTime()

        battleController?.listener?.onTimerUpdated(battleInfo.resultType, battleInfo.frozenCountDownTimerSecond,
            battleInfo.myVotesCount, battleInfo.matcherVotesCount)
        battleController?.listener?.onBattleHide()
        LiveLog.logInfo(getLogTag()) { "myInfo: winnerType:${myInfo?.winnerType}, voteCount: ${myInfo?.votesCount}, battleInfo: $battleInfo" }
    }

    override fun onBattleVoteAdd(data: BattleVoteAdd) {
        // Vote additions are always dropped in this state, whatever their content or timestamp.
        LiveLog.logError(getLogTag()) { "current state is ${getLogTag()}, can not set vote rate, discard it" }
    }

    fun reset() {

    }
}
