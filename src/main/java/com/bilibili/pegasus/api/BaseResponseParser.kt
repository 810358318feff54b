package com.bilibili.pegasus.api

import app.player.BodyConverter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bilibili.okretro.GeneralResponse
import com.bilibili.pegasus.api.model.BasicIndexItem
import okhttp3.ResponseBody

/**
 * A feed reply's parser: each card of a list is read into its item by its card_type, then goes
 * through the added steps in order; the items that stay valid are kept.
 */
abstract class BaseResponseParser<T> : BodyConverter<GeneralResponse<T>> {

    private val processors = mutableListOf<DataProcessor>()

    fun addProcessor(processor: DataProcessor) {
        processors.add(processor)
    }

    /** Reads the reply's code, message and ttl; readData reads its data when the code is 0. */
    protected fun readResponse(body: ResponseBody, readData: (JSONObject) -> T): GeneralResponse<T> {
        val root = JSON.parseObject(body.string())
        val res = GeneralResponse<T>()
        res.code = root.getIntValue("code")
        res.message = root.getString("message")
        res.ttl = root.getIntValue("ttl")
        val dataObj = root.getJSONObject("data")
        if (res.code == 0 && dataObj != null) {
            res.data = readData(dataObj)
        }
        return res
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
