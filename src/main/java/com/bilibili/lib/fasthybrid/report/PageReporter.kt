/*
 * Tracks page views and sends click and other events through EventReporter2 for one mini-app
 * client, with instances kept per jumpParam.id in a synchronized companion registry that register
 * fills once per id. For games, pageStart reports a page view to InfoEyes at once; for other apps,
 * it stamps a start time that pageEnd turns into a duration report. The three event methods share
 * toReportMap, which writes the common identity fields first and then the caller's alternating
 * key/value pairs. In the demo app, events are only logged. buildBundle puts the same fields into
 * a Bundle, but there the common fields are written last.
 */
package com.bilibili.lib.fasthybrid.report

import android.os.Bundle
import android.os.SystemClock
import app.player.EventReporter2
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.infoeyes.InfoEyesManager
import tv.danmaku.android.log.BLog

class PageReporter(private val jumpParam: JumpParam) {

    /**
     * Null until pageStart runs for a non-game client; pageEnd reports nothing while it is null.
     */
    private var pageStartTime: Long? = null
    /**
     * When set, it replaces jumpParam.from as the "from" value in every report this instance
     * sends.
     */
    var fromPage: String? = null

    fun pageStart(pagePath: String? = null) {
        if (jumpParam.isGame) {
            InfoEyesManager.getInstance().report(
                HybridEnv.isTestChannel, "001562",
                jumpParam.appId, jumpParam.refererId, "main",
                "minigame_pv", "", "", fromPage ?: jumpParam.from, jumpParam.sessionId
            )
        } else {
            pageStartTime = SystemClock.elapsedRealtime()
        }
        BLog.d("fastHybrid", "page view start ${jumpParam.id} -- pagePath: $pagePath -- from: ${fromPage ?: jumpParam.from}")
    }

    fun pageEnd(pagePath: String? = null) {
        val pst = pageStartTime
        // pageStartTime is not cleared, so a second pageEnd without a new pageStart measures from
        // the same start.
        if (pst != null && !jumpParam.isGame) {
            val time = SystemClock.elapsedRealtime() - pst
            InfoEyesManager.getInstance().report(
                HybridEnv.isTestChannel, "001562",
                jumpParam.appId, jumpParam.refererId, pagePath, "pv", time.toString(), "", fromPage ?: jumpParam.from
            )
            BLog.d("fastHybrid", "page view end   ${jumpParam.id} -- pagePath: $pagePath -- from: ${fromPage ?: jumpParam.from}")
        }
    }

    fun reportClick(eventId: String, vararg kv: String) {
        if (HybridEnv.isDemoApp) {
            BLog.d("fastHybrid", "Neurons click report: $eventId $kv")
        } else {
            EventReporter2.reportClick(
                HybridEnv.isTestChannel || HybridEnv.isDebugApp,
                eventId, toReportMap(*kv)
            )
        }
    }

    fun reportEvent(eventId: String, vararg kv: String) {
        if (HybridEnv.isDemoApp) {
            BLog.d("fastHybrid", "Neurons other report: $eventId $kv")
        } else {
            EventReporter2.reportOther(
                HybridEnv.isTestChannel || HybridEnv.isDebugApp,
                eventId, toReportMap(*kv)
            )
        }
    }

    fun reportEventWithFlag(eventId: String, vararg kv: String) {
        if (HybridEnv.isDemoApp) {
            BLog.d("fastHybrid", "Neurons other report: $eventId $kv")
        } else {
            EventReporter2.reportWithFlag(
                HybridEnv.isTestChannel || HybridEnv.isDebugApp,
                0, eventId, toReportMap(*kv)
            )
        }
    }

    // kv holds alternating keys and values
    private fun toReportMap(vararg kv: String): HashMap<String, String> {
        // An odd count, e.g. three strings, throws rather than dropping the last key.
        if (kv.size % 2 != 0) {
            throw IllegalArgumentException("invalid report kv pair count")
        }

        return hashMapOf<String, String>().apply {
            this["from"] = fromPage ?: jumpParam.from
            this["sessionid"] = jumpParam.sessionId
            this["appid"] = jumpParam.refererTag
            this["vappid"] = jumpParam.refererId
            this["buildtype"] = jumpParam.refererScene
            // Caller pairs are written after the common fields, so a key such as "from" passed in
            // kv overrides them.
            for (i in kv.indices step 2) {
                this[kv[i]] = kv[i + 1]
            }
        }
    }

    companion object {
        private val instances = hashMapOf<String, PageReporter>()

        @Synchronized fun register(jumpParam: JumpParam) {
            // The first registration wins; later calls with the same id keep the original
            // JumpParam.
            if (instances[jumpParam.id] == null) {
                instances[jumpParam.id] = PageReporter(jumpParam)
            }
        }

        /**
         * Returns null for an unregistered id, which is why callers use ?. and skip reporting.
         */
        @Synchronized fun get(clientId: String) = instances[clientId]

        fun buildBundle(pageFrom: String?, jumpParam: JumpParam, vararg kv: String): Bundle {
            // Same odd-count check as toReportMap; e.g. one lone key throws.
            if (kv.size % 2 != 0) {
                throw IllegalArgumentException("invalid report kv pair count")
            }
            return Bundle().apply {
                // Caller pairs go in first and the common fields below overwrite any key with the
                // same name, the reverse of toReportMap's order.
                for (i in kv.indices step 2) {
                    putString(kv[i], kv[i + 1])
                }
                putString("from", pageFrom ?: jumpParam.from)
                putString("sessionid", jumpParam.sessionId)
                putString("appid", jumpParam.refererTag)
                putString("vappid", jumpParam.refererId)
                putString("buildtype", jumpParam.refererScene)
            }
        }
    }
}
