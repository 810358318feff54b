/*
 * Turns a JSON response body into a GeneralResponse holding an AiConvergeList. The root's code,
 * message and ttl are copied first, then the data object's title and item array. Each array
 * element is mapped to an item class by the hash of its card_type string, cast with fastjson and
 * stamped with type hashes. An item is kept only if it passes every predicate in filters, which
 * starts with a title-not-blank check; addFilter appends more.
 */
package com.bilibili.pegasus.api

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.ParserConfig
import com.alibaba.fastjson.util.TypeUtils
import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.AiConvergeList
import com.bilibili.pegasus.promo.converge.feed.getItemClass
import app.player.BodyConverter
import okhttp3.ResponseBody

class AiConvergeParser : BodyConverter<GeneralResponse<AiConvergeList>> {

    /**
     * Filters run in insertion order against every parsed item, and one false result drops the
     * item.
     */
    private val filters = mutableListOf<ItemPredicate<BasicIndexItem>>().also {
        it.add(TitleNotBlankFilter())
    }

    override fun parseResponse(body: ResponseBody): GeneralResponse<AiConvergeList> {
        val root = JSON.parseObject(body.string())
        val res = GeneralResponse<AiConvergeList>()
        res.code = root.getIntValue("code")
        res.message = root.getString("message")
        res.ttl = root.getIntValue("ttl")
        val data = AiConvergeList()
        // When "data" is absent, res.data is still an empty AiConvergeList; a null data object
        // leaves title and items null through the safe calls, since parseItems(null) returns null.
        if (root.containsKey("data")) {
            val dataObj = root.getJSONObject("data")
            data.title = dataObj?.getString("title")
            data.items = parseItems(dataObj?.getJSONArray("items"))
        }
        res.data = data
        return res
    }

    private fun parseItems(array: JSONArray?): MutableList<BasicIndexItem>? {
        if (array == null) return null
        return array.asSequence().map {
            // Elements that are not already JSONObject are converted with JSON.toJSON; an element
            // that does not convert to an object makes this cast throw and fails the whole parse.
            val jo = (it as? JSONObject) ?: JSON.toJSON(it) as JSONObject
            // A missing or blank card_type maps the element to null, which filterNotNull removes
            // later.
            jo.getString("card_type")
                ?.let { type -> if (type.isBlank()) null else type }
                ?.let { cardType ->
                    val typeId = cardType.hashCode()
                    // The same hash is used to look up the class and as viewType; an unknown hash
                    // gives no class and the element is dropped.
                    getItemClass(typeId)?.let { clazz: Class<out BasicIndexItem> ->
                        castItem(jo, clazz)?.apply {
                            viewType = typeId
                            // A null cardGoto or goTo gives 0, while "av" gives "av".hashCode().
                            cardGotoType = cardGoto?.hashCode() ?: 0
                            gotoType = goTo?.hashCode() ?: 0
                        }
                    }
                }

        }.filterNotNull()
            .filter {
                // With an empty filter list, all() returns true and every non-null item is kept.
                filters.all { filter -> filter.test(it) }
            }.toMutableList()
    }

    fun castItem(
        jo: JSONObject,
        clazz: Class<out BasicIndexItem>
    ): BasicIndexItem? {
        // The class is registered on the process-wide global ParserConfig before the cast, so
        // later casts of the same class reuse that registration.
        ParserConfig.getGlobalInstance().registerIfNotExists(
            clazz,
            clazz.modifiers,
            true,
            false,
            true,
            true
        )
        return TypeUtils.cast(jo, clazz, ParserConfig.getGlobalInstance())
    }

    protected fun addFilter(filter: ItemPredicate<BasicIndexItem>) {
        filters.add(filter)
    }

    inner class TitleNotBlankFilter : ItemPredicate<BasicIndexItem> {
        override fun test(item: BasicIndexItem): Boolean {
            // A null title fails the check as well as an empty or whitespace-only one.
            return item.title?.isNotBlank() ?: false
        }
    }
}
