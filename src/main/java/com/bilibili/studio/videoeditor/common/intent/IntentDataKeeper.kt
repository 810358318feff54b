package com.bilibili.studio.videoeditor.common.intent

import android.content.Context
import com.alibaba.fastjson.JSON

/**
 * Keeps an object too large for an intent (an edit, a saved editor state) as JSON in the app's
 * preferences under a key; the intent carries the key, and the receiver reads the object back.
 */
class IntentDataKeeper private constructor() {

    /** Stores data under key and returns the key, for the intent's extra. */
    fun putData(context: Context, key: String, data: Any?): String {
        prefs(context).edit().putString(key, if (data == null) null else JSON.toJSONString(data)).apply()
        return key
    }

    /** The object stored under key, or null when there is none or it no longer reads. */
    fun <T> getData(context: Context, key: String, type: Class<T>): T? {
        val json = prefs(context).getString(key, null) ?: return null
        return try {
            JSON.parseObject(json, type)
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun prefs(context: Context) = context.getSharedPreferences("intent_data_keeper", Context.MODE_PRIVATE)

    companion object {
        private val keeper by lazy { IntentDataKeeper() }

        fun getInstance(): IntentDataKeeper = keeper
    }
}
