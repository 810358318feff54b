/*
 * Records one block interval, stamped with its end time, and reports its length in milliseconds.
 */
package com.bilibili.norraria.common.apm.log

import android.support.annotation.Keep

@Keep
class BlockLog(val startBlockTime: Long, val endBlockTime: Long)
    : AbsLog("Block", endBlockTime) {
    fun blockDurationMillis(): Long {
        return endBlockTime - startBlockTime
    }
}
