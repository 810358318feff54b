/*
 * Runs an in-app performance monitor across three threads: the main thread, which receives
 * Choreographer frame callbacks and drives a floating overlay, a monitor thread that samples and
 * analyses data, and an IO thread that writes JSON reports to files. Each frame's timestamps go to
 * the monitor thread, which feeds the FPS meter and checks for a block. Samplers reschedule
 * themselves on the monitor handler while auto-monitoring is on, and call-stack samples pile up in
 * stackLogs until the next frame's block check consumes or discards them. A double tap toggles a
 * rich info recording that is serialized to JSON and written on the IO thread when it is toggled
 * off or grows past 1000 entries.
 */
package com.bilibili.norraria.common.apm

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.support.annotation.Keep
import android.view.Choreographer
import app.player.ToastHelper
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.common.apm.detectors.BlockDetector
import com.bilibili.norraria.common.apm.detectors.CpuDetector
import com.bilibili.norraria.common.apm.detectors.GcDetector
import com.bilibili.norraria.common.apm.detectors.MainThreadDetector
import com.bilibili.norraria.common.apm.detectors.MemoryDetector
import com.bilibili.norraria.common.apm.detectors.FpsMeter
import com.bilibili.norraria.common.apm.log.AbsLog
import com.bilibili.norraria.common.apm.log.BlockLog
import com.bilibili.norraria.common.apm.log.CallStackLog
import com.bilibili.norraria.common.apm.log.CpuUsageLog
import com.bilibili.norraria.common.apm.log.FpsLog
import com.bilibili.norraria.common.apm.log.GcLog
import com.bilibili.norraria.common.apm.log.LogSerializer
import com.bilibili.norraria.common.apm.log.MemUsageLog
import com.bilibili.norraria.common.apm.log.MetaData
import com.bilibili.norraria.common.apm.util.ApmLogManager
import com.bilibili.norraria.common.apm.util.ApmUtils

/**
 * Frame callback, overlay listener and monitor entry point in one class; its threads start in the
 * constructor and stay alive until destroy quits their loopers.
 */
@Keep
class ApmMonitorImpl(val context: Context) : Choreographer.FrameCallback, FloatingApmView.InteractListener, ApmMonitor {
    /**
     * Gates every self-rescheduling sampler and the frame callback chain; once false, each chain
     * stops after its current run.
     */
    private var isAutoMonitor = false
    private var apmFloatView: FloatingApmView? = null
    private val monitorThread: HandlerThread = HandlerThread("Live-apm-monitor")
    /**
     * Created on first use; looper blocks until the thread is running, which init ensures by
     * starting both threads at construction.
     */
    private val monitorHandler by lazy { MonitorHandler(monitorThread.looper) }
    private val ioThread: HandlerThread = HandlerThread("Live-apm-io")
    private val ioHandler by lazy { IoHandler(ioThread.looper) }
    private val uiHandler: UiHandler = UiHandler(Looper.getMainLooper())
    /**
     * Stack samples taken since the last frame's block check; only the monitor thread touches it,
     * and every block check clears it.
     */
    private var stackLogs: ArrayList<CallStackLog> = ArrayList()

    /**
     * Null means info recording is off; a non-null list collects FPS, GC, CPU and memory logs
     * until it is saved.
     */
    private var infoLogs: ArrayList<AbsLog>? = null
    private val cacheManager = ApmLogManager(context)

    private val metaData = MetaData(context)

    private val fpsMeter: FpsMeter = FpsMeter()
    private val blockDetector: BlockDetector = BlockDetector()
    private val callStackFetcher: MainThreadDetector = MainThreadDetector()
    private val gcDetector: GcDetector = GcDetector()
    private val cpuMeter: CpuDetector = CpuDetector()
    private val memMeter: MemoryDetector = MemoryDetector()


    /**
     * Must start before either lazy handler is first touched, so each HandlerThread has a looper
     * to bind to.
     */
    init {
        monitorThread.start()
        ioThread.start()
    }

    /**
     * Repeated calls are ignored while monitoring is active, so samplers and frame callbacks are
     * not posted twice.
     */
    override fun startAutoMonitor() {
        if (!isAutoMonitor) {
            isAutoMonitor = true
            // Message 1 makes the main thread create and show the overlay, if the overlay can be
            // created.
            uiHandler.sendEmptyMessage(1)
            Choreographer.getInstance().postFrameCallback(this)
            fpsMeter.scheduleNext(monitorHandler)
            callStackFetcher.scheduleNext(monitorHandler)
            gcDetector.scheduleNext(monitorHandler)
            cpuMeter.scheduleNext(monitorHandler)
            memMeter.scheduleNext(monitorHandler)
            // Message 4 prunes expired log files once per start, on the IO thread.
            ioHandler.sendEmptyMessage(4)
        }
    }

