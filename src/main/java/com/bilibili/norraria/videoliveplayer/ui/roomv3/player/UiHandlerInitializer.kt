/*
 * Factory that returns a new Handler bound to the main looper, so work posted to it runs on the UI
 * thread.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import android.os.Handler
import android.os.Looper

object UiHandlerInitializer : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
