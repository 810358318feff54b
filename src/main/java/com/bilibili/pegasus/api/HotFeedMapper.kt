package com.bilibili.pegasus.api

import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.modelv2.HotPageConfig
import com.bilibili.pegasus.api.modelv2.PegasusHotFeedResponse
import okhttp3.ResponseBody

/**
 * Parses the hot page's reply: its cards (unusable cards dropped), version and config.
 */
class HotFeedMapper : BaseResponseParser<PegasusHotFeedResponse>() {
    init {
        addProcessor(ItemFilter())
    }

    override fun parseResponse(body: ResponseBody): GeneralResponse<PegasusHotFeedResponse> = readResponse(body) { data ->
        PegasusHotFeedResponse().apply {
            items = ArrayList(parseItems(data.getJSONArray("items")))
            feedVer = data.getString("ver")
            config = data.getObject("config", HotPageConfig::class.java)
        }
    }
}
