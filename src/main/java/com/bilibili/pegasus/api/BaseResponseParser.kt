package com.bilibili.pegasus.api

import app.player.BodyConverter
import com.alibaba.fastjson.JSONArray
import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.model.BasicIndexItem

/**
 * A feed reply's parser: each card of a list is read into its item by its card_type, then goes
 * through the added steps in order; the items that stay valid are kept.
 */
abstract class BaseResponseParser<T> : BodyConverter<GeneralResponse<T>> {

    private val processors = mutableListOf<DataProcessor>()

    fun addProcessor(processor: DataProcessor) {
        processors.add(processor)
    }

    protected fun parseItems(array: JSONArray?): MutableList<BasicIndexItem> {
        val items = ArrayList<BasicIndexItem>()
        if (array == null) {
            return items
        }
        for (i in 0 until array.size) {
            val json = array.getJSONObject(i) ?: continue
            val cardType = json.getString("card_type")
            // An unknown card type gives an empty package, which a step may still fill.
            val item = if (cardType.isNullOrBlank()) null else parseItem(json, cardType.hashCode())
            val datum = IndexDataPackage(json, item)
            processors.forEach { it.process(datum) }
            datum.filterNotNull().filterTo(items) { it.validateData }
        }
        return items
    }
}
