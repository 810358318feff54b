/*
 * Computes retry delays in milliseconds, starting from an initial delay given in seconds and
 * growing by a randomized factor. Each nextDelay call changes currentDelay, so calls run in
 * sequence, and isWithinMaxDelay compares the latest delay with the cap.
 */
package com.bilibili.comm.bbc

import java.util.Random
import kotlin.math.roundToInt

class ExponentialBackoff(initialDelay: Int, maxDelay: Int, factor: Float, jitter: Float) {

    private val random = Random()
    private var factor = Math.abs(factor)
    private var jitter = 0.0f

    // All in milliseconds
    private val maxDelay: Int
    private var minDelay: Int
    private var currentDelay: Int

    val isWithinMaxDelay: Boolean
        get() = currentDelay <= maxDelay

    init {
        // A factor of at most 1 gets 1 added, so 0.5 becomes 1.5 and delays keep growing.
        this.factor = if (this.factor > 1.0f) this.factor else this.factor + 1.0f

        this.jitter = Math.min(this.factor, Math.abs(jitter))
        // With initialDelay 1, factor 2 and jitter 0.5, minDelay is max(600, 1500) * 1 = 1500 and
        // currentDelay starts at 1000.
        minDelay = (Math.max(600, ((this.factor - this.jitter) * 1000).roundToInt())) * initialDelay
        this.maxDelay = maxDelay * 1000
        currentDelay = initialDelay * 1000

        random.setSeed(System.currentTimeMillis())
    }

    fun nextDelay(): Int {
        if (currentDelay < maxDelay) {
            // Grow by the factor with a random jitter, truncated to whole hundreds
            currentDelay = ((currentDelay) * (factor + jitter * (random.nextFloat() * 2 - 1))).roundToInt() / 100 * 100
        }
        // A grown value of 1500 fails this check and becomes 1500 * 2.5 = 3750; the +1 stops a
        // zero delay from looping forever.
        while (currentDelay <= minDelay) {
            currentDelay = Math.max(((currentDelay) * (factor + jitter)).roundToInt(), currentDelay + 1)
        }
        return currentDelay
    }
}
