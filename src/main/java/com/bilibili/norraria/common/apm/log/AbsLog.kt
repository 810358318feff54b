/*
 * Base for timestamped log records; the timestamp defaults to creation time, and range checks
 * include both endpoints.
 */
package com.bilibili.norraria.common.apm.log

import android.support.annotation.Keep

@Keep
abstract class AbsLog(val name: String, val timestamp: Long = System.currentTimeMillis()) {
    open fun isInTimeRange(startMillis: Long, endMillis: Long): Boolean {
        return (timestamp >= startMillis) and (timestamp <= endMillis)
    }
}
