/*
 * Converts a page-config response into a GeneralResponse that holds a
 * FollowingVideoEventPageConfig along with its sort items. parseResponse copies code, message and
 * ttl, and it parses data only when code is 0. parsePageConfig binds the data object to the config
 * bean. It then gathers the items of every sort_module card into one list, in card order and then
 * item order, and assigns that list to the config.
 */
package com.bilibili.bplus.following.event.api

import app.player.BodyConverter
import app.player.JsonUtils3

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.bplus.following.event.model.FollowingVideoEventPageConfig
import com.bilibili.bplus.following.event.model.FollowingVideoEventSortItem
import com.bilibili.okretro.GeneralResponse

import java.io.IOException

import okhttp3.ResponseBody

class FollowingVideoEventPageConfigParser : BodyConverter<GeneralResponse<FollowingVideoEventPageConfig?>?> {
    @Throws(IOException::class)
    override fun parseResponse(value: ResponseBody): GeneralResponse<FollowingVideoEventPageConfig?> {
        val json = value.string()
        val jsonObject = JSON.parseObject(json)
        val topicGeneralResponse = GeneralResponse<FollowingVideoEventPageConfig?>()
        topicGeneralResponse.code = jsonObject.getIntValue("code")
        topicGeneralResponse.message = jsonObject.getString("message")
        topicGeneralResponse.ttl = jsonObject.getIntValue("ttl")
        // A nonzero code leaves data unset.
        if (topicGeneralResponse.code == 0) {
            topicGeneralResponse.data = parsePageConfig(jsonObject.getJSONObject("data"))
        }
        return topicGeneralResponse
    }

    private fun parsePageConfig(jsonObject: JSONObject?): FollowingVideoEventPageConfig? {
        val config = JsonUtils3.parseBean<FollowingVideoEventPageConfig>(
            jsonObject?.toJSONString(),
            FollowingVideoEventPageConfig::class.java
        )
        val cardArray = jsonObject?.getJSONArray("cards")
        val sortList = ArrayList<FollowingVideoEventSortItem>()
        cardArray?.let { cards ->
            (0 until cards.size).asSequence()
                .map { cards.getJSONObject(it) }
                .forEach { card ->
                    when (card?.getString("goto")) {
                        "sort_module" -> addSortItems(card, sortList)
                    }
                }
        }
        // If the config failed to bind, the gathered list is dropped and null is returned.
        config?.sortList = sortList
        return config
    }

    private fun addSortItems(card: JSONObject, cardList: ArrayList<FollowingVideoEventSortItem>) {
        // A module with no item array adds nothing.
        card.getJSONArray("item")?.let { sortItems ->
            (0 until sortItems.size)
                .map { sortItems.getJSONObject(it) }
                .forEach { cardList += parseSortItem(it) }
        }
    }

    /**
     * Binds each item from its own JSON text.
     */
    private fun parseSortItem(obj: JSONObject?): FollowingVideoEventSortItem =
        JsonUtils3.parseBean(obj?.toJSONString(), FollowingVideoEventSortItem::class.java)

}
