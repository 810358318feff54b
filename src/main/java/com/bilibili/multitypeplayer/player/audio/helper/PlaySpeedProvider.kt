/*
 * Holds a process-wide playback speed, shared through one lazily created instance, that other
 * helpers read when they create a player.
 */
package com.bilibili.multitypeplayer.player.audio.helper

class PlaySpeedProvider private constructor() {

    val speeds = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
    private val labels: Array<String> = arrayOf("0.5", "0.75", "1", "1.25", "1.5", "2")
    var speed: Float = 1f
    /**
     * Exact float match against speeds; any speed not in the array gives -1, so callers must check
     * the index before using it with getSpeedAt.
     */
    val speedIndex
        get() = this.speeds.indexOfFirst { it == speed }

    fun getSpeedAt(index: Int) = this.speeds[index]

    companion object {
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PlaySpeedProvider()
        }
    }
}
