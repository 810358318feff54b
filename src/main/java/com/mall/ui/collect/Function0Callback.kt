package com.mall.ui.collect

import app.player.CallbackRegistry
import kotlin.jvm.functions.Function0

// Adapts a Kotlin function to the callback listener interface.
internal class Function0Callback(private val action: Function0<*>) : CallbackRegistry.Listener {
    /**
     * The action's return value is discarded.
     */
    override fun onEvent() {
        action.invoke()
    }
}
