/*
 * Wraps a one-argument Kotlin lambda as an RxJava Action1, passing each emitted value straight
 * through.
 */
package com.bilibili.lib.fasthybrid.utils

import rx.functions.Action1

internal class FunctionAction1 (private val function: (Any?) -> Unit) : Action1<Any?> {
    override fun call(t: Any?) {
        function(t)
    }
}
