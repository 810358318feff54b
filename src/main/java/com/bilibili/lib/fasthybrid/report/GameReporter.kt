/*
 * Reports a game client's heartbeat, share, load and launch events to InfoEyes. Some of these are
 * mirrored to the PageReporter registered under the same jumpParam.id. One instance per id lives
 * in the companion map: getOrCreate builds it and subscribes to runtime lifecycle events so that a
 * hide before launch is remembered, and remove stops it. The heartbeat is an Rx interval that
 * startBeat restarts and that pauseBeat or stopBeat cancels. reportLoadSuccess must run before
 * reportLaunchSuccess for the launch duration to be sent, because it sets the start timestamp.
 */
package com.bilibili.lib.fasthybrid.report

import android.os.SystemClock
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.runtime.Runtime.RuntimeEvent
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.infoeyes.InfoEyesManager
import rx.Observable
import rx.Subscription
import tv.danmaku.android.log.BLog
import java.util.concurrent.TimeUnit

class GameReporter(
    private val jumpParam: JumpParam,
    lifecycleObservable: Observable<RuntimeEvent>
) {
    /**
     * Set once the runtime emits OnHide and never cleared; reportLaunchSuccess tags its events
     * with "hasBack" while it is true.
     */
    private var hideOnce: Boolean = false
    /**
     * Stays -1 until reportLoadSuccess stamps the elapsed-realtime clock; reportLaunchSuccess
     * skips the duration reports while it is not positive.
     */
    private var loadStartTime: Long = -1
    /**
     * Subscribed as soon as the instance is built, and kept until stopBeat unsubscribes it.
     */
    private val lifecycleSubscription = lifecycleObservable.subscribeLogged("gameReportLife") {
        if (it == RuntimeEvent.OnHide) {
            hideOnce = true
        }
    }

    private var beatSubscription: Subscription? = null

    fun startBeat() {
        BLog.d("GameReporter", "${jumpParam.id} startBeat")
        // Cancel any running interval first so repeated startBeat calls never leave two heartbeats
        // ticking.
        beatSubscription?.unsubscribe()
        // Ticks every 20 s on the test channel and every 60 s otherwise; the first heartbeat
        // arrives one period after start, e.g. after 60 s, not immediately.
        beatSubscription = Observable.interval(if (HybridEnv.isTestChannel) 20L else 60L, TimeUnit.SECONDS)
            .subscribeLogged("game_heart_beat") {
                reportHeartBeat()
            }
    }

    fun pauseBeat() {
        BLog.d("GameReporter", "${jumpParam.id} pauseBeat")
        // Only the heartbeat is cancelled; the lifecycle subscription stays, so hides keep
        // counting while paused and startBeat can resume.
        beatSubscription?.unsubscribe()
    }

    fun stopBeat() {
        BLog.d("GameReporter", "${jumpParam.id} stopBeat")
        beatSubscription?.unsubscribe()
        // Also drops the lifecycle listener, so hideOnce no longer changes after this.
        lifecycleSubscription.unsubscribe()
    }

    private fun reportHeartBeat() {
        BLog.d("GameReporter", "${jumpParam.id} reportHeartBeat")
        InfoEyesManager.getInstance().report(
            HybridEnv.isTestChannel, "001562",
            jumpParam.appId, jumpParam.refererId,
            "", "minigame_heart", "", "", jumpParam.from,
            jumpParam.sessionId
        )
        // Mirrored only if a PageReporter was registered for this id; otherwise it is silently
        // skipped.
        PageReporter.get(jumpParam.id)?.reportEvent("mall.minigame-window.heart.0.show")
    }

    fun reportShare(s: String?) {
        BLog.d("GameReporter", "${jumpParam.id} reportShare : $s")
        InfoEyesManager.getInstance().report(
            HybridEnv.isTestChannel, "001562",
            jumpParam.appId, jumpParam.refererId,
            "", "minigame_share_click", "", s ?: "", jumpParam.from,
            jumpParam.sessionId
        )
    }

    fun reportLoadSuccess() {
        BLog.d("GameReporter", "${jumpParam.id} reportLoadSuccess")
        // Starts the launch-duration clock on the monotonic elapsed-realtime clock; the wall-clock
        // value below is what is sent as the event's timestamp.
        loadStartTime = SystemClock.elapsedRealtime()
        val st = System.currentTimeMillis().toString()
        InfoEyesManager.getInstance().report(
            HybridEnv.isTestChannel, "001562",
            jumpParam.appId, jumpParam.refererId,
            "", "minigame_load_suc", st, "", jumpParam.from,
            jumpParam.sessionId
        )
        PageReporter.get(jumpParam.id)?.reportEventWithFlag(
            "mall.loading.0.other",
            "duration", st
        )
    }

    fun reportLaunchSuccess() {
        BLog.d("GameReporter", "${jumpParam.id} reportLaunchSuccess hideOnce: $hideOnce")
        // Computed before the guard below: if reportLoadSuccess never ran, it subtracts -1 (e.g.
        // 5000 ms uptime gives "5001") and the value is then discarded.
        val duration = (SystemClock.elapsedRealtime() - loadStartTime).toString()
        val sStartTime = System.currentTimeMillis().toString()
        InfoEyesManager.getInstance().report(
            HybridEnv.isTestChannel, "001562",
            jumpParam.appId, jumpParam.refererId,
            "", "minigame_launch_suc", sStartTime, if (hideOnce) "hasBack" else "",
            jumpParam.from, jumpParam.sessionId
        )
        PageReporter.get(jumpParam.id)?.reportEventWithFlag(
            "mall.show.0.other",
            "duration", sStartTime, "hasBack", hideOnce.toString()
        )
        // The duration is sent only once a load start has been recorded.
        if (loadStartTime > 0) {
            InfoEyesManager.getInstance().report(
                HybridEnv.isTestChannel, "001562",
                jumpParam.appId, jumpParam.refererId,
                "", "minigame_launch_duration", duration, if (hideOnce) "hasBack" else "",
                jumpParam.from, jumpParam.sessionId
            )
            PageReporter.get(jumpParam.id)?.reportEvent(
                "mall.minigame-window.launchduration.0.show",
                "duration", duration, "hasBack", hideOnce.toString()
            )
        }
    }

    fun getSessionId() :String{
        return jumpParam.sessionId
    }

    companion object {
        /**
         * Keyed by jumpParam.id, with no locking.
         */
        private val instances = mutableMapOf<String, GameReporter>()

        /**
         * Returns the existing reporter for the id if there is one; a later call's jumpParam and
         * observable are then ignored.
         */
        fun getOrCreate(
            jumpParam: JumpParam
            , lifecycleObservable: Observable<RuntimeEvent>
        ) = instances.getOrPut(jumpParam.id) { GameReporter(jumpParam, lifecycleObservable) }

        fun get(clientId: String?) = instances[clientId]

        fun remove(clientId: String) {
            // Removing also stops the heartbeat and the lifecycle listener; an unknown id does
            // nothing.
            instances.remove(clientId)?.stopBeat()
        }

        /**
         * One-off report needing no instance; it sends originalUrl in the slot where the instance
         * methods send an empty string.
         */
        fun reportType(jumpParam: JumpParam, type: String) {
            InfoEyesManager.getInstance().report(
                HybridEnv.isTestChannel, "001562",
                jumpParam.appId, jumpParam.refererId,
                jumpParam.originalUrl, type, "", "", jumpParam.from,
                jumpParam.sessionId
            )
        }
    }
}
