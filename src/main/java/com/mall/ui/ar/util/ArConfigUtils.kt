/*
 * Reads the AR start time, expiry time and confidence threshold from BLConfig string values and
 * caches them. The getters return only these cached results, so they report defaults until
 * loadConfig runs. Each value is parsed in its own try block, so one malformed entry does not stop
 * the others from loading.
 */
package com.mall.ui.ar.util

import app.player.ClockSync
import com.bilibili.lib.blconfig.BLConfig
import tv.danmaku.android.log.BLog

object ArConfigUtils {
    private const val AR_EXPIRED_TIME = "mall.919_ar_expire_time"
    private const val AR_CONFIDENCE = "mall.919_ar_confidence"
    private const val AR_START_TIME = "mall.919_ar_start_time"

    private var expireTime = 0L
    private var startTime = 0L
    private const val DEFAULT_CONFIDENCE = 0.8f
    private var confidence = DEFAULT_CONFIDENCE

    private var expired = false
    private var started = false

    fun loadConfig() {
        try {
            expireTime = (BLConfig.getValueConfig().get(AR_EXPIRED_TIME, "0") as String?)?.toLong() ?: 0L
            // A time of 0 means unset and never counts as expired. Otherwise expiry is judged
            // here, once, against server or local time, and is not rechecked until loadConfig runs
            // again.
            expired = expireTime != 0L && ClockSync.getServerTimeOrLocal() > expireTime
        } catch (e: Exception) {
            expireTime = 0
            expired = false
            BLog.e("ARConfigUtils", "blconfig parse expired time failed")
        }

        try {
            // A missing key yields 0.8, but an unparsable value leaves the previous confidence in
            // place.
            confidence = (BLConfig.getValueConfig().get(AR_CONFIDENCE, DEFAULT_CONFIDENCE.toString()) as String?)?.toFloat() ?: DEFAULT_CONFIDENCE
        } catch (e: Exception) {
            BLog.e("ARConfigUtils", "blconfig parse confidence failed")
        }

        try {
            startTime = (BLConfig.getValueConfig().get(AR_START_TIME, "0") as String?)?.toLong() ?: 0L
            // This follows the same rule as expiry: a start time of 0 keeps started false.
            started = startTime != 0L && ClockSync.getServerTimeOrLocal() > startTime
        } catch (e: Exception) {
            startTime = 0
            started = false
            BLog.e("ARConfigUtils", "blconfig parse start time failed")
        }
    }

    fun getExpireTime(): Long {
        return expireTime
    }

    fun getStartTime(): Long {
        return startTime
    }

    fun isExpired(): Boolean {
        return expired
    }

    fun isStarted(): Boolean {
        return started
    }

    fun getConfidence(): Float {
        return confidence
    }
}
