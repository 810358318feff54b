/*
 * Adds to GiftSvgaCache a reading of available device memory in bytes, taken from ActivityManager
 * and logged at info level. The result is 0 when there is no application context or the query
 * throws.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import app.player.LiveLog
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog

@SuppressLint("InlinedApi")
fun GiftSvgaCache.getAvailMemory(): Long {
    var memory = 0L
    // When getApplication returns null, the block is skipped and 0 is returned.
    BiliContext.getApplication()?.let {
        try {
            val am = it.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val outInfo = ActivityManager.MemoryInfo()
            am?.getMemoryInfo(outInfo)
            // If the cast to ActivityManager yields null, getMemoryInfo is skipped and outInfo is
            // read unfilled.
            memory = outInfo.availMem
            val logTag = getLogTag()
            // 3: info level, logged with BLog.i
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "getAvailMemory = $memory"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(logTag, message ?: "")
            }
        } catch (e: Exception) {
            // Any exception while querying or logging resets the result to 0.
            memory = 0L
        }
    }
    return memory
}
