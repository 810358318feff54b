package com.bilibili.lib.fasthybrid.ability

import app.player.ErrorReporter2
import android.support.annotation.Keep
import android.util.SparseBooleanArray
import base.ErrorReporter
import base.EventReporter
import com.alibaba.fastjson.JSON
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.container.TabPageContainer
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.GameReporter
import com.bilibili.lib.fasthybrid.report.SmallAppLogger
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.infoeyes.InfoEyesManager
import org.json.JSONObject
import rx.functions.Func1
import java.util.concurrent.CopyOnWriteArrayList

class ReportAbility(private val appInfo: AppInfo) : HybridAbility {
    private val supportedMethods: Array<String> = arrayOf(
        "launchSuccess",
        "internal.reportCommon",
        "internal.reportNeuron",
        "writeLog"
    )

    @Suppress("ArrayInDataClass")
    @Keep
    data class ReportCommon(val id: String, val params: Array<String> = emptyArray())

    // 小程序上报逻辑
    private val seenPages = SparseBooleanArray()
    /**
     * Ordered (context hashCode, eventId) pairs. The last entry is the refer for the next page
     * view. Entries are added by reports and removed from lifecycle callbacks.
     */
    private val pageEvents = CopyOnWriteArrayList<Pair<Int, String>>()
    private val firstLoadType = 0
    private val reloadLoadType = 1

    private var launched: Boolean = false

    /**
     * Enabled state follows launched, which release() sets to true.
     */
    override fun isEnabled(): Boolean {
        return launched
    }

    fun setLaunched(isLaunced: Boolean) {
        launched = isLaunced
    }

    override fun getMethodNames(): Array<String> = supportedMethods

    override fun invokeSync(
        method: String,
        args: String?,
        callback: String?,
        caller: CallMonitor
    ): String? {
        when (method) {
            METHOD_LAUNCH_SUCCESS -> {
                GameReporter.get(appInfo.clientID)?.reportLaunchSuccess()
            }
            /**
             * 通用事件上报接口
             * {
             *    "id": "",
             *    "params": []
             * }
             */
            METHOD_REPORT_COMMON -> {
                val reportCommon = try {
                    JSON.parseObject(args, ReportCommon::class.java)
                } catch (t: Exception) {
                    // 这个异常走到这里，一定是jsbridge参数有问题
                    ErrorReporter2.report(t)
                    // A payload that fails to parse returns code -1 and reports nothing.
                    return "{code:-1,msg:\"\",data:{}}"
                }
                val isTestChannel = HybridEnv.isTestChannel
                InfoEyesManager.getInstance().report(
                    isTestChannel,
                    reportCommon.id,
                    *reportCommon.params
                )
            }
            "writeLog" -> {
                SmallAppLogger.writeLine(args)
            }
            METHOD_REPORT_NEURON -> {
                // Demo apps never send neuron events and always get code -1.
                if (HybridEnv.isDemoApp) {
                    return "{code:-1,msg:\"\",data:{}}"
                }
                try {
                    val json = JSONObject(args)
                    val eventId = json.getString("event")
                    val params = json.getString("params")
                    val type = json.getInt("type")
                    val paramsMap = HashMap<String, String>()
                    val jsonObj = com.alibaba.fastjson.JSONObject.parseObject(params)
                    // Each value is stringified through a template, so nested objects become their
                    // text form and null becomes "null".
                    for (key in jsonObj.keys) {
                        val value = jsonObj[key]
                        paramsMap[key] = "$value"
                    }
                    val isTestChannel = HybridEnv.isTestChannel
                    // Types other than 1, 2, 3, 5 and 7 report nothing but still return code 0.
                    when (type) {
                        1 -> {
                            reportH5PV(eventId, paramsMap)?.apply {
                                // A non-null result from reportH5PV is the failure reason and
                                // becomes msg.
                                return "{code:-1,msg:\"$this\",data:{}}"
                            }
                        }
                        2 -> {
                            EventReporter.reportClick(isTestChannel, eventId, paramsMap)
                        }
                        3 -> {
                            EventReporter.reportShow(isTestChannel, eventId, emptyList(), paramsMap)
                        }
                        5 -> {
                            EventReporter.reportPlayer(isTestChannel, eventId, paramsMap)
                        }
                        7 -> {
                            EventReporter.reportToast(isTestChannel, eventId, paramsMap)
                        }
                    }
                } catch (t: Exception) {
                    ErrorReporter2.report(t)
                    return "{code:-1,msg:\"\",data:{}}"
                }
            }
        }
        // Any path that did not return early, including an unrecognized method, yields code 0.
        return "{code:0,msg:\"\",data:{}}"
    }

