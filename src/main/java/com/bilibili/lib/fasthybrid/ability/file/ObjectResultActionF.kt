/*
 * Casts an Rx emission to ReturnValue<Any> and forwards it unchanged to the callback.
 */
package com.bilibili.lib.fasthybrid.ability.file

import com.bilibili.lib.fasthybrid.files.ReturnValue
import rx.functions.Action1

internal class ObjectResultActionF<T>(private val action: (ReturnValue<Any>) -> Unit): Action1<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun call(o: Any) {
        // Any non-ReturnValue emission throws ClassCastException at this cast.
        o as ReturnValue<Any>
        onResult(o)
    }

    fun onResult(result: ReturnValue<Any>) {
        action.invoke(result)
    }
}