    /**
     * Not part of the ApmMonitor interface; also called by destroy.
     */
    fun stopAutoMonitor() {
        if (isAutoMonitor) {
            isAutoMonitor = false
            // Clears every pending sample from the monitor thread's queue right away. The periodic
            // samplers also stop rescheduling once isAutoMonitor is false.
            monitorHandler.removeCallbacksAndMessages(null)
            uiHandler.sendEmptyMessage(3)
        }
    }


    override fun destroy() {
        stopAutoMonitor()
        // Sent after the queue was cleared by stopAutoMonitor, so this quit message is not
        // removed; it then asks the IO thread to quit as well.
        monitorHandler.sendEmptyMessage(0)
    }

    /**
     * Runs on the main thread; both messages share one FrameTimePack holding the vsync time in
     * nanoseconds and the uptime when the callback ran.
     */
    override fun doFrame(frameTimeNanos: Long) {
        if (isAutoMonitor) {
            val timeMillis = SystemClock.uptimeMillis()
            val frameTimePack = FrameTimePack(frameTimeNanos,timeMillis)
            // Message 8 is queued before 2, so the FPS meter records the frame before the block
            // check for that same frame.
            monitorHandler.sendMessage(monitorHandler.obtainMessage(8, frameTimePack))
            monitorHandler.sendMessage(monitorHandler.obtainMessage(2, frameTimePack))
            // Re-posting only while monitoring means the chain ends on the first frame after
            // stopAutoMonitor.
            Choreographer.getInstance().postFrameCallback(this)
        }
    }


    override fun onSingleTap() {

    }

    /**
     * Toggling happens on the monitor thread, the only thread that reads or changes infoLogs.
     */
    override fun onDoubleTap() {
        monitorHandler.sendEmptyMessage(9)
    }

    /**
     * Block reports are handed to the IO thread as finished JSON strings.
     */
    private fun saveBlockLog(logString: String) {
        ioHandler.sendMessage(ioHandler.obtainMessage(1, logString))
    }

    /**
     * Runs after every monitor message; the null check skips it when recording is off, so the
     * 1001st entry triggers a save and ends recording.
     */
    private fun checkInfoLogCount() {
        if (infoLogs?.size != null && infoLogs!!.size > 1000) {
            saveRichLog(infoLogs!!)
            infoLogs = null
        }
    }

    /**
     * Builds a map with log_type, meta and logs and serializes it here on the monitor thread; only
     * the string crosses to the IO thread.
     */
    private fun saveRichLog(fullLogs: List<AbsLog>) {
        val map = HashMap<String, Any>()
        map["log_type"] = "rich_log"
        map["meta"] = metaData

        val infoLogs = ArrayList<Any>()
        for (log in fullLogs) {
            // Call-stack entries are left out of the rich log.
            if (log !is CallStackLog) {
                infoLogs.add(log)
            }
        }
        map["logs"] = infoLogs
        val report = JSON.toJSONString(map)
        ioHandler.sendMessage(ioHandler.obtainMessage(1, report))
        // The same toast is shown whether the save was triggered by a double tap or by the size
        // limit.
        uiHandler.sendMessage(uiHandler.obtainMessage(8, "Stop to record info"))
    }

