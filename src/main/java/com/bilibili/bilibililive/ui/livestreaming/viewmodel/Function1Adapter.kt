/*
 * Adapts a Kotlin one-argument function to the lifecycle library's Function interface by
 * forwarding apply to invoke.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel

import android.arch.core.util.Function as MapFunction

internal class Function1Adapter(private val function: Function1<Any?, Any?>) : MapFunction<Any?, Any?> {
    override fun apply(input: Any?): Any? {
        return function.invoke(input)
    }
}
