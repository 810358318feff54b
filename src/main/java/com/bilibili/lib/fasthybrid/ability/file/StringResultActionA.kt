/*
 * Casts an Rx emission to ReturnValue<String> and forwards it unchanged to the callback.
 */
package com.bilibili.lib.fasthybrid.ability.file

import com.bilibili.lib.fasthybrid.files.ReturnValue
import rx.functions.Action1

internal class StringResultActionA<T>(private val action: (ReturnValue<String>) -> Unit): Action1<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun call(o: Any) {
        // Only the ReturnValue class is checked; the String argument is not.
        o as ReturnValue<String>
        onResult(o)
    }

    fun onResult(result: ReturnValue<String>) {
        action.invoke(result)
    }
}
