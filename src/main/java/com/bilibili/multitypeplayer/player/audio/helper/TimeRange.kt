/*
 * Holds start, end and total times. The range is valid once start and total are positive and end
 * is non-negative, and reset leaves totalTime unchanged.
 */
package com.bilibili.multitypeplayer.player.audio.helper

class TimeRange {
    var startTime = -1L
    var endTime = -1L
    var totalTime = -1L

    fun reset() {
        this.startTime = -1L
        this.endTime = -1L
    }

    val isValid: Boolean get() = startTime > 0 && endTime >= 0 && totalTime > 0

    companion object TimeRangeFactory {
        fun create(): TimeRange {
            return TimeRange()
        }
    }
}
