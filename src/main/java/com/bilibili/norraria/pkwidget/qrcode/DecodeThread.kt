/*
 * Runs a Looper thread whose DecodeHandler does the decoding, with the character set as the only
 * hint. The latch makes getHandler block until run has created that handler; if the wait is
 * interrupted, it may return null.
 */
package com.bilibili.norraria.pkwidget.qrcode

import android.os.Handler
import android.os.Looper
import com.google.zxing.DecodeHintType
import tv.danmaku.android.log.BLog
import java.util.HashMap
import java.util.concurrent.CountDownLatch

internal class DecodeThread(private var callback: CaptureCallback?, characterSet: String) : Thread() {
    private var latch: CountDownLatch?
    private var handler: Handler?
    private var hints: HashMap<DecodeHintType, Any>

    init {
        handler = null
        latch = CountDownLatch(1)
        hints = HashMap(2)
        hints[DecodeHintType.CHARACTER_SET] = characterSet
    }

    fun getHandler(): Handler? {
        try {
            latch?.await()
        } catch (e: InterruptedException) {
            BLog.e(e.message)
        }

        return handler
    }

    override fun run() {
        Looper.prepare()
        // Created after Looper.prepare so the handler binds to this thread's looper.
        handler = DecodeHandler(callback, hints)
        latch?.countDown()
        Looper.loop()
    }
}