    private fun reportH5PV(
        eventId: String,
        paramMap: HashMap<String, String>
    ): String? {
        // The duration runs from this call to the first EVENT_HIDDEN of the context.
        val startTime = System.currentTimeMillis()
        val pageContainer = ActivityTracker.getCurrentPageContainer()
            ?: return "no page active"
        val hybridContext = pageContainer.getHybridContext()
            ?: return "no page active"
        // Only a live context in state 2 is reported; otherwise the reason string goes back to the
        // caller.
        if (!hybridContext.isHostActivity() || hybridContext.lifecycleState != 2) return "page state invalid: alive: ${hybridContext.isHostActivity()}, state: ${hybridContext.lifecycleState}"
        val isInTabContainer = hybridContext.getHostActivity() is TabPageContainer
        val hashCode = hybridContext.hashCode()
        // The first report from a context is loadType 0 and every later one is 1. seenPages is
        // never cleared, so a later context with the same hashCode also counts as a reload.
        val loadType = if (seenPages.get(hashCode)) reloadLoadType else firstLoadType
        // 找本次加载的pv event的最后一个（最新）事件id,有可能有些页面没有加载量pv_event
        // 则refer 和 ref2都是一样的。
        val eventIdFrom = pageEvents.lastOrNull()?.second ?: ""
        // An ordinary page records its event only once. A tab container page records each report,
        // so the next refer is its latest tab event.
        if (!seenPages.get(hashCode)) {
            seenPages.put(hashCode, true)
            pageEvents.add(hashCode to eventId)
        } else if (isInTabContainer) {
            // tab页容器中的页面再次上报时也记录事件
            pageEvents.add(hashCode to eventId)
        }
        // 先把结果缓存住，等唯一的PV事件结束之后再进行上报
        hybridContext.getLifecycleObservable()
            .takeFirst(HiddenEventFilter)
            .subscribeLogged(TAG_REPORT_H5PAGEVIEW) {
                val currentTime = System.currentTimeMillis()
                EventReporter.reportPageView(
                    HybridEnv.isTestChannel,
                    eventId,
                    eventIdFrom,
                    loadType,
                    currentTime - startTime,
                    paramMap, startTime, currentTime
                )
            }
        // On unmount, every entry for this context is dropped so later pages no longer take it as
        // refer.
        hybridContext.getLifecycleObservable()
            .takeFirst(UnmountingEventFilter)
            .subscribeLogged(TAG_REPORT_H5PAGEVIEW) {
                pageEvents.removeAll { it.first == hashCode }
            }
        return null
    }

    override fun release() {
        setLaunched(true)
        super.release()
    }

    private object HiddenEventFilter : Func1<Int, Boolean> {
        override fun call(t: Int?): Boolean {
            return t == HybridContext.EVENT_HIDDEN
        }
    }

    private object UnmountingEventFilter : Func1<Int, Boolean> {
        override fun call(t: Int?): Boolean {
            return t == HybridContext.EVENT_UNMOUNTING
        }
    }

    companion object {
        private const val METHOD_REPORT_NEURON = "internal.reportNeuron"
        private const val METHOD_REPORT_COMMON = "internal.reportCommon"
        private const val METHOD_LAUNCH_SUCCESS = "launchSuccess"

        private const val TAG_REPORT_H5PAGEVIEW = "reportH5PV"
    }
}
