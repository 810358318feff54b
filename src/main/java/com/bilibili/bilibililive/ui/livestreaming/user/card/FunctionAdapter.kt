package com.bilibili.bilibililive.ui.livestreaming.user.card

import app.player.MapFunction

/**
 * Lets a Kotlin lambda serve as a MapFunction, passing input and result through.
 */
private class FunctionAdapter(private val function: (Any?) -> Any?) : MapFunction {
    override fun call(input: Any?): Any? = function.invoke(input)
}
