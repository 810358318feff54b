package com.bilibili.norraria.common.apm.detectors

import java.lang.ref.WeakReference

class GcDetector : Detector() {

    data class GcData(
            val startTimestamp: Long,
            val endTimestamp: Long
    )

    class GcMarker {
        val createdNanos: Long = System.nanoTime()
    }

    private var trackerRef: WeakReference<GcMarker>
    private var lastTrackerNanos: Long

    override val type: Int
        get() = 4

    init {
        val tracker = GcMarker()
        trackerRef = WeakReference(tracker)
        lastTrackerNanos = tracker.createdNanos
    }

    fun detectGc(): GcData? {
        // The marker is only weakly reachable, so a cleared reference means a GC has run
        if (trackerRef.get() != null) {
            return null
        }

        // Arms a new marker so the next collection can be seen.
        val tracker = GcMarker()
        trackerRef = WeakReference(tracker)

        lastTrackerNanos = tracker.createdNanos

        // The exact GC time is unknown, so the span is one schedule interval ending now.
        val curt = System.currentTimeMillis()
        return GcData(curt - scheduleIntervalMillis, curt)
    }

}
