/*
 * Wraps a Kotlin lambda as an arch-core Function, forwarding each apply call to it.
 */
package com.bilibili.bilibililive.ui.livestreaming.user.card

import android.arch.core.util.Function as MapFunction

private class FunctionAdapter(private val function: (Any?) -> Any?) : MapFunction<Any?, Any?> {
    override fun apply(input: Any?): Any? = function.invoke(input)
}
