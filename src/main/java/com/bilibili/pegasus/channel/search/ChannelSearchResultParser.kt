package com.bilibili.pegasus.channel.search

import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.BaseResponseParser
import okhttp3.ResponseBody

/** Reads a channel search's reply: its envelope, and its data as a ChannelSearchResult. */
class ChannelSearchResultParser : BaseResponseParser<ChannelSearchResult>() {
    override fun parseResponse(body: ResponseBody): GeneralResponse<ChannelSearchResult> =
        readResponse(body) { it.toJavaObject(ChannelSearchResult::class.java) }
}
