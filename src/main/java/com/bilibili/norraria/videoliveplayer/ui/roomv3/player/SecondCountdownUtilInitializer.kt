/*
 * Factory function that returns a new CountdownTimer on each call.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import com.bilibili.norraria.videoliveplayer.ui.utils.CountdownTimer

object SecondCountdownUtilInitializer : () -> CountdownTimer {
    override fun invoke() = CountdownTimer()
}
