/*
 * Routes PK socket messages to a LivePkMessageListener in two parsing stages. onMessageReceived
 * logs the command, then parses the whole message with PKEntityParser into a PKCommandEntity
 * holding pkId, pkStatus and rawData; a null result drops the message. Each notify method parses
 * rawData into the entity for its command and calls the listener with pkId, pkStatus and that
 * entity. It skips the call when this second parse yields null. Exceptions from either stage or
 * from the listener are caught and logged, and onMessageReceived returns true on every path.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import android.support.annotation.WorkerThread

import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.LiveLog
import app.player.PKEntityParser

import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKAgainEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKCommandEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKEndEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMatchEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMicEndEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKPreEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKProcessEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKSettleEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKStartEntity

import org.json.JSONObject

import tv.danmaku.android.log.BLog

/**
 * PK_CLICK_AGAIN and PK_INVALID are declared here but have empty branches in onMessageReceived, so
 * they are parsed once and then ignored.
 */
@Command(value = ["PK_PRE",
    "PK_START",
    "PK_END",
    "PK_AGAIN",
    "PK_SETTLE",
    "PK_PROCESS",
    "PK_MATCH",
    "PK_MIC_END",
    "PK_CLICK_AGAIN",
    "PK_INVALID"]
)
class LivePkMessageHandler(private val listener: LivePkMessageListener) : CommandHandler(), LogTagProvider {

    /**
     * Every callback receives pkId and pkStatus from the shared PKCommandEntity plus the entity
     * parsed from its rawData, delivered synchronously on the calling thread.
     */
    interface LivePkMessageListener {
        fun onPkStart(pkId: Long, pkStatus: Int, entity: PKStartEntity)
        fun onPkPre(pkId: Long, pkStatus: Int, entity: PKPreEntity)
        fun onPkEnd(pkId: Long, pkStatus: Int, entity: PKEndEntity)
        fun onPkAgain(pkId: Long, pkStatus: Int, entity: PKAgainEntity)
        fun onPkSettle(pkId: Long, pkStatus: Int, entity: PKSettleEntity)
        fun onPkProcess(pkId: Long, pkStatus: Int, entity: PKProcessEntity)
        fun onPkMatch(pkId: Long, pkStatus: Int, entity: PKMatchEntity)
        fun onPkMicEnd(pkId: Long, pkStatus: Int, entity: PKMicEndEntity)
    }

    @WorkerThread
    override fun onMessageReceived(cmd: String, rawJson: JSONObject, flags: IntArray?): Boolean {
        // Every incoming cmd is logged before parsing, including ones rejected later;
        // LiveMessageHandler logs only commands it cannot handle.
        val logTag = getLogTag()
        // Debug output when debugging is on, otherwise info output if both levels are enabled.
        if (LiveLog.isForceLog()) {
            val message = try {
                "cmd:$cmd"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(logTag, message ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "cmd:$cmd"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        try {
            // The first parse covers the fields shared by all PK commands; a null result returns
            // true at once, so no branch runs and nothing is logged.
            val pkCommand = PKEntityParser.parse(rawJson.toString(), PKCommandEntity::class.java) ?: return true
            when (cmd) {
                "PK_PRE" -> notifyPkPre(pkCommand)
                "PK_START" -> notifyPkStart(pkCommand)
                "PK_END" -> notifyPkEnd(pkCommand)
                "PK_AGAIN" -> notifyPkAgain(pkCommand)
                "PK_SETTLE" -> notifyPkSettle(pkCommand)
                "PK_PROCESS" -> notifyPkProcess(pkCommand)
                "PK_MATCH" -> notifyPkMatch(pkCommand)
                "PK_MIC_END" -> notifyPkMicEnd(pkCommand)
                "PK_CLICK_AGAIN", "PK_INVALID" -> { }
                else -> {
                    // Reached only for names outside the @Command list; logged at error level when
                    // level 1 is enabled, not at debug or info as LiveMessageHandler does for the
                    // same case.
                    val errorTag = getLogTag()
                    if (LiveLog.isLevelEnabled(1)) {
                        val message = try {
                            "can not handle this cmd : $cmd"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.e(errorTag, message ?: "")
                    }
                }
            }
        } catch (exception: Exception) {
            // Catches failures from both parse stages and from listener callbacks; logged only
            // when level 1 is enabled, and true is still returned.
            val errorTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "LivePKHandlerV3, onMessageReceived caught exception, cmd: $cmd, exception: ${exception.message}"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(errorTag, message ?: "")
            }
        }
        return true
    }

    private fun notifyPkPre(entity: PKCommandEntity) {
        // rawData from the first parse feeds the second: a PK_PRE message yields pkId and pkStatus
        // from PKCommandEntity and a PKPreEntity from parsePKPre, and a null PKPreEntity means no
        // callback.
        val pkEntity = PKEntityParser.parsePKPre(entity.rawData)
        pkEntity?.let {
            listener.onPkPre(entity.pkId, entity.pkStatus, pkEntity)
        }
    }

    private fun notifyPkStart(entity: PKCommandEntity) {
        // Same two-stage pattern for PK_START; the remaining notify methods differ only in parser
        // and listener method.
        val pkEntity = PKEntityParser.parsePKStart(entity.rawData)
        pkEntity?.let {
            listener.onPkStart(entity.pkId, entity.pkStatus, it)
        }
    }

    private fun notifyPkEnd(entity: PKCommandEntity) {
        val pkEntity = PKEntityParser.parsePKEnd(entity.rawData)
        pkEntity?.let {
            listener.onPkEnd(entity.pkId, entity.pkStatus, it)
        }
    }

    private fun notifyPkSettle(entity: PKCommandEntity) {
        // PK_SETTLE is matched before PK_PROCESS in the when, but the order has no effect because
        // each branch matches one exact name.
        val pkEntity = PKEntityParser.parsePKSettle(entity.rawData)
        pkEntity?.let {
            listener.onPkSettle(entity.pkId, entity.pkStatus, it)
        }
    }

    private fun notifyPkAgain(entity: PKCommandEntity) {
        val pkEntity = PKEntityParser.parsePKAgain(entity.rawData)
        pkEntity?.let {
            listener.onPkAgain(entity.pkId, entity.pkStatus, it)
        }
    }

    private fun notifyPkProcess(entity: PKCommandEntity) {
        val pkEntity = PKEntityParser.parsePKProcess(entity.rawData)
        pkEntity?.let {
            listener.onPkProcess(entity.pkId, entity.pkStatus, it)
        }
    }

    private fun notifyPkMatch(entity: PKCommandEntity) {
        val pkEntity = PKEntityParser.parsePKMatch(entity.rawData)
        pkEntity?.let {
            listener.onPkMatch(entity.pkId, entity.pkStatus, it)
        }
    }

    private fun notifyPkMicEnd(entity: PKCommandEntity) {
        // parsePKMicEnd returning null drops the message silently, like every other PK branch.
        val pkEntity = PKEntityParser.parsePKMicEnd(entity.rawData)
        pkEntity?.let {
            listener.onPkMicEnd(entity.pkId, entity.pkStatus, it)
        }
    }

    override fun getLogTag(): String {
        // Same tag as LiveMessageHandler, so PK and room messages log under one tag.
        return "live_socket"
    }
}
