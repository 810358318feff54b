/*
 * Turns room-state socket commands (live start, preparing, room limits, warnings, cut-off,
 * refresh, real-time stats, room info changes) into SystemListener callbacks, most of them
 * carrying delays in milliseconds. onMessageReceived dispatches on the command string, logs
 * unknown commands as errors, and catches and logs any Exception, returning true for every
 * command. The only state is messageCounter, shared by handleLive and handlePreparing: PREPARING
 * resets it to 0, and it makes consecutive LIVE messages reach onLiveDelay only every other time.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import android.support.annotation.WorkerThread
import android.text.TextUtils
import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.LiveLog
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomRealTimeMsg
import com.bilibili.norraria.videoliveplayer.net.beans.LiveRoomBasicInfoChange
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.utils.RandomUtils
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger

@Command(value = ["LIVE", "PREPARING", "ROOM_LIMIT", "WARNING", "CUT_OFF", "ROOM_REFRESH", "ROOM_REAL_TIME_MESSAGE_UPDATE", "ROOM_CHANGE"])
class LiveSystemHandler(private val listener: SystemListener) : CommandHandler(), LogTagProvider {

    override val logTag get() = "live_socket"

    interface SystemListener {
        fun onDelay(maxDelay: Long)
        fun onScatterDelay(roomId: Long, delay: Int)
        fun onRoundDelay(roundId: Long, delay: Int)
        fun onLiveDelay(roomId: Long, delay: JSONObject?)
        fun onRefreshDelay(roomId: Long, delay: Long)
        fun onWarning(message: String)
        fun onCutOff(message: String)
        fun onRealTimeMessage(msg: NorraRiaRoomRealTimeMsg)
        fun onRoomInfoChange(change: LiveRoomBasicInfoChange)
    }

    /**
     * Counts LIVE messages since the last reset; AtomicInteger keeps increment-and-read a single
     * step since messages are handled on a worker thread.
     */
    private val messageCounter = AtomicInteger(0)

    /**
     * Unlike LiveRevenueHandler, cmd is non-null here and unknown commands are logged as errors
     * rather than silently dropped.
     */
    @WorkerThread
    override fun onMessageReceived(cmd: String, rawJson: JSONObject, params: IntArray?): Boolean {
        LiveLog.logDebug(logTag) { "cmd:$cmd" }
        try {
            when (cmd) {
                "ROOM_CHANGE" -> handleRoomChange(rawJson)

                "LIVE" -> handleLive(rawJson)

                "PREPARING" -> handlePreparing(rawJson)

                "WARNING" -> handleWarning(rawJson)

                "CUT_OFF" -> handleCutOff(rawJson)

                "ROOM_LIMIT" -> handleRoomLimit(rawJson)

                "ROOM_REFRESH" -> handleRoomRefresh(rawJson)

                "ROOM_REAL_TIME_MESSAGE_UPDATE" -> handleRealTimeMessage(rawJson)

                else -> LiveLog.logError(logTag) { "can not handle this cmd : $cmd" }
            }
        } catch (e: Exception) {
            LiveLog.logError(logTag) {
                "LiveSystemHandler, onMessageReceived caught exception, cmd: $cmd, exception: ${e.message}" }
        }
        return true
    }


    private fun handleRoomChange(json: JSONObject) {
        // optString takes data as text, so fastjson parses it directly without an org.json round
        // trip.
        val data = json.optString("data")
        val change = JSON.parseObject(data, LiveRoomBasicInfoChange::class.java)
        change?.let { listener.onRoomInfoChange(change) }
    }

    // A second LIVE in a row only resets the counter.
    private fun handleLive(json: JSONObject) {
        // Trace from 0: the first LIVE goes 0→1 and calls onLiveDelay, the second goes 1→2 and is
        // reset, and the third goes 0→1 and calls again; a PREPARING in between restarts the count
        // at 0.
        if (messageCounter.incrementAndGet() > 1) {
            messageCounter.set(0)
        } else {
            val roomId = json.optLong("roomid")
            val delay = json.optJSONObject("delay")
            // optLong gives 0 for a missing roomid, so such a LIVE sends nothing but has still
            // advanced the counter; delay may be null and is passed on as is.
            if (roomId > 0) {
                listener.onLiveDelay(roomId, delay)
            }
        }
    }

    private fun handlePreparing(json: JSONObject) {
        messageCounter.set(0)
        val roomId = json.optLong("roomid")
        val round = json.optLong("round")
        var randomMin = 0
        var randomMax = 0
        val scatterJsonObject = json.optJSONObject("scatter")
        scatterJsonObject?.apply {
            randomMin = scatterJsonObject.optInt("min")
            randomMax = scatterJsonObject.optInt("max")
        }
        // Both bounds stay 0 when scatter or its keys are missing; the upper bound is passed as
        // max + 1 and the drawn value is scaled to milliseconds, e.g. min 2, max 5 calls the
        // helper with 2 and 6 and multiplies the result by 1000.
        val delayTime = 1000 * RandomUtils.randomIntInRange(randomMin, randomMax + 1)
        // A positive round takes precedence: onRoundDelay gets the round, otherwise onScatterDelay
        // gets roomId, which is 0 when absent.
        if (round > 0) {
            listener.onRoundDelay(round, delayTime)
        } else {
            listener.onScatterDelay(roomId, delayTime)
        }
    }

    private fun handleWarning(json: JSONObject) {
        val warningText = json.optString("msg")
        // An empty or missing msg sends nothing.
        if (!TextUtils.isEmpty(warningText)) {
            listener.onWarning(warningText)
        }
    }

    private fun handleCutOff(json: JSONObject) {
        val cutOffText = json.optString("msg")
        if (!TextUtils.isEmpty(cutOffText)) {
            listener.onCutOff(cutOffText)
        }
    }

    private fun handleRoomLimit(json: JSONObject) {
        val delayRange = json.optInt("delay_range")
        // nextInt draws 0 to delayRange − 1 whole seconds, e.g. delay_range 5 yields one of 0,
        // 1000, 2000, 3000 or 4000 ms; a missing or non-positive delay_range makes nextInt throw,
        // which onMessageReceived logs, and onDelay is not called.
        val time = Random().nextInt(delayRange) * 1000L
        LiveLog.logDebug(logTag) { "delay time is :$time" }
        listener.onDelay(time)
    }

    private fun handleRoomRefresh(json: JSONObject) {
        val roomId = json.optLong("roomid")
        val delayRange = json.optInt("time")
        // Same draw as handleRoomLimit but from the time key, e.g. time 10 yields 0 to 9000 ms in
        // steps of 1000.
        val time = Random().nextInt(delayRange) * 1000L
        LiveLog.logDebug(logTag) { "delay time is :$time" }
        listener.onRefreshDelay(roomId, time)
    }

    private fun handleRealTimeMessage(json: JSONObject) {
        val data = json.optString("data")
        val msg = JSON.parseObject<NorraRiaRoomRealTimeMsg>(data, NorraRiaRoomRealTimeMsg::class.java)
        msg?.let {
            listener.onRealTimeMessage(msg)
        }
    }
}
