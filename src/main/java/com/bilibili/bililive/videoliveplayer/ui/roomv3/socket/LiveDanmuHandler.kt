/*
 * Handles chat-related socket commands for a live room: danmaku lines, room block notices, user
 * toasts and the room admin entrance. onMessageReceived logs the cmd and routes it to a private
 * handler. Each handler takes the relevant part of the payload, converts it through
 * DanmakuFactory2 or LiveMsgParser, and passes any non-null result straight to the DanmuListener.
 * Errors are logged and swallowed at two levels, inside handleDanmu and around the whole dispatch,
 * so the method returns true in every case, even for an unknown cmd or a failed parse.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import android.support.annotation.WorkerThread
import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.DanmakuFactory2
import app.player.LiveLog
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.FormattedMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.GuessPriceMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.SilentBroadcastMsg
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku

/**
 * 弹幕相关消息处理
 * */

@Command("DANMU_MSG", "ROOM_BLOCK_MSG", "USER_TOAST_MSG", "room_admin_entrance")
class LiveDanmuHandler(private val listener: DanmuListener) : CommandHandler(), LogTagProvider {

    companion object {
    }

    override fun getLogTag(): String {
        return "live_socket"
    }

    /**
     * The method is marked for a worker thread, and it calls the listener directly, so listener
     * methods run on that same thread.
     */
    @WorkerThread
    override fun onMessageReceived(cmd: String, rawJson: JSONObject, ints: IntArray?): Boolean {
        // When force logging is on, the cmd is logged at debug level and the level checks are
        // skipped. Otherwise it is logged at info level only if both levels 4 and 3 are enabled.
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
                "DANMU_MSG" -> {
                    handleDanmu(rawJson, ints)
                    return true
                }
                "ROOM_BLOCK_MSG" -> {
                    handleRoomBlock(rawJson)
                    return true
                }
                "USER_TOAST_MSG" -> {
                    handleUserToast(rawJson)
                    return true
                }
                "room_admin_entrance" -> {
                    handleAdminEntrance(rawJson)
                    return true
                }
                else -> {
                    if (LiveLog.isLevelEnabled(1)) {
                        val message = try {
                            "can not handle this cmd : $cmd"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.e(getLogTag(), message ?: "")
                    }
                }
            }
        } catch (e: Exception) {
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "LiveDanmuHandlerV3: onMessageReceived caught exception, cmd: $cmd, exception: ${e.message}"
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
     * info must be an array with at least two items: item 0 holds the danmaku attributes and item
     * 1 holds the text. A missing or shorter array drops the message without any log.
     */
    private fun handleDanmu(json: JSONObject, ints: IntArray?) {
        val info = json.optJSONArray("info") ?: return
        if (info.length() < 2) return

        try {
            // getString on a nested array returns its JSON text, and the substring strips the
            // outer brackets. For example, [0,1,25] becomes 0,1,25, which is then passed to
            // DanmakuFactory2 as the key.
            val danmakuAttr = info.getString(0)
            val danmuKey = danmakuAttr.substring(1, danmakuAttr.length - 1)
            val text = info.optString(1)

            // When the factory returns null, nothing is delivered. Otherwise the listener gets the
            // danmaku, the extra message parsed from the whole info array (which may be null), the
            // lottery flag, and the ints unchanged.
            DanmakuFactory2.createDanmaku(danmuKey, text)?.apply {
                val isLotteryDanmu = isLotteryDanmu(info.optJSONArray(0))
                listener.onDanmu(this, parseExtra(info), isLotteryDanmu, ints)
            }
        } catch (e: Exception) {
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "parse danmu msg exception, cmd: DANMU_MSG, exception: ${e.message}"
                } catch (e1: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e1)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
        }
    }

    /**
     * This reads index 9 of info item 0. optInt gives 0 when that index is absent or not numeric,
     * so only values from 1 to 10 inclusive mark a lottery danmaku: 3 gives true, while 0 or 11
     * give false.
     */
    private fun isLotteryDanmu(extraJson: JSONArray): Boolean {
        var ret = false
        try {
            var type = extraJson.optInt(9)
            if (type in 1..10) {
                ret = true
            }
        } catch (e: JSONException) {
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "parse is lottery danmu exception, exception: ${e.message}"
                } catch (e1: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e1)
                    null
                }
                BLog.e(getLogTag(), message ?: "")
            }
        }
        return ret
    }

    private fun parseExtra(info: JSONArray): LiveChatMessage? {
        return LiveMsgParser.parseDanmu(info)
    }

    /**
     * Only the data object is parsed. A missing data object or a null parse result delivers
     * nothing.
     */
    private fun handleRoomBlock(json: JSONObject) {
        val data = json.optJSONObject("data")
        data?.let {
            LiveMsgParser.parseRoomSilent(it)?.let {
                listener.onRoomBlock(it)
            }
        }
    }

    /**
     * The same data-object rule as handleRoomBlock applies, with the result delivered through
     * onUserToast.
     */
    private fun handleUserToast(json: JSONObject) {
        val data = json.optJSONObject("data")
        data?.let {
            LiveMsgParser.parseUserRemind(it)?.let {
                listener.onUserToast(it)
            }
        }
    }

    /**
     * Unlike the other handlers, this passes the whole message to the parser rather than its data
     * object, and the result is delivered as a GuessPriceMsg.
     */
    private fun handleAdminEntrance(json: JSONObject) {
        LiveMsgParser.parseRoomAdmin(json)?.let {
            listener.onAdminEntrance(it)
        }
    }

    /**
     * An implementation receives at most one callback per message, on the thread that called
     * onMessageReceived.
     */
    interface DanmuListener {
        fun onDanmu(danmaku: Danmaku, extra: LiveChatMessage?, isLotteryDanmu: Boolean, ints: IntArray?)
        fun onRoomBlock(message: SilentBroadcastMsg)
        fun onUserToast(message: FormattedMsg)
        fun onAdminEntrance(message: GuessPriceMsg)
    }

}
