/*
 * Wraps one voice-connection event as a report task and sends it. The Reporter companion builds
 * one task per event name and drops the event when channelId is null. Only the error path sets an
 * error type and a JSON extra map as msg. All tasks share one event id, and getParams lists the
 * event name, error type, channel, user, room and msg in a fixed order.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.agora

import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.BaseReportTask

class VoiceConnectionReport(
    private var eventId: String,
    private var errorType: Int,
    private var channelId: String,
    private var userId: Long,
    private var roomId: Long,
    private var msg: String = "") : BaseReportTask() {

    companion object Reporter {
        /**
         * The error type comes from the caller, such as 1 to 4 from the engine handler or 7 for a
         * join timeout; the map is serialized into msg with JSON.toJSONString.
         */
        fun reportConnectionError(errorType: Int,
                                  channelId: String?,
                                  userId: Long,
                                  roomId: Long,
                                  reporterMap: ReporterMap): Unit {
            channelId?.run {
                val msg = JSON.toJSONString(reporterMap)
                VoiceConnectionReport("voice_connection_error", errorType, this, userId, roomId, msg).report()
            }
        }

        fun reportConnectionStart(channelId: String?,
                                  userId: Long, roomId: Long): Unit {
            channelId?.run {
                // Events that are not errors pass 0 as errorType and leave msg empty.
                VoiceConnectionReport("voice_connection_start", 0,this, userId, roomId).report()
            }
        }

        fun reportSelfSuccess(channelId: String?,
                             userId: Long,
                             roomId: Long): Unit {
            channelId?.run {
                VoiceConnectionReport("voice_connection_self_success", 0,this, userId, roomId).report()
            }
        }

        fun reportOtherSuccess(channelId: String?,
                              userId: Long,
                              roomId: Long) {
            channelId?.run {
                VoiceConnectionReport("voice_connection_other_success", 0,this, userId, roomId).report()

            }
        }
        fun reportConnectionEnd(channelId: String?,
                              userId: Long, roomId: Long) {
            channelId?.run {
                VoiceConnectionReport("voice_connection_end", 0,this, userId, roomId).report()
            }
        }

    }

    override fun getEventId(): String = "001039"

    /**
     * Numbers are converted to strings, so every report carries six entries; msg is empty unless
     * the error path set it.
     */
    override fun getParams(): Array<String?> {
        return arrayOf(eventId, errorType.toString(), channelId, userId.toString(), roomId.toString(), msg)
    }
}
