/*
 * Shows a debug panel that refreshes CPU, memory, launch-time statistics and app storage size
 * every second once shown. show inflates the panel layout on its first call only. It then replaces
 * any running refresh subscription with a new timer whose ticks are handled on the main thread.
 * onAttachedToWindow calls show automatically when SmallAppReporter reports the hosting
 * PageContainer's client id. onDetachedFromWindow cancels the timer so no ticks keep updating a
 * detached view.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.dev

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.container.PageContainer
import com.bilibili.lib.fasthybrid.HybridEnv.AppIdUtils
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.AppStorage
import com.bilibili.lib.fasthybrid.utils.downloader.DeviceUtil
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * layout for dev panel which shows debug info
 */
class DevLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    /**
     * These are assigned only during show's first inflation, so reading them before show has run
     * throws, because they are lateinit.
     */
    private lateinit var basicInfo: TextView
    private lateinit var launchInfo: TextView
    private lateinit var renderInfo: TextView
    private lateinit var otherInfo: TextView

    private var panelView: View? = null
    private var subscription: Subscription? = null

    fun show(cid: String) {
        // Inflating with attachToRoot true adds the panel as a child of this layout, so guarding
        // on panelView keeps repeated show calls from stacking copies of the panel.
        if (panelView == null) {
            panelView = LayoutInflater.from(context).inflate(R.layout.small_app_widget_dev_panel, this, true).apply {
                basicInfo = findViewById(R.id.basic_info)
                launchInfo = findViewById(R.id.launch_info)
                renderInfo = findViewById(R.id.render_info)
                otherInfo = findViewById(R.id.other_info)
            }
        }
        visibility = VISIBLE
        val id = AppIdUtils.parseClientId(cid)
        val appId = id.appID
        val vAppId = id.vAppID
        // Cancelling first means a second show call, for example with a different cid, leaves
        // exactly one timer updating the views.
        subscription?.unsubscribe()
        // refresh the panel once per second
        subscription = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeLogged("devPanel") {

            val cpuUsageRate = DeviceUtil.getCpuUsageRate()
            val memUsage = DeviceUtil.getMemUsage(context)

            basicInfo.text = context.getString(
                    R.string.small_app_dev_basic_info,
                    cpuUsageRate.toInt(),
                    memUsage / 1024
            )

            // The result is destructured in order as count, average and maximum launch time for
            // this cid, and the three values are passed to the format string in that same order.
            val (times, avgTime, maxTime) = SmallAppReporter.getLaunchTimes(cid)

            launchInfo.text = context.getString(
                    R.string.small_app_dev_launch_info,
                    times,
                    avgTime,
                    maxTime
            )

            val size = AppStorage.getInstance(appId, context).getSize()

            otherInfo.text = context.getString(
                    R.string.small_app_dev_other_info,
                    size)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without a PageContainer context or a client id the panel never appears on its own, but
        // show can still be called directly.
        val clientID = (context as? PageContainer)?.getAppInfo()?.clientID ?: return

        if (SmallAppReporter.isReported(clientID)) {
            show(clientID)
        }
    }

    override fun onDetachedFromWindow() {
        // This stops the per-second timer. On a later attach, show starts a new one if the client
        // id is still reported.
        subscription?.unsubscribe()
        super.onDetachedFromWindow()
    }
}
