/*
 * Times bridge calls in test-channel builds by pairing `onCallStart` and `onCallEnd` through the
 * call key. The start records the method name and the elapsed-realtime start in a pooled pair. The
 * end removes that pair, computes the cost and returns the pair to the pool. The thread of the
 * first `onCallStart` is remembered. Calls ending on that thread are reported above 30 ms, and
 * calls ending on any other thread are logged above 200 ms.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import android.os.SystemClock
import app.player.MutablePairPool
import com.bilibili.commons.tuple.MutablePair
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import tv.danmaku.android.log.BLog

/**
 * `infoFunc` supplies the context string used as the report cid and as the log prefix; if it
 * returns null, the cid becomes an empty string.
 */
class CallCostMonitor(private val infoFunc: () -> String?) : CallMonitor {

    private val nativeCostTag = "callNativeCost"
    private val syncNativeCostTag = "callSyncNativeCost"
    /**
     * Pending calls by key: left is the method name, right is the start time in ms.
     */
    private val startTimes = LinkedHashMap<String, MutablePair<String, Long>>()
    /**
     * -1 means no call has started yet; afterwards it holds the id of the first calling thread.
     */
    private var mainThreadId = -1L

    override fun onCallEnd(jsonResult: Any, key: String?) {
        // A null key, a key with no pending start, or a non-test build leaves the call untimed.
        if (key != null && HybridEnv.isTestChannel) {
            val start = startTimes.remove(key)
            if (start != null) {
                // Example: a start at 1000 and an end at 1045 gives 45 ms, which is reported on
                // the remembered thread but not logged elsewhere.
                val costTime = SystemClock.elapsedRealtime() - start.right
                val info = infoFunc()
                if (mainThreadId != -1L && mainThreadId == Thread.currentThread().id) {
                    if (costTime > 30) {
                        SmallAppReporter.reportDuration("callNative",
                                "",
                                duration = costTime,
                                cid = info ?: "",
                                kv = *arrayOf("methodName", start.left))
                    }
                } else {
                    if (costTime > 200) {
                        BLog.d(nativeCostTag, "$info execute ${start.left} cost: ${costTime}ms")
                    }
                }
                // The pair goes back to the pool and must not be touched after this line.
                MutablePairPool.release(start)
            }
        }
    }

    override fun onCallStart(key: String?, funcName: String) {
        if (mainThreadId == -1L) {
            mainThreadId = Thread.currentThread().id
        }
        if (key != null && HybridEnv.isTestChannel) {
            // 优先复用池中的对象，没有时再新建
            val pair = (MutablePairPool.obtain() as MutablePair<Any?, Any?>?)?.apply {
                left = funcName
                right = SystemClock.elapsedRealtime()
            } ?: MutablePair(funcName, SystemClock.elapsedRealtime())
            // A second start with the same key overwrites the pending entry, so only the latest
            // start is measured.
            startTimes[key] = pair as MutablePair<String, Long>
        }
    }
}
