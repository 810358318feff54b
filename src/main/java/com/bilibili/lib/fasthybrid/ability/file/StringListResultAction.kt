/*
 * Casts an Rx emission to ReturnValue<List<String>> and forwards it unchanged to the callback.
 */
package com.bilibili.lib.fasthybrid.ability.file

import com.bilibili.lib.fasthybrid.files.ReturnValue
import rx.functions.Action1

internal class StringListResultAction<T>(private val action: (ReturnValue<List<String>>) -> Unit): Action1<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun call(o: Any) {
        // Only the ReturnValue class is checked; list element types are not.
        o as ReturnValue<List<String>>
        onResult(o)
    }

    fun onResult(result: ReturnValue<List<String>>) {
        action.invoke(result)
    }
}
