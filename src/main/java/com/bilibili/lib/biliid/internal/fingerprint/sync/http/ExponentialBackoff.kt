/*
 * Produces retry delays in milliseconds that grow by a jittered factor on each nextDelay call. The
 * growing value is kept in currentDelay, so successive calls on one instance keep rising until
 * maxDelay is reached.
 */
package com.bilibili.lib.biliid.internal.fingerprint.sync.http

import java.util.Random
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ExponentialBackoff(
    initialDelay: Int, // 初始时间延迟 (s)
    maxDelay: Int, // 最大时间延迟（s）
    factor: Float, // 每次累计延迟的因子
    jitter: Float // 扰动
) {
    /**
     * A factor of 1 or less gets 1 added, so 0.5 becomes 1.5 and delays still grow.
     */
    private val factor = abs(factor).let { if (it <= 1) it + 1 else it }
    private val jitter = min(this.factor, abs(jitter))
    /**
     * Lower bound; with the holder's settings, max(round((1.6 - 0.2) * 1000), 600) * 3 = 4200 ms.
     */
    private val minDelay: Int = max(((this.factor - this.jitter) * 1000).roundToInt(), 600) * initialDelay
    private val maxDelay: Int = maxDelay * 1000
    private var currentDelay: Int = initialDelay * 1000
    private val random = Random().apply { setSeed(System.currentTimeMillis()) }

    fun nextDelay(): Int {
        // Once currentDelay is at or above maxDelay it is no longer changed and is returned as is.
        if (currentDelay < maxDelay) {
            // The multiplier falls in [factor - jitter, factor + jitter), and integer division
            // drops the result to a multiple of 100 ms; from 3000 with factor 1.6 the result lands
            // in 4200..5400.
            currentDelay = (currentDelay * (factor + jitter * (random.nextFloat() * 2 - 1))).roundToInt() / 100 * 100
        }
        // Raises any result at or below minDelay; 4200 becomes round(4200 * 1.8) = 7560.
        while (currentDelay <= minDelay) {
            currentDelay = (currentDelay * (factor + jitter)).roundToInt()
        }
        return currentDelay
    }
}
