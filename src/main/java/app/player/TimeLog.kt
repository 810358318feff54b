/*
 * Records labelled timestamps from SystemClock.elapsedRealtime and reports the gaps between
 * consecutive ones, either to Log or as JSON. reset takes the first split, with an empty label, at
 * construction, so all durations count from object creation. TimeLogRegistry keys logs by an
 * integer hash and returns a shared default instance when a hash is unknown. Every public method
 * ignores that default instance or returns -1 or an empty object from it, so callers can use a
 * lookup result without a null check.
 */
package app.player

import android.os.SystemClock
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import tv.danmaku.android.log.BLog

data class TimeLog(private val tag: String, private val label: String) {

    /**
     * splitTimes and splitLabels are parallel: index i in one pairs with index i in the other, and
     * index 0 is the construction split.
     */
    private val splitTimes: ArrayList<Long> = ArrayList(8)

    private val splitLabels: ArrayList<String> = ArrayList(8)

    /**
     * -1 means the total has not been computed yet; printSplits and getTotalTime fill it in.
     */
    private var totalTime = -1L

    // hash 唯一标识，运行时用于区分各 time log 实例
    private var hash = -1

    init {
        reset()
    }

    private fun reset() {
        splitTimes.clear()
        splitLabels.clear()
        hash = -1
        addSplit("")
    }

    fun addSplit(label: String) {
        if (this !== TimeLogRegistry.getDefaultLog()) {
            val time = SystemClock.elapsedRealtime()
            splitTimes.add(time)
            splitLabels.add(label)
        }
    }

    /**
     * Registering under a hash already in use replaces the earlier log, and the registry logs a
     * warning.
     */
    fun addSplitWithHash(hash: Int, label: String) {
        if (this !== TimeLogRegistry.getDefaultLog()) {
            addSplit(label)
            TimeLogRegistry.registerLog(hash, this)
        }
    }

    /**
     * For example, splits at 100, 130 and 180 ms print 30 ms and 50 ms, then an end line with 80
     * ms, which is also stored as totalTime.
     */
    fun printSplits() {
        if (this !== TimeLogRegistry.getDefaultLog()) {
            Log.d(tag, "$label: begin")
            val startTime = splitTimes[0]
            var prevTime = startTime
            var lastTime = startTime
            val count = splitTimes.size
            for (i in 1 until count) {
                val time = splitTimes[i]
                lastTime = time
                val splitLabel = splitLabels[i]
                val duration = time - prevTime
                Log.d(tag, "$label:      $duration ms, $splitLabel")
                prevTime = time
            }
            totalTime = lastTime - startTime
            Log.d(tag, "$label: end, $totalTime ms")
        }
    }

    /**
     * Labels become JSON keys, so a repeated label keeps only its last duration. The unlabelled
     * first split is skipped because the loop starts at 1.
     */
    @Throws(JSONException::class)
    fun splitsToJson(): JSONObject {
        val result = JSONObject()
        if (this !== TimeLogRegistry.getDefaultLog()) {
            var prevTime = splitTimes[0]
            val count = splitTimes.size
            for (i in 1 until count) {
                val time = splitTimes[i]
                val label = splitLabels[i]
                val duration = time - prevTime
                result.put(label, duration)
                prevTime = time
            }
        }
        return result
    }

    /**
     * Once computed, the total is cached, so splits added afterwards do not change the value
     * returned.
     */
    fun getTotalTime(): Long {
        if (this === TimeLogRegistry.getDefaultLog()) {
            return -1
        }
        if (totalTime < 0) {
            totalTime = splitTimes.last() - splitTimes[0]
        }
        return totalTime
    }

    object TimeLogRegistry {
        private val logsByHash = mutableMapOf<Int, TimeLog>()

        private val defaultLog = TimeLog("time_trace", "default")

        fun getDefaultLog() = defaultLog

        /**
         * The hash is also written onto the log so that unregisterLog can later find its key.
         */
        fun registerLog(hash: Int, log: TimeLog) {
            log.hash = hash
            val oldLog = logsByHash.put(hash, log)
            if (oldLog != null) {
                BLog.w("fastHybrid", "log lose, $oldLog, make sure you release log")
            }
        }

        /**
         * Falls back to the default log instead of returning null, so calls on the result silently
         * do nothing.
         */
        fun getLog(hash: Int): TimeLog {
            var log = logsByHash[hash]
            if (log == null) {
                BLog.w("fastHybrid", "can not get log by hash $hash, make sure you call identifyLog first")
                log = getDefaultLog()
            }
            return log
        }

        /**
         * A log that was never registered still has hash -1, so this removes whatever entry is
         * stored under -1.
         */
        fun unregisterLog(log: TimeLog) {
            val hash = log.hash
            logsByHash.remove(hash)
        }
    }
}
