/*
 * Handles the two room-system socket commands named in @Command. PREPARING becomes a close event
 * for the room and ROOM_LIMIT becomes a LiveSysLimitSktEvent with a random delay, both sent to the
 * listener; any exception is caught and logged with its message only.
 */
package app.player

import app.player.DanmuListener as CommandHandler
import org.json.JSONObject
import java.util.Random
import tv.danmaku.android.log.BLog

@Command("PREPARING", "ROOM_LIMIT")
class LiveSystemCommandHandler(private val listener: LiveSocketListener) : CommandHandler() {

    override fun onMessageReceived(cmd: String?, rawJson: JSONObject, rawData: IntArray?): Boolean {
        BLog.d("live_socket", "cmd:" + cmd + ", rawJson:" + rawJson)

        try {
            when (cmd) {
                "PREPARING" -> handlePreparing(rawJson)
                "ROOM_LIMIT" -> handleRoomLimit(rawJson)
                else -> BLog.d("live_socket", "can not handle this cmd : " + cmd)
            }
        } catch (e: Exception) {
            BLog.e("live_socket", "LiveSystemHandler error: ${e.message}")
        }
        // Returns true for every cmd, including unknown ones and those whose handling threw.
        return true
    }

    private fun handlePreparing(json: JSONObject) {
        // A missing roomid yields 0.
        val roomId = json.optLong("roomid")
        listener.onReceiveCloseEvent(roomId)
    }

    private fun handleRoomLimit(json: JSONObject) {
        val delayRandom = json.optInt("delay_range")
        // delay_range 5 gives 0 to 4 times 1000, so 0 to 4000 in steps of 1000; a missing or
        // non-positive range makes nextInt throw, the catch above logs it and no event is sent.
        val delayTime = Random().nextInt(delayRandom) * 1000L
        BLog.d("live_socket", "delay time is :$delayTime")
        val event = LiveSysLimitSktEvent(delayTime)
        listener.onReceiveSysLimitEvent(event)
    }
}
