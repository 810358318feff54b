/*
 * Adapts a Kotlin Function0 to Runnable, discarding whatever the function returns.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import kotlin.jvm.functions.Function0

internal class Function0Runnable(private val function: Function0<*>) : Runnable {

    override fun run() {
        function.invoke()
    }
}
