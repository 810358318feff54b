/*
 * Builds report parameters for a super-banner event. The constructor's eventId becomes the first
 * parameter, followed by the fixed "live" and a URL-encoded JSON object holding the room id and
 * the optional url. Call setUrl, which returns this for chaining, before getParams if the url
 * should be included.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.superbanner


import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.superbanner.ReportMessageData
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.report.tasks.BaseReportTask

class SuperBannerReportTask(private val eventId: String, private val roomId: Long) : BaseReportTask() {
    private var url: String? = null

    fun setUrl(url: String): SuperBannerReportTask {
        this.url = url
        return this
    }

    override fun getEventId(): String {
        // The reported event id is always this constant; the constructor eventId goes into the
        // parameters instead.
        return "000277"
    }

    override fun getParams(): Array<String> {
        return arrayOf(eventId, "live", encodeMessageJson())
    }

    private fun encodeMessageJson(): String {
        val data = ReportMessageData()
        data.roomId = roomId
        data.url = url
        return Uri.encode(JSON.toJSONString(data))
    }
}
