package com.bilibili.pegasus.api

import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.modelv2.Config
import com.bilibili.pegasus.api.modelv2.PegasusFeedResponse
import okhttp3.ResponseBody

/**
 * Parses the home feed's reply: its cards (recommend groups get their title bar, banners link
 * their children, titles are escaped, unusable cards dropped), version and config.
 */
class FeedIndexMapper : BaseResponseParser<PegasusFeedResponse>() {
    init {
        addProcessor(RcmdTitleBarProcessor())
        addProcessor(BannerItemProcessor())
        addProcessor(ItemFilter())
        addProcessor(MiddleCoverV3Filter())
    }

    override fun parseResponse(body: ResponseBody): GeneralResponse<PegasusFeedResponse> = readResponse(body) { data ->
        PegasusFeedResponse().apply {
            items = ArrayList(parseItems(data.getJSONArray("items")))
            feedVer = data.getString("ver")
            config = data.getObject("config", Config::class.java)
        }
    }
}
