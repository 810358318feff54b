/*
 * Wraps a lambda as a Runnable and discards its result when run.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user

class FunctionRunnable(private val action: () -> Any) : Runnable {

    override fun run() {
        action.invoke()
    }
}
