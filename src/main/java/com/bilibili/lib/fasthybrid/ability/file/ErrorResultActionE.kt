/*
 * Converts an Rx error into a failed ReturnValue with null data and passes it to the supplied
 * callback.
 */
package com.bilibili.lib.fasthybrid.ability.file

import com.bilibili.lib.fasthybrid.files.ReturnValue
import rx.functions.Action1

internal class ErrorResultActionE<T>(private val action: (ReturnValue<Any>) -> Unit): Action1<Any> {

    override fun call(o: Any) {
        // A non-Throwable argument makes this cast throw ClassCastException.
        o as Throwable
        onError(o)
    }

    fun onError(e: Throwable) {
        if (e is FileBaseException) {
            action.invoke(ReturnValue(null, e.code, e.reason))
        } else {
            // Other throwables map to code 900, the same default FileBaseException uses.
            action.invoke(ReturnValue(null, 900, "fail file operate error"))
        }
    }
}
