/*
 * Dispatches room notice socket commands (welcome, entry effect, notice, tips and red alarm) to a
 * LiveNoticeListener. Each cmd goes to one private handler. That handler either calls
 * LiveMsgParser, parses a JSON string into a bean with fastjson, or checks a counter, and then
 * calls the listener directly on the caller's thread. Failures in the handlers or callbacks are
 * caught and logged at the end of onMessageReceived, which returns true in every case.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.LiveLog
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomTips
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveEntryEffect
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.LiveNotice
import app.player.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.interaction.msg.EnterRoomMsg
import org.json.JSONObject
import tv.danmaku.android.log.BLog

@Command("WELCOME", "ENTRY_EFFECT", "NOTICE_MSG", "LITTLE_TIPS", "USER_PANEL_RED_ALARM")
class LiveNoticeHandler(private val listener: LiveNoticeListener) : CommandHandler(), LogTagProvider {
    override fun getLogTag(): String {
        return "live_socket"
    }

    /**
     * Under force logging the cmd is logged at debug level. Otherwise it is logged at info level
     * only when levels 4 and 3 are both enabled.
     */
    override fun onMessageReceived(cmd: String?, rawJson: JSONObject, ints: IntArray?): Boolean {
        if (LiveLog.isForceLog()) {
            // building the log text must never break message handling
            val message = try {
                "cmd:" + cmd
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(getLogTag(), message ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "cmd:" + cmd
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }

        try {
            when (cmd) {
                "WELCOME" -> {
                    handleWelcome(rawJson)
                    return true
                }
                "NOTICE_MSG" -> {
                    handleNotice(rawJson)
                    return true
                }
                "ENTRY_EFFECT" -> {
                    handleEntryEffect(rawJson)
                    return true
                }
                "LITTLE_TIPS" -> {
                    handleRoomTips(rawJson)
                    return true
                }
                "USER_PANEL_RED_ALARM" -> {
                    handleRedAlarm(rawJson)
                    return true
                }
                else -> {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "can not handle this cmd : $cmd"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.d(getLogTag(), message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "can not handle this cmd : $cmd"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.i(getLogTag(), message ?: "")
                    }
                }
            }
        } catch (e: Exception) {
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "LiveNoticeHandlerV3: onMessageReceived caught exception, cmd: $cmd, exception: ${e.message}"
                } catch (e1: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e1)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
        }

        return true
    }

    /**
     * optJSONObject is used here, so a missing data object reaches parseWelcome as null instead of
     * throwing.
     */
    private fun handleWelcome(rawJson: JSONObject) {
        val info = rawJson.optJSONObject("data")
        LiveMsgParser.parseWelcome(info)?.let {
            listener.onWelcome(it)
        }
    }

    /**
     * getJSONObject throws when data is absent, which ends in the catch of onMessageReceived. The
     * data object is turned back into text because JSON.parseObject here takes a string.
     */
    private fun handleEntryEffect(rawJson: JSONObject) {
        val data = rawJson.getJSONObject("data").toString()
        val effect = JSON.parseObject(data, BiliLiveEntryEffect::class.java)
        effect?.let {
            listener.onEntryEffect(it)
        }
    }

    private fun handleRoomTips(rawJson: JSONObject) {
        val data = rawJson.getJSONObject("data").toString()
        val tip = JSON.parseObject(data, NorraRiaRoomTips::class.java)
        tip?.let {
            listener.onRoomTips(it)
        }
    }

    /**
     * The whole message, not its data object, is parsed into LiveNotice, so the bean is filled
     * from the top-level fields.
     */
    private fun handleNotice(rawJson: JSONObject) {
        val notice = JSON.parseObject(rawJson.toString(), LiveNotice::class.java)
        notice?.let {
            listener.onNotice(it)
        }
    }

    /**
     * onRedAlarm fires only when alarm_num is above zero: 2 triggers it, while 0 does nothing. A
     * missing data object or alarm_num field throws into the outer catch.
     */
    private fun handleRedAlarm(rawJson: JSONObject) {
        val data = rawJson.getJSONObject("data")
        if (data.getInt("alarm_num") > 0) {
            listener.onRedAlarm()
        }
    }

    /**
     * onRedAlarm carries no count, so the listener only learns that alarm_num was positive.
     */
    interface LiveNoticeListener {
        fun onWelcome(message: EnterRoomMsg)
        fun onNotice(message: LiveNotice)
        fun onEntryEffect(effect: BiliLiveEntryEffect)
        fun onRoomTips(tip: NorraRiaRoomTips)
        fun onRedAlarm()
    }

}
