/*
 * Turns NOTICE_MSG socket commands into StreamLiveNotice objects and hands them to the
 * NoticeListener given at construction. onMessageReceived routes the command to dispatchNotice,
 * which parses the JSON payload. Other commands are ignored and still return true, and false comes
 * back only when parsing or the listener throws.
 */
package com.bilibili.bilibililive.ui.danmaku.handler

import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.JsonUtils
import com.bilibili.bilibililive.ui.livestreaming.model.StreamLiveNotice
import org.json.JSONObject
import tv.danmaku.android.log.BLog

//公告
@Command(com.bilibili.bilibililive.ui.danmaku.handler.LiveNotificationHandler.Companion.COMMAND_BIBI)
class LiveNotificationHandler(private val listener: com.bilibili.bilibililive.ui.danmaku.handler.LiveNotificationHandler.NoticeListener) : CommandHandler() {

    override fun onMessageReceived(command: String?, data: JSONObject?, room: IntArray?): Boolean {
        try {
            when (command) {
            // 消息处理的核心逻辑
                COMMAND_BIBI -> dispatchNotice(data)
            }
        } catch (e: Exception) {
            BLog.e(com.bilibili.bilibililive.ui.danmaku.handler.LiveNotificationHandler.Companion.TAG, e.message)
            return false
        }

        return true
    }

    private fun dispatchNotice(data: JSONObject?) {
        // Null data ends here, and a parse that yields null also ends without a listener call.
        data ?: return
        val notice: StreamLiveNotice? = JsonUtils.parseObject(data.toString(), StreamLiveNotice::class.java)
        notice?.run { listener.onNotice(notice) }
    }

    interface NoticeListener {
        fun onNotice(notice: StreamLiveNotice)
    }

    companion object {
        const val COMMAND_BIBI = "NOTICE_MSG"
        private const val TAG = "LiveNotificationHandler"
    }
}
