/*
 * Casts an Rx emission to ReturnValue<Long> and forwards it unchanged to the callback.
 */
package com.bilibili.lib.fasthybrid.ability.file

import com.bilibili.lib.fasthybrid.files.ReturnValue
import rx.functions.Action1

internal class LongResultAction<T>(private val action: (ReturnValue<Long>) -> Unit): Action1<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun call(o: Any) {
        // Only the ReturnValue class is checked; the Long argument is not.
        o as ReturnValue<Long>
        onResult(o)
    }

    fun onResult(result: ReturnValue<Long>) {
        action.invoke(result)
    }
}
