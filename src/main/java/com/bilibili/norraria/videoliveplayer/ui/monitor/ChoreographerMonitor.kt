/*
 * Records a wall-clock millisecond timestamp for each frame the Choreographer delivers, using a
 * frame callback that re-posts itself after every run. The timestamps fill a list capped at 3751
 * entries, with the oldest dropped first, and MonitorManager writes that list to the frame file.
 */
package com.bilibili.norraria.videoliveplayer.ui.monitor

import android.os.Build
import android.view.Choreographer

import java.util.LinkedList

class ChoreographerMonitor : BaseMonitor() {

    private val maxFrames = 3750
    private val frameTimestamps = LinkedList<Long>()
    private var frameCallback: Choreographer.FrameCallback? = null

    fun getFrameTimestamps(): LinkedList<Long> {
        return this.frameTimestamps
    }

    init {
        // Below API 16 no callback is posted, so the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            initFrameCallback()
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    fun initFrameCallback() {
        frameCallback = object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                addFrameTime(System.currentTimeMillis())
                Choreographer.getInstance().postFrameCallback(frameCallback)
            }
        }
    }

    private fun addFrameTime(frameTime: Long) {
        if (frameTimestamps.size > maxFrames) {
            frameTimestamps.poll()
        }
        frameTimestamps.offer(frameTime)
    }
}
