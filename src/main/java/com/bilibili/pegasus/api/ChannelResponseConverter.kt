/*
 * Converts a raw channel response body into a GeneralResponse. The code, message and ttl fields
 * are copied from the JSON envelope, and the data object is parsed into a Channel whose tab list
 * is then pruned.
 */
package com.bilibili.pegasus.api

import app.player.BodyConverter
import com.alibaba.fastjson.JSON
import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.model.Channel
import com.bilibili.pegasus.router.PegasusRouter
import okhttp3.ResponseBody
import java.io.IOException

/**
 * 将响应体转换成GeneralResponse对象，过滤掉无效的tab和uri不匹配任何规则的tab
 */
class ChannelResponseConverter : BodyConverter<GeneralResponse<Channel>> {
    @Throws(IOException::class)
    override fun convert(body: ResponseBody): GeneralResponse<Channel> {
        val json = JSON.parseObject(body.string())
        val response = GeneralResponse<Channel>()
        response.code = json.getIntValue("code")
        response.message= json.getString("message")
        response.ttl = json.getIntValue("ttl")
        // Without a data key, response.data is left unset.
        if (json.containsKey("data")) {
            response.data = JSON.parseObject(json.getJSONObject("data")?.toString(), Channel::class.java)?.apply {
                // A tab is kept only if it is valid and its uri contains a match for at least one
                // pattern (find, not a whole-string match); a null tab list stays null.
                tabs = tabs?.asSequence()
                    ?.filter { it.isValid }
                    ?.filter { tab -> patterns.any { it.matcher(tab.uri).find() } }
                    ?.toList()
            }
        }
        return response
    }

    companion object {
        private val patterns = arrayOf(
            PegasusRouter.feedPattern,
            PegasusRouter.opPattern,
            PegasusRouter.topicDetailPattern
        )
    }
}