    /**
     * Bound to the main looper, so every overlay and toast update happens on the UI thread.
     */
    inner class UiHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message?) {
            if (msg != null) {
                when (msg.what) {
                    1 -> {
                        // Replaces any earlier view reference; when creation fails apmFloatView is
                        // null and the later overlay messages do nothing.
                        apmFloatView = createApmFloatView()
                        apmFloatView?.interactListener = this@ApmMonitorImpl
                        apmFloatView?.show()
                    }
                    3 -> apmFloatView?.hide()
                    4 -> apmFloatView?.let {
                        val data = msg.obj as FpsMeter.FpsData
                        it.setFps(data.fps)
                        it.updateJankColor(data.jankLevel)
                    }
                    5 -> apmFloatView?.let {
                        it.setCpuUsage(msg.obj as Float)
                    }
                    6 -> apmFloatView?.let {
                        it.setMemUsage(msg.obj as Long)
                    }
                    7 -> {
                        val blockData = msg.obj as BlockDetector.BlockData
                        val time = ApmUtils.formatTimestamp(blockData.endBlockMillis)
                        // The duration is end minus start, e.g. start 1000 and end 1350 give "for
                        // 350 millis".
                        val blockInfo = "Block detected at $time for ${blockData.endBlockMillis - blockData.startBlockMillis} millis"
                        ToastHelper.showLong(context, blockInfo)
                    }
                    8 -> ToastHelper.showShort(context, msg.obj as String)
                }
            }
        }

    }


    /**
     * Every sample and block check runs here, so stackLogs, infoLogs and the detectors are touched
     * from one thread.
     */
    inner class MonitorHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message?) {
            if (msg != null) {
                when (msg.what) {
                    //主动结束
                    0 -> {
                        // The IO quit message lands behind any writes already queued, so those
                        // writes run before the IO looper stops.
                        ioHandler.sendEmptyMessage(0)
                        looper.quit()
                    }
                    //Fps data
                    1 -> {
                        val data = fpsMeter.sample()
                        uiHandler.sendMessage(uiHandler.obtainMessage(4, data))
                        // Logged only while recording is on; the UI update happens either way.
                        infoLogs?.add(FpsLog(data.fps, data.timeMillis))
                        if (isAutoMonitor) {
                            fpsMeter.scheduleNext(monitorHandler)
                        }
                    }
                    //Block data
                    2 -> {
                        val frameTimePack = msg.obj as FrameTimePack
                        // Returns non-null only when this frame completes a block; otherwise the
                        // gathered stacks are simply dropped below.
                        val blockData = blockDetector.detectBlock(frameTimePack.frameTimeNano, frameTimePack.timeMillis)
                        if (blockData != null) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(7, blockData))
                            val blockLog = BlockLog(blockData.startBlockMillis, blockData.endBlockMillis)
                            // Combines the block timing with the stacks gathered since the
                            // previous frame; a null map means nothing is saved.
                            val map = LogSerializer(blockLog, stackLogs).buildReport()
                            if (map != null) {
                                // CPU and memory are sampled when the report is built, after the
                                // block has ended, not during it.
                                val cpuUsage = cpuMeter.sampleCpuUsage()
                                if (cpuUsage != null) {
                                    map["cpu_usage"] = cpuUsage
                                }
                                val memUsage = memMeter.sampleMemory()
                                if (memUsage != null) {
                                    map["mem_usage"] = memUsage
                                }
                                map["meta"] = metaData
                                saveBlockLog(JSON.toJSON(map).toString())
                            }
                        }
                        // Clearing on every frame limits the stacks in a report to those sampled
                        // between two consecutive frames.
                        stackLogs.clear()

                    }
                    //Method-trace data
                    3 -> {
                        // A null result adds nothing, but the next sample is still scheduled.
                        val callStack = callStackFetcher.sampleStackTrace()
                        if (callStack != null) {
                            stackLogs.add(CallStackLog(callStack))
                        }
                        if (isAutoMonitor) {
                            callStackFetcher.scheduleNext(monitorHandler)
                        }

                    }
                    //GC data
                    4 -> {
                        val gcData = gcDetector.detectGc()
                        if (gcData != null) {
                            infoLogs?.add(GcLog(gcData.startTimestamp, gcData.endTimestamp))
                        }
                        if (isAutoMonitor) {
                            gcDetector.scheduleNext(monitorHandler)
                        }
                    }
                    //CPU data
                    5 -> {
                        val usage = cpuMeter.sampleCpuUsage()
                        if (usage != null) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(5, usage))
                            infoLogs?.add(CpuUsageLog(usage))
                        }
                        if (isAutoMonitor) {
                            cpuMeter.scheduleNext(monitorHandler)
                        }
                    }
                    //Mem Data
                    6 -> {
                        val usage = memMeter.sampleMemory()
                        if (usage != null) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(6, usage))
                            infoLogs?.add(MemUsageLog(usage))
                        }
                        if (isAutoMonitor) {
                            memMeter.scheduleNext(monitorHandler)
                        }
                    }
                    //Frame time data
                    8 -> {
                        val timePack = msg.obj as FrameTimePack
                        fpsMeter.addFrame(timePack)
                    }
                    //Toggle info recording
                    9 -> {
                        // The first tap starts an empty list and the second saves it, as
                        // checkInfoLogCount does at the size limit.
                        if (infoLogs == null) {
                            infoLogs = ArrayList()
                            uiHandler.sendMessage(uiHandler.obtainMessage(8, "Start to record info"))
                        } else {
                            saveRichLog(infoLogs!!)
                            infoLogs = null
                        }
                    }


                }
            }
            // Also runs after messages that add no logs; it only acts once recording passes 1000
            // entries.
            checkInfoLogCount()
        }

    }

    /**
     * Serializes file work on its own thread so disk IO never blocks the monitor or main thread.
     */
    inner class IoHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message?) {
            if (msg != null) {
                when (msg.what) {
                    0 -> looper.quit()
                    1 -> try {
                        // Each report goes to a new file from the cache manager; a write that
                        // throws is caught and that report is not retried.
                        cacheManager.createLogFile("json").writeText(msg.obj as String)
                    } catch (e: Exception) {
                    }
                    4 -> {
                        // Triggered once per startAutoMonitor call.
                        cacheManager.deleteExpiredLogs()
                    }
                }
            }
        }
    }

    /**
     * Returns null below Lollipop, on Marshmallow and later when overlay permission is missing, or
     * when construction throws.
     */
    private fun createApmFloatView(): FloatingApmView? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Before Marshmallow overlay permission is granted at install time, so no runtime
                // check is needed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    FloatingApmView((context))
                } else if (Settings.canDrawOverlays(context)) {
                    FloatingApmView((context))
                } else null
            } else null
        } catch (e: Exception) {
            null
        }
    }
}
