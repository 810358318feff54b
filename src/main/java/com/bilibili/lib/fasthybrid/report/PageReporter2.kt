/*
 * Reports how opening one mini-app page turned out to the sentinel monitor, timing everything from
 * startTime on the SystemClock.elapsedRealtime() clock. reportLaunch, reportPageDrop and
 * reportOpenFailure share the reported flag, so only the first of them to pass its checks sends
 * anything, and none sends after 45 seconds. reportLaunch stores renderLoadedTime and reportRender
 * stores firstScreenTime, and both pageperf reports read these fields. So reportLaunch should come
 * before them, and reportRenderLoaded has no effect once reportRender has run.
 */
package com.bilibili.lib.fasthybrid.report

import android.os.SystemClock
import app.player.ToastUtils
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.SAConfig
import tv.danmaku.android.log.BLog

class PageReporter2(private val clientId: String,
                    private val pagePath: String,
                    private val startTime: Long,
                    private val originalUrl: String) {

    /**
     * Set by the first outcome report that goes out and never cleared, so each instance sends at
     * most one launch, drop or failure report.
     */
    private var reported: Boolean = false

    /**
     * Stays zero until reportLaunch runs; in that case reportRender sends "0" as render-loaded and
     * reportRenderLoaded sends nothing.
     */
    private var renderLoadedTime: Long = 0
    private var firstScreenTime: Long = 0

    fun reportPageDrop() {
        val monitor = SmallAppReporter.sentinel
        val duration = SystemClock.elapsedRealtime() - startTime
        // Leaving within 500 ms is not counted. For example, startTime 1000 and now 1300 give 300,
        // so nothing is sent and reported stays false, and a later outcome call can still report.
        if (!reported && !isTimedOut() && duration >= 500) {
            monitor.newLog("page_drop", pagePath)
                .duration(duration)
                .putExtraString(SmallAppReporter.subProductKey, clientId)
                .monitorBySucRate(false)
                .report()
            if (monitor.isDebug()) {
                ToastUtils.showShort(BiliContext.application, "放弃访问页面:$pagePath")
            }
            reported = true
        }
    }

    fun reportLaunch(cold: Boolean, config: SAConfig?) {
        val monitor = SmallAppReporter.sentinel
        if (!reported && !isTimedOut()) {
            renderLoadedTime = SystemClock.elapsedRealtime()
            val duration = renderLoadedTime - startTime
            // A null config gives an empty path through orEmpty rather than skipping the report.
            SmallAppReporter.reportDuration(if (cold) "coldLaunch" else "hotLaunch", config?.let { JumpParam.CREATOR.resolvePath(it, pagePath) }.orEmpty(), duration, clientId)
            monitor.newLog("page", config?.let { JumpParam.CREATOR.resolvePath(it, pagePath) }.orEmpty())
                .duration(duration)
                .putExtraString(SmallAppReporter.subProductKey, clientId)
                .putExtraString(SmallAppReporter.launchKey, cold.toString())
                .monitorBySucRate(true)
                .report()
            // The same duration also goes out as a successful page_drop entry, alongside the
            // failed ones that reportPageDrop sends.
            monitor.newLog("page_drop", config?.let { JumpParam.CREATOR.resolvePath(it, pagePath) }.orEmpty())
                .duration(duration)
                .putExtraString(SmallAppReporter.subProductKey, clientId)
                .monitorBySucRate(true)
                .report()
            if (monitor.isDebug()) {
                ToastUtils.showShort(BiliContext.application, "页面${if (cold) "冷" else "热"}启动成功: $clientId 的 $pagePath 耗时：$duration")
            }
            reported = true
        }
    }


    fun reportOpenFailure(reason: String?, error: Throwable?) {
        val monitor = SmallAppReporter.sentinel
        if (!reported && !isTimedOut()) {
            val task = monitor.newLog("page", pagePath)
            // With both reason and error null, the message reads "null -- null".
            task.mMsg = "$reason -- ${error?.message}"
            task.monitorBySucRate(false)
                .putExtraString(SmallAppReporter.subProductKey, clientId)
                .report()

            if (monitor.isDebug()) {
                ToastUtils.showShort(BiliContext.application, "页面打开失败: $clientId 的 $pagePath")
            }
            reported = true
            BLog.e("smallAppPage", "open fail $reason $error")
        }
    }

    fun reportRender(configs: SAConfig, renderMsg: String?, isFirstLaunch: Boolean) {
        // Recorded before the early return, so reportRenderLoaded is suppressed from here on even
        // when this call sends nothing.
        firstScreenTime = SystemClock.elapsedRealtime()
        // Skips only when both times are zero. With startTime 1000 and first screen at 1800, the
        // duration sent is 800.
        if (startTime == 0L && renderLoadedTime == 0L) return

        SmallAppReporter.sentinel.newLog("pageperf", JumpParam.CREATOR.resolvePath(configs, pagePath))
            .duration(firstScreenTime - startTime)
            .putExtras(mapOf(
                "render-start" to startTime.toString(),
                "render-loaded" to renderLoadedTime.toString(),
                "first-screen-display" to firstScreenTime.toString(),
                "render-msg" to renderMsg,
                "first-launch" to isFirstLaunch.toString()
            ))
            .description(originalUrl)
            .report()
    }

    fun reportRenderLoaded(configs: SAConfig, isFirstLaunch: Boolean) {
        if (firstScreenTime != 0L) return // 已经进行首屏渲染
        // Needs both times, so nothing is sent unless reportLaunch ran first.
        if (startTime == 0L || renderLoadedTime == 0L) return

        SmallAppReporter.sentinel.newLog("pageperf", JumpParam.CREATOR.resolvePath(configs, pagePath))
            .duration(renderLoadedTime - startTime)
            .putExtras(mapOf(
                "render-start" to startTime.toString(),
                "render-loaded" to renderLoadedTime.toString(),
                "first-launch" to isFirstLaunch.toString()
            ))
            .description(originalUrl)
            .report()
    }

    /**
     * Strictly more than 45,000 ms; exactly 45,000 still counts as in time.
     */
    private fun isTimedOut() = (SystemClock.elapsedRealtime() - startTime) > 45_000

    companion object {
        val redirectSource = "from_wait_redirect"
    }
}
