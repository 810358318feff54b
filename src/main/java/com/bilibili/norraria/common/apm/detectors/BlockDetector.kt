/*
 * Flags a stall when two consecutive frame timestamps are more than 500 ms apart. While either
 * stored value is zero, a call only records the frame and returns null. After that, each call
 * compares against the previous frame and returns the span from the previous frame end to the
 * current one.
 */
package com.bilibili.norraria.common.apm.detectors

import java.util.concurrent.TimeUnit

class BlockDetector {

    data class BlockData(
            val startBlockMillis: Long,
            val endBlockMillis: Long
    )

    companion object {
        private val BLOCK_THRESHOLD_NANOS = TimeUnit.MILLISECONDS.toNanos(500)
    }

    private var lastFrameTime = 0L
    private var lastFrameEnd = 0L

    fun detectBlock(frameTime: Long, frameEnd: Long): BlockData? {
        return if (lastFrameTime == 0L || lastFrameEnd == 0L) {
            lastFrameTime = frameTime
            lastFrameEnd = frameEnd
            null
        } else {
            val delta = frameTime - lastFrameTime
            // Example: frameTime values 1.0e9 ns and then 1.7e9 ns give a 700 ms delta, which is
            // over the threshold.
            val result = if (delta > BLOCK_THRESHOLD_NANOS) BlockData(lastFrameEnd, frameEnd) else null
            lastFrameTime = frameTime
            lastFrameEnd = frameEnd
            result
        }
    }

}
