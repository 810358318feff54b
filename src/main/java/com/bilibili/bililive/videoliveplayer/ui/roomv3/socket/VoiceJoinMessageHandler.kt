/*
 * Turns voice-join socket messages into typed callbacks. onMessageReceived picks a parser by the
 * cmd string, and each parser reads the message's "data" object, maps it with fastjson to a bean,
 * and hands a non-null result to the matching VoiceJoinListener method. The four cmd strings in
 * the annotation are the same four that the dispatch matches. The listener is called synchronously
 * inside onMessageReceived, and the handler keeps no state besides it.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.LiveLog
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinAnchorDelUser
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinSwitch
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinUserStart
import org.json.JSONObject

@Command(value = ["VOICE_JOIN_USER_START", "VOICE_JOIN_STATUS", "VOICE_JOIN_SWITCH", "VOICE_JOIN_ANCHOR_DEAL_USER"])
class VoiceJoinMessageHandler(private val listener: VoiceJoinListener) : CommandHandler(),
        LogTagProvider {

    /**
     * Receives one parsed bean per recognized message. Because each callback runs inside the try
     * block of onMessageReceived, an exception thrown by a callback is caught and logged there as
     * a parse error.
     */
    interface VoiceJoinListener {
        fun onUserStart(userStart: VoiceJoinUserStart)
        fun onJoinInfo(joinInfo: VoiceJoinInfo)
        fun onJoinSwitch(joinSwitch: VoiceJoinSwitch)
        fun onAnchorDelUser(anchorDelUser: VoiceJoinAnchorDelUser)
    }

    override val logTag: String
        get() = "LiveVoiceHandlerV3"


    /**
     * Returns false when json is null, or when parsing or a callback throws. For example, a
     * message without a "data" object makes getJSONObject throw. Otherwise it returns true, even
     * for a cmd outside the four known ones, which is logged and then ignored.
     */
    override fun onMessageReceived(cmd: String?, json: JSONObject?, ids: IntArray?): Boolean {
        return try {
            json?.let {
                LiveLog.logInfo(logTag) {
                    "on receive voice msg, cmd is $cmd"
                }
                when (cmd) {
                    "VOICE_JOIN_USER_START" -> parseUserStart(it)
                    "VOICE_JOIN_STATUS" -> parseJoinInfo(it)
                    "VOICE_JOIN_SWITCH" -> parseJoinSwitch(it)
                    "VOICE_JOIN_ANCHOR_DEAL_USER" -> parseAnchorDelUser(it)
                    else -> {
                    }
                }
                true
            } ?: false
        } catch (e: Exception) {
            LiveLog.logError(logTag, e) { "parse voice msg on error, cmd is $cmd" }
            false
        }
    }

    private fun parseAnchorDelUser(json: JSONObject) {
        // A null result from fastjson is skipped silently, so no listener method ever receives
        // null; the other three parsers follow the same pattern.
        JSON.parseObject(json.getJSONObject("data").toString(), VoiceJoinAnchorDelUser::class.java)?.let {
            listener.onAnchorDelUser(it)
        }
    }

    private fun parseJoinSwitch(json: JSONObject) {
        JSON.parseObject(json.getJSONObject("data").toString(), VoiceJoinSwitch::class.java)?.let {
            listener.onJoinSwitch(it)
        }
    }

    private fun parseJoinInfo(json: JSONObject) {
        JSON.parseObject(json.getJSONObject("data").toString(), VoiceJoinInfo::class.java)?.let {
            listener.onJoinInfo(it)
        }
    }

    private fun parseUserStart(json: JSONObject) {
        JSON.parseObject(json.getJSONObject("data").toString(), VoiceJoinUserStart::class.java)?.let {
            listener.onUserStart(it)
        }
    }
}
