/*
 * Turns PK battle socket messages into typed beans and hands each one to a BattleListener.
 * onMessageReceived logs the cmd and picks one private handler per cmd string. That handler turns
 * the org.json payload back into text, parses it with fastjson into the matching bean class and,
 * when the result is non-null, calls the matching listener method directly on the caller's thread.
 * Any exception thrown while parsing or inside a callback is caught and logged in one place, and
 * the method then returns false. Every other path returns true, including an unknown or null cmd.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.LiveLog
import com.alibaba.fastjson.JSON
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleCrit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleEnd
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattlePre
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleProgress
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleResult
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleSpecialGift
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStart
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStateSwitch
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleVoteAdd
import org.json.JSONObject
import tv.danmaku.android.log.BLog

/**
 * The cmd strings listed here are the same nine that the when block in onMessageReceived
 * dispatches. A cmd listed here but missing from the when block would be accepted and silently
 * ignored.
 */
@Command("PK_BATTLE_PRE", "PK_BATTLE_START", "PK_BATTLE_PROCESS", "PK_BATTLE_SPECIAL_GIFT", "PK_BATTLE_PRO_TYPE", "PK_BATTLE_END", "PK_BATTLE_SETTLE_USER", "PK_BATTLE_VOTES_ADD", "PK_BATTLE_CRIT")
class BattleHandler(private val listener: BattleListener) : CommandHandler(), LogTagProvider {

    /**
     * There is one callback per bean type, and at most one of them runs for each message. A
     * callback is skipped when the payload is null or parses to null.
     */
    interface BattleListener {
        fun onPre(preMessage: BattlePre)
        fun onStart(startBattle: BattleStart)
        fun onProgress(pkProgress: BattleProgress)
        fun onSpecialGift(battleSpecialGift: BattleSpecialGift)
        fun onStateSwitch(battleStateSwitch: BattleStateSwitch)
        fun onResult(battleResult: BattleResult)
        fun onEnd(battleEnd: BattleEnd)
        fun onVoteAdd(battleVoteAdd: BattleVoteAdd)
        fun onCrit(battleCrit: BattleCrit)
    }

    override fun getLogTag(): String {
        return "LiveBattleHandlerV3"
    }

    override fun onMessageReceived(cmd: String?, json: JSONObject?, ints: IntArray?): Boolean {
        try {
            // The receive log is written only when level 3 is enabled, so the string is not built
            // otherwise.
            if (LiveLog.isLevelEnabled(3)) {
                // building the log text must never break message handling
                val message = try {
                    "on receive battle msg, cmd is $cmd"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
            // Two mappings do not follow the handler names: PK_BATTLE_PRO_TYPE goes to
            // handleStateSwitch and PK_BATTLE_SETTLE_USER goes to handleResult. An unmatched or
            // null cmd falls through with no action and still returns true.
            when (cmd) {
                "PK_BATTLE_PRE" -> handlePre(json)
                "PK_BATTLE_START" -> handleStart(json)
                "PK_BATTLE_PROCESS" -> handleProgress(json)
                "PK_BATTLE_SPECIAL_GIFT" -> handleSpecialGift(json)
                "PK_BATTLE_PRO_TYPE" -> handleStateSwitch(json)
                "PK_BATTLE_SETTLE_USER" -> handleResult(json)
                "PK_BATTLE_END" -> handleEnd(json)
                "PK_BATTLE_VOTES_ADD" -> handleVoteAdd(json)
                "PK_BATTLE_CRIT" -> handleCrit(json)
            }
        } catch (e: Exception) {
            // Parse and listener failures end up here. The error and its exception are logged only
            // when level 1 is enabled, but false is returned either way, so the return value
            // separates a failed message from a handled or ignored one.
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "parse battle msg on error, cmd is $cmd"
                } catch (e1: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e1)
                    null
                }
                BLog.e(getLogTag(), message ?: "", e)
            }
            return false
        }

        return true
    }

    /**
     * A null payload is dropped silently. The JSONObject is turned back into text because
     * JSON.parseObject here takes a string. Malformed or mismatched JSON throws out to the catch
     * in onMessageReceived.
     */
    private fun handlePre(json: JSONObject?) {
        json?.let {
            val pkPre = JSON.parseObject(it.toString(), BattlePre::class.java)
            pkPre?.let {
                listener.onPre(it)
            }
        }
    }

    private fun handleStart(json: JSONObject?) {
        json?.let {
            val pkStart = JSON.parseObject(it.toString(), BattleStart::class.java)
            pkStart?.let {
                listener.onStart(it)
            }
        }
    }

    private fun handleProgress(json: JSONObject?) {
        json?.let {
            val pkProgress = JSON.parseObject(it.toString(), BattleProgress::class.java)
            pkProgress?.let {
                listener.onProgress(it)
            }
        }
    }

    private fun handleSpecialGift(json: JSONObject?) {
        json?.let {
            val pkSpecialGift = JSON.parseObject(it.toString(), BattleSpecialGift::class.java)
            pkSpecialGift?.let {
                listener.onSpecialGift(it)
            }
        }
    }

    private fun handleStateSwitch(json: JSONObject?) {
        json?.let {
            val pkStateSwitch = JSON.parseObject(it.toString(), BattleStateSwitch::class.java)
            pkStateSwitch?.let {
                listener.onStateSwitch(it)
            }
        }
    }

    private fun handleEnd(json: JSONObject?) {
        json?.let {
            val pkEnd = JSON.parseObject(it.toString(), BattleEnd::class.java)
            pkEnd?.let {
                listener.onEnd(pkEnd)
            }
        }
    }

    /**
     * This runs for PK_BATTLE_SETTLE_USER, so the result bean arrives separately from the
     * PK_BATTLE_END bean, and the two are never combined here.
     */
    private fun handleResult(json: JSONObject?) {
        json?.let {
            val pkResult = JSON.parseObject(it.toString(), BattleResult::class.java)
            pkResult?.let {
                listener.onResult(it)
            }
        }
    }

    private fun handleVoteAdd(json: JSONObject?) {
        json?.let {
            val pkVoteAdd = JSON.parseObject(it.toString(), BattleVoteAdd::class.java)
            pkVoteAdd?.let {
                listener.onVoteAdd(it)
            }
        }
    }

    private fun handleCrit(json: JSONObject?) {
        json?.let {
            val pkCrit = JSON.parseObject(it.toString(), BattleCrit::class.java)
            pkCrit?.let {
                listener.onCrit(it)
            }
        }
    }


}
