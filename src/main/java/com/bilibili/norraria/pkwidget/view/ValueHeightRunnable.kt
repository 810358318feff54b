/*
 * Delayed task that passes a crit value view and offset to playSlideScaleAnimation, lasting 600
 * ms.
 */
package com.bilibili.norraria.pkwidget.view

import app.player.playSlideScaleAnimation

internal class ValueHeightRunnable(private val view: LiveStrokeTextView?, private val value: Float) : Runnable {
    override fun run() {
        playSlideScaleAnimation(view, value, 600L)
    }
}
