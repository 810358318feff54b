package com.bilibili.pegasus.api

import com.alibaba.fastjson.JSON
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

    override fun parseResponse(body: ResponseBody): GeneralResponse<PegasusFeedResponse> {
        val root = JSON.parseObject(body.string())
        val res = GeneralResponse<PegasusFeedResponse>()
        res.code = root.getIntValue("code")
        res.message = root.getString("message")
        res.ttl = root.getIntValue("ttl")
        val dataObj = root.getJSONObject("data")
        if (res.code == 0 && dataObj != null) {
            res.data = PegasusFeedResponse().apply {
                items = ArrayList(parseItems(dataObj.getJSONArray("items")))
                feedVer = dataObj.getString("ver")
                config = dataObj.getObject("config", Config::class.java)
            }
        }
        return res
    }
}
