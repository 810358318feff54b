/*
 * Wraps one tracker for a single tracked span. beginTracking or startTracking opens it.
 * finishTracking closes it with status 200, or -1 when an error is given, then reports it to
 * Target.Rpc.
 */
package app.player

import com.bilibili.lib.brpc.internal.tracker.report.Target
import com.bilibili.lib.brpc.internal.tracker.report.report
import com.bilibili.lib.brpc.model.EngineType

class TrackerSession {
    private val tracker: ConnectTracker = TrackerFactory.newTracker()

    /**
     * Does the same as startTracking but returns the session for chaining.
     */
    fun beginTracking(engineType: EngineType, uri: String): TrackerSession {
        tracker.setEngine(engineType, uri).beginConnect()
        return this
    }

    /**
     * Sets the engine and records the start time, so finish stores the elapsed connect time.
     */
    fun startTracking(engineType: EngineType, uri: String) {
        tracker.setEngine(engineType, uri).beginConnect()
    }

    fun finishTracking(e: Throwable? = null) {
        if (e != null) {
            tracker.endConnect(-1, e)
        } else {
            tracker.endConnect(200)
        }
        tracker.finish().report(Target.Rpc)
    }
}
