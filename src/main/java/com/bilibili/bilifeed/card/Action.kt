/*
 * Carries an integer id and named extras; putExtra returns this Action so calls chain, and absent
 * keys read as null.
 */
package com.bilibili.bilifeed.card

open class Action(val actionId:Int) {

    private val extras: MutableMap<String, Any?> = HashMap()

    fun putExtra(key: String, value: Any?): Action {
        this.extras[key] = value
        return this
    }

    fun getExtra(key: String): Any? {
        return extras[key]
    }
}
