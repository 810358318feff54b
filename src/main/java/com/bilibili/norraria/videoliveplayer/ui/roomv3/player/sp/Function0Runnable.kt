/*
 * Wraps a Kotlin lambda as a Runnable so a Handler can post it and later remove it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player.sp

internal class Function0Runnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
