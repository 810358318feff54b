/*
 * Records a GC span stamped at its end time, and its range check looks only at that end time.
 */
package com.bilibili.norraria.common.apm.log

import android.support.annotation.Keep

@Keep
class GcLog(val startTimestamp: Long, val endTimestamp: Long)
    : AbsLog("GC", endTimestamp) {

    override fun isInTimeRange(startMillis: Long, endMillis: Long): Boolean {
        return endTimestamp >= startMillis && endTimestamp <= endMillis
    }
}
