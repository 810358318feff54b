package com.bilibili.pegasus.api

import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.model.PromoOperationTab
import okhttp3.ResponseBody

/**
 * Parses an operation tab's reply: its cover, tabs and cards (unusable cards dropped).
 */
class OperationTabMapper : BaseResponseParser<PromoOperationTab>() {
    init {
        addProcessor(ItemFilter())
    }

    override fun parseResponse(body: ResponseBody): GeneralResponse<PromoOperationTab> = readResponse(body) { data ->
        PromoOperationTab().apply {
            cover = data.getString("cover")
            item = parseItems(data.getJSONArray("items"))
            tabInfoList = data.getJSONArray("tab")?.toJavaList(PromoOperationTab.TabInfo::class.java)?.let { ArrayList(it) }
        }
    }
}
