/*
 * Handles battle events during the settle phase. Most incoming broadcasts go to
 * handleBattleBroadcast from the base state, and when that returns true the event is only logged
 * as not allowed here. The first battle result, or raw JSON message, is taken once, guarded by
 * resultHandled. It dismisses the battle through the controller's listener and forwards the
 * serialized payload through onErrorMessage. reset clears the guard so a later result can be
 * shown. The inline log helpers build their message lazily and only when LiveLog enables the
 * level.
 */
package app.player

import com.alibaba.fastjson.JSON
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

class BattleSettleState : BattleState(), LogTagProvider {

    /**
     * Set by whichever of onBattleResult or onJsonMessage arrives first; both check it, so only
     * one result is shown until reset is called.
     */
    private var resultHandled = false
    override fun getLogTag(): String = "BattleSettleState"

    override fun onBattlePre(pre: BattlePre, timestamp: Long, anchorFace: String, anchorName: String) {
        // A pre event that handleBattlePre does not take is then checked as a broadcast, like the
        // other events.
        if (!handleBattlePre(pre, timestamp, anchorFace, anchorName)) {
            if (handleBattleBroadcast(pre.battleId, pre.currentTimestamp, pre.battleStatus)) {
                logError { "current state is ${getLogTag()}, can not switch to pre state" }
            }
        }
    }

    override fun onBattleStart(data: BattleStart) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            logError { "current state is ${getLogTag()}, can not start again" }
        }
    }

    /**
     * Battle info is ignored in this state.
     */
    override fun onBattleInfo(data: NorraRiaBattleInfo) {
        return
    }

    override fun onBattleProgress(progress: BattleProgress) {
        if (handleBattleBroadcast(progress.battleId, progress.currentTimestamp, progress.battleStatus)) {
            logError { "current state is ${getLogTag()}, can not update progress" }
        }
    }

    override fun onBattleStateSwitch(mode: BattleStateSwitch) {
        if (handleBattleBroadcast(mode.battleId, mode.currentTimestamp, mode.battleStatus)) {
            logError { "current state is ${getLogTag()}, can not switch battle mode" }
        }
    }

    override fun onBattleSpecialGift(gift: BattleSpecialGift) {
        // With no controller or battle data the last timestamp counts as 0, so any gift with a
        // non-negative timestamp gets logged.
        val timestamp = battleController?.battleData?.lastTimestamp ?: 0L
        // Special gifts skip handleBattleBroadcast, and only this comparison decides whether to
        // log: last 100 with gift 120 logs, while gift 90 stays silent.
        if (timestamp <= gift.currentTimestamp) {
            logError { "current state is ${getLogTag()}, can not receive special gift" }
        }
    }

    override fun onBattleCrit(data: BattleCrit) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            logError { "current state is ${getLogTag()}, can not receive battle crit" }
        }
    }

    override fun onBattleEnd(data: BattleEnd) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            logError { "current state is ${getLogTag()}, can not end again" }
        }
    }

    override fun onBattleResult(data: BattleResult) {
        if (handleBattleBroadcast(data.battleId, data.currentTimestamp, data.battleStatus)) {
            if (!resultHandled) {
                // Set before dismissing, so a repeated result or a later JSON message is dropped.
                resultHandled = true
                battleController?.battleData?.battleStatus = data.battleStatus
                battleController?.listener?.onBattleDismiss()

                // A result without dataStr still counts as handled and still dismisses the battle,
                // but shows nothing.
                val result = data.dataStr ?: return
                logDebug { "battle result type is ${data.dataStr}" }
                // The text is serialized again as JSON, so the listener receives a quoted JSON
                // string literal rather than the raw text.
                val jsonStr = JSON.toJSONString(result)
                showResultInWebView(jsonStr)
            }
        }
    }

    override fun onBattleVoteAdd(data: BattleVoteAdd) {
        logError { "current state is ${getLogTag()}, can not set vote rate, discard it" }
    }

    override fun onJsonMessage(data: JSONObject) {
        // Unlike onBattleResult, this path has no broadcast check and does not update the stored
        // battle status.
        if (!resultHandled) {
            resultHandled = true
            battleController?.listener?.onBattleDismiss()
            logDebug { "battle result type is $data" }
            val jsonStr = JSON.toJSONString(data)
            showResultInWebView(jsonStr)
        }
    }

    /**
     * Must be called before this instance can show a result again.
     */
    fun reset() {
        resultHandled = false
    }

    private fun showResultInWebView(json: String) {
        logInfo { "json str is $json, will show battle result in web view then reset battle" }
        // The result JSON reaches the listener only through onErrorMessage; both result paths end
        // here.
        battleController?.listener?.onErrorMessage(json)
    }

    // Builds the message only when the level is enabled; a failing message builder logs an empty line
    private inline fun logError(message: () -> String) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val msg = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(tag, msg ?: "")
        }
    }

    private inline fun logInfo(message: () -> String) {
        val tag = getLogTag()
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

    // Debug builds log at debug level, otherwise at info level when debug logging is enabled
    private inline fun logDebug(message: () -> String) {
        val tag = getLogTag()
        // With force logging on, the message is logged at debug level regardless of level checks;
        // otherwise levels 4 and 3 must both be enabled, and it goes out at info level.
        if (LiveLog.isForceLog()) {
            val msg = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(tag, msg ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val msg = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(tag, msg ?: "")
        }
    }
}
