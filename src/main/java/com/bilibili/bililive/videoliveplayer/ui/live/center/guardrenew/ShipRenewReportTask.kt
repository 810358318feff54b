/*
 * Builds the click report for a renew action. The event id is fixed, and the parameters are the
 * caller's event name, "live", and a URI-encoded JSON message describing the entity.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew


import com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew.ReportMessage
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.net.beans.LiveGuardRenew
import com.bilibili.norraria.videoliveplayer.report.tasks.BaseReportTask

class ShipRenewReportTask(
    private val eventId: String,  // 上报的事件id
    private val roomId: Long, // 对应的直播间id
    private val jumpFrom: Int,    // 从哪个page进入的页面
    private val entity: LiveGuardRenew.RenewEntity
) : BaseReportTask() {

    override fun getEventId() = "000277"

    override fun getParams(): Array<String> = arrayOf(
        eventId, "live", buildReportMessage()
    )

    private fun buildReportMessage(): String {
        val message = ReportMessage().apply {
            // The guard level is offset by 10000; for example, level 2 gives itemId 10002.
            itemId = entity.guardLevel + 10000
            anchorId = entity.anchorId
            this.roomId = this@ShipRenewReportTask.roomId
            // activeStatus 1 stays 1, 3 becomes 4, 5 becomes 3, and every other value becomes 0.
            shipStatus = when (entity.activeStatus) {
                1 -> 1
                3 -> 4
                5 -> 3
                else -> 0
            }
            expireTime = entity.expiredTime
            this.jumpFrom = this@ShipRenewReportTask.jumpFrom
        }
        // The JSON is URI-encoded so it can be passed as a single string parameter.
        return Uri.encode(JSON.toJSONString(message))
    }


}
