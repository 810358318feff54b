/*
 * Casts an Rx emission to a ReturnValue holding a Boolean and a Stats list, then forwards it
 * unchanged to the callback.
 */
package com.bilibili.lib.fasthybrid.ability.file

import com.bilibili.lib.fasthybrid.files.ReturnValue
import com.bilibili.lib.fasthybrid.files.Stats
import rx.functions.Action1

internal class StatsPairResultAction<T>(private val action: (ReturnValue<Pair<Boolean, List<Stats>>>) -> Unit): Action1<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun call(o: Any) {
        // Generic arguments are erased, so only the ReturnValue class is checked; wrong pair
        // contents surface later.
        o as ReturnValue<Pair<Boolean, List<Stats>>>
        onResult(o)
    }

    fun onResult(result: ReturnValue<Pair<Boolean, List<Stats>>>) {
        action.invoke(result)
    }
}
