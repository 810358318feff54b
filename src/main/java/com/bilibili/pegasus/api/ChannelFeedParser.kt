/*
 * Parses a channel feed response. Code, message and ttl are copied from the root, and the "feed"
 * array goes through the inherited parseItems with a CardDataProcessor registered at construction.
 * The "topic" object becomes a top-stick item only when it parses as a TopStickItem with a
 * non-empty title. Its goto and type fields are then overwritten with fixed topstick values.
 */
package com.bilibili.pegasus.api

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.modelv2.ChannelFeedV2
import com.bilibili.pegasus.api.modelv2.TopStickItem
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.base.PegasusCardTypes
import okhttp3.ResponseBody

class ChannelFeedParser : BaseResponseParser<ChannelFeedV2>() {
    init {
        addProcessor(CardDataProcessor())
    }

    override fun parseResponse(body: ResponseBody): GeneralResponse<ChannelFeedV2> {
        val root = JSON.parseObject(body.string())
        val res = GeneralResponse<ChannelFeedV2>()
        res.code = root.getIntValue("code")
        res.message = root.getString("message")
        res.ttl = root.getIntValue("ttl")
        if (root.containsKey("data")) {
            val data = ChannelFeedV2.newInstance()
            // A null data object returns before res.data is set, the same as when the key is
            // absent.
            val dataObj = root.getJSONObject("data") ?: return res
            val jsonArray = dataObj.getJSONArray("feed")
            // feedList is filled in place; the safe call adds nothing if newInstance leaves it
            // null.
            data.feedList?.addAll(parseItems(jsonArray))
            data.topStick = parseTopStick(dataObj)
            res.data = data
        }
        return res
    }

    private fun parseTopStick(root: JSONObject): TopStickItem? {
        return root.getJSONObject("topic")
            ?.let {
                parseItem(it, CardTypes2.topStick())
            }
            ?.takeIf { it is TopStickItem }
            ?.let { it as TopStickItem }
            ?.takeIf { !it.title.isNullOrEmpty() }
            ?.apply {
                cardGoto = "topstick"
                cardGotoType = PegasusCardTypes.topstickHash
                goTo = "topstick"
                gotoType = PegasusCardTypes.topstickHash
                cardType = "topstick"
                viewType = CardTypes2.topStick()
            }
    }
}
