/*
 * Collects diagnostics for small apps and sends them to a lazily built Sentinel client, to Bugly
 * and to BLog, and wraps network service interfaces so that every call carries app-identifying
 * headers and is monitored. The Sentinel client is created on first use of sentinel from a JSON
 * sampling config, taken from remote config, from preferences or from a built-in default, and
 * every report method goes through that one cached client. Launch timings are kept per cid in
 * memory: recordNode appends name/time pairs, and reportDurationMsg and reportTimeLog fill a
 * three-slot array that getLaunchTimes returns. buildExtras is the shared step that turns flags
 * and key/value varargs into the JSON extra attached to each log.
 */
package com.bilibili.lib.fasthybrid.report

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.SparseIntArray
import app.player.ApiCall
import app.player.ErrorReporter2
import app.player.KeyValueResolver
import common.ProxyApiCall
import app.player.ResponseTransformer
import common.SentinelLogHandler
import app.player.TimeLog
import com.alibaba.fastjson.JSON
import com.bilibili.api.ClientIdStore
import com.bilibili.base.BiliContext
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.HybridEnv.AppIdUtils
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.provider.AppStateProxy
import com.bilibili.lib.fasthybrid.provider.WebHeaderInterceptor
import com.bilibili.lib.fasthybrid.runtime.RuntimeManager
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.postDelayed
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.fasthybrid.utils.toIoObservable
import com.bilibili.okretro.ServiceFactory
import com.bilibili.opd.app.sentinel.SentinelClient
import com.bilibili.opd.app.sentinel.SentinelConfigBuilder
import com.bilibili.opd.app.sentinel.SentinelFactory
import com.bilibili.opd.app.sentinel.SentinelLogBuilder
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.text.DecimalFormat

object SmallAppReporter {
    private const val appName = "smallapp"

    /**
     * The !! throws on first access if BiliContext has no Application yet, so context must not be
     * read before the application is registered.
     */
    private val contextLazy: Lazy<Application> = lazy {
        BiliContext.getApplication()!!
    }
    private val context: Context
        get() = contextLazy.value

    private val filters = listOf<KeyValueResolver>(
        UnsupportedFilter
    )

    private object UnsupportedFilter : KeyValueResolver {
        override fun resolve(key: String, value: Any?): KeyValueResolver.ResolveResult {
            TODO("目前没有过滤策略")
        }
    }

    private val provider = WebHeaderInterceptor()

    private var sentinelInstance: SentinelClient? = null

    @JvmStatic
    var subProductKey = "sub_product"
        private set

    @JvmStatic
    var launchKey = "first_launch"
        private set

    /**
     * Double-checked creation under the object's monitor, so createSentinel runs once and later
     * reads return the cached client without locking.
     */
    val sentinel
        get() = sentinelInstance ?: synchronized(this) {
            sentinelInstance ?: createSentinel().also {
                sentinelInstance = it
            }
        }

    /**
     * Chooses the config source in order: for non-demo builds the remote value
     * "miniapp.sentinel_config", then the preference written by updateConfig, then the built-in
     * JSON; demo builds skip the remote value and never set useDefault.
     */
    private fun createSentinel(): SentinelClient {
        var jsonConfig: String? = ""
        var useDefault = false
        if (!HybridEnv.isDemoApp) {
            jsonConfig = BLConfig.getValueConfig().get("miniapp.sentinel_config")
            if (jsonConfig == null) {
                useDefault = true
                jsonConfig = context.getSmallAppPrefs().getString(
                    "small_app_sentinel_config", """
        {"enableSentinel": 1,
      "durationSample": 100,
      "monitorCountSample": 100,
      "monitorRateSample": 100,
      "debugSample": 100,
      "errorSample": 100,
      "errorBacktraceCount": 8}"""
                )
            }
        } else {
            useDefault = false
            jsonConfig = context.getSmallAppPrefs().getString(
                "small_app_sentinel_config", """
        {"enableSentinel": 1,
      "durationSample": 100,
      "monitorCountSample": 100,
      "monitorRateSample": 100,
      "debugSample": 100,
      "errorSample": 100,
      "errorBacktraceCount": 8}"""
            )
        }
        // A config that fastjson cannot parse falls back to the same built-in JSON, where every
        // sample is 100 and the backtrace count is 8.
        var configBean = try {
            JSON.parseObject<ConfigBean>(jsonConfig, ConfigBean::class.java)
        } catch (e: Exception) {
            JSON.parseObject(
                """
        {"enableSentinel": 1,
      "durationSample": 100,
      "monitorCountSample": 100,
      "monitorRateSample": 100,
      "debugSample": 100,
      "errorSample": 100,
      "errorBacktraceCount": 8}""", ConfigBean::class.java
            )
        }
        val enable = configBean.enableSentinel == 1
        val isTest = HybridEnv.isTestChannel
        val isDemoApp = HybridEnv.isDemoApp
        val debug = isDemoApp
        // A missing or non-positive errorBacktraceCount (for example 0 when the field is absent)
        // becomes 8.
        val backtraceCount = if (configBean.errorBacktraceCount > 0) configBean.errorBacktraceCount else 8
        val sentinelConfig =
            SentinelConfigBuilder.newBuilder().setDebugStackLength(backtraceCount).setSampleArray(
                SparseIntArray().apply {
                    put(1, configBean.durationSample)
                    put(2, configBean.monitorCountSample)
                    put(4, configBean.monitorRateSample)
                    put(16, configBean.debugSample)
                    put(8, configBean.errorSample)
                }
            ).build()
        val sentinelClient =
            SentinelFactory.with(BiliContext.getApplication()!!).setConfig(sentinelConfig)
                .setUserId(PassportManager.getUserIdOrZero().toString())
                .setClientId(ClientIdStore.getClientId())
                .setModule(appName).setEnableSentinel(enable)
                .setDebug(debug).setQaTest(isTest).setLogHandler(
                    DebugSentinelLogger(isDemoApp, debug)
                ).build()
        // skip(1) ignores the first emission of the passport topic; each later one updates the
        // client's tracked user id, using 0 when no user is available.
        PassportManager.observeTopic().skip(1).subscribeLogged("reporter_subscribe_passport") {
            sentinelClient.track(PassportManager.getUserIdOrZero().toString())
        }
        // Only when the remote value was missing does a failed LoadFawkesData/sentinel_config
        // event go out after 5000 ms; it calls reportEvent, which reads sentinel, so it must not
        // run inside this creation.
        if (useDefault) {
            postDelayed(5000) {
                reportEvent("LoadFawkesData", "sentinel_config", success = false)
            }
        }
        return sentinelClient
    }

    /**
     * Returns a JDK dynamic proxy over the ServiceFactory service; each interface method returns
     * an ApiCall, so every method of serviceClazz has to return ApiCall for the cast inside the
     * handler to hold.
     */
    fun <T> createService(serviceClazz: Class<T>, clientId: String): T {
        val service = ServiceFactory.create(serviceClazz)
        return Proxy.newProxyInstance(
            serviceClazz.classLoader, arrayOf(serviceClazz),
            ServiceProxyHandler(service, clientId)
        ) as T
    }

    private class ServiceProxyHandler(private val target: Any?, private val clientId: String) :
        InvocationHandler {

        override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any {
            return invokeService(proxy, method, args)
        }

        /**
         * Calls the real service, then attaches a transformer that rewrites each outgoing request
         * and wraps the call in ProxyApiCall with the Sentinel client, the method's annotations
         * and its generic return type. If any wrapping step throws, the error goes to
         * ErrorReporter2 and the call as far as it was built is returned, so the request still
         * runs.
         */
        fun invokeService(proxy: Any, method: Method, args: Array<out Any>?): ApiCall<Any> {
            var apiCallT: ApiCall<Any> =
                method.invoke(target, *(args ?: emptyArray())) as ApiCall<Any>
            try {
                val annotations = method.annotations
                val returnType = method.genericReturnType
                apiCallT.setTransformer(object : ResponseTransformer {
                    override fun transform(request: Request): Request {
                        val requestBuilder = request.newBuilder()
                        // With an empty clientId no APPLET headers are added, but the request
                        // still passes through provider.intercept below.
                        if (clientId.isNotEmpty()) {
                            val idInfo = AppIdUtils.parseClientId(clientId)
                            val vAppId = idInfo.vAppID
                            val appId = idInfo.appIDWithoutBuild
                            val isDebug = idInfo.buildType
                            requestBuilder.header(
                                "APPLET-BUILD-TYPE",
                                "${AppIdUtils.buildTypeLevel(isDebug)}"
                            )
                            // APPLET-ID is recomposed from the app id without build suffix plus
                            // the virtual app id parsed from clientId, and APPLET-BUILD-TYPE
                            // carries the level that buildTypeLevel gives for the parsed build
                            // type.
                            val newAppId = AppIdUtils.composeAppId(appId, vAppId)
                            requestBuilder.header("APPLET-ID", newAppId)
                        }
                        return provider.intercept(requestBuilder.build())
                    }
                })
                apiCallT = ProxyApiCall<Any>(
                    apiCallT, clientId, sentinel,
                    null, annotations, returnType
                )
            } catch (e: Throwable) {
                ErrorReporter2.report(e)
            }
            return apiCallT
        }
    }

    /**
     * Per-cid list alternating node name and a Long time, filled by recordNode and read by
     * reportDurationMsg for coldLaunch.
     */
    private val nodeLogs = mutableMapOf<String, MutableList<Any>>()
    /**
     * Pads node times to five digits: 1234 becomes "01234", matching the modulo 100000 applied in
     * recordNode.
     */
    private val timeFormat = DecimalFormat("00000")
    /**
     * Per-cid slots: index 0 cold launch, 1 hot launch, 2 package load duration from
     * reportTimeLog.
     */
    private val launchTimes = mutableMapOf<String, LongArray>()
    private val emptyTimes = longArrayOf(0, 0, 0)
    private val reportedCids = mutableSetOf<String>()

    /**
     * Only when isDebugEnabled, fetches a Sentinel config and stores its vo as JSON under the
     * preference key that createSentinel reads; createSentinel reads it only when it builds the
     * client, so an already cached client keeps its config.
     */
    fun updateConfig(context: Context, isDebugEnabled: Boolean) {
        if (isDebugEnabled) {
            ServiceFactory.create(SentinelConfigApi::class.java).getSentinelConfig().toIoObservable()
                .subscribeLogged("reporter_update_config") {
                    it.data.vo?.let { vo ->
                        context.getSmallAppPrefs().edit()
                            .putString("small_app_sentinel_config", JSON.toJSONString(vo)).apply()
                    }
                }
        }
    }

    /**
     * Writes to BLog, sends the throwable (when present) to ErrorReporter2, then reports an
     * error-level Sentinel log with cid as the sub-product extra; a null cid still goes through
     * putExtraString.
     */
    fun reportError(event: String, msg: String? = null, cid: String? = null, t: Throwable? = null) {
        if (cid != null) {
            BLog.e("fastHybrid", "$cid : $event - ${t?.message} - $msg")
        } else {
            BLog.e("fastHybrid", "$event - ${t?.message} - $msg")
        }
        t?.also { ErrorReporter2.report(it) }
        sentinel.let {
            it.newLog(event, null).also { log ->
                log.error(msg, t).putExtraString(subProductKey, cid)
            }.report()
        }
    }

    /**
     * Same Sentinel error-level log as reportError but logged to BLog as a warning, without
     * ErrorReporter2, and sent only while report is true.
     */
    fun logWarning(
        event: String,
        msg: String? = null,
        cid: String? = null,
        t: Throwable? = null,
        report: Boolean = true
    ) {
        if (cid != null) {
            BLog.w("fastHybrid", "$cid : $event - $msg")
        } else {
            BLog.w("fastHybrid", "$event - $msg")
        }
        if (report) {
            sentinel?.let {
                it.newLog(event, null).also { log ->
                    log.error(msg, t).putExtraString(subProductKey, cid)
                }.report()
            }
        }
    }

    /**
     * Unlike the warning and error paths, the Sentinel log is debug level, carries subEvent, and
     * is sent only when report is explicitly true.
     */
    fun logDebug(
        event: String,
        msg: String? = null,
        cid: String? = null,
        subEvent: String? = null,
        report: Boolean = false
    ) {
        if (cid != null) {
            BLog.d("fastHybrid", "$cid : $event - $msg")
        } else {
            BLog.d("fastHybrid", "$event - $msg")
        }
        if (report) {
            sentinel?.let {
                it.newLog(event, subEvent).also { log ->
                    log.debug(msg, null)
                    log.putExtraString(subProductKey, cid)
                }.report()
            }
        }
    }

    /**
     * Goes to Bugly as a caught exception, with msg folded into the wrapper's message and t kept
     * as the cause.
     */
    fun reportException(t: Throwable, msg: String? = null) {
        CrashReport.postCatchedException(RuntimeException("SmallAppOnError $msg", t))
    }

    /**
     * Uses the proxied service, so the request gets the APPLET headers built from
     * appInfo.clientID; enqueue sends it without waiting for the result.
     */
    fun reportPackage(appInfo: AppInfo, action: Int) {
        val params = createService(ReportApi::class.java, appInfo.clientID).reportUse2(
            appInfo.appId, appInfo.vAppId, action
        )
        params.enqueue()
    }

    /**
     * Returns null when no flag applies and kv is empty, so callers that need an object use ?:
     * JSONObject(). Example: kv = ("a","1","b","2") gives {"a":"1","b":"2"}; a single-element or
     * odd-length kv adds no pairs and only logs a warning.
     */
    private fun buildExtras(
        cid: String,
        withDebugVer: Boolean,
        withRuntimeState: Boolean,
        withRunStatus: Boolean,
        vararg kv: Any
    ): JSONObject? {
        // && binds tighter than ||, so withDebugVer counts only when cid is non-empty.
        if (withDebugVer && cid.isNotEmpty() || withRuntimeState || withRunStatus || kv.isNotEmpty()) {
            val extraJson = JSONObject()
            if (withDebugVer && cid.isNotEmpty()) {
                val entries = AppStateProxy.getPackageEntries(cid, context)
                // Entry 0 is reported as the base version and entry 1 as the debug version; a
                // missing entry gives "".
                val baseVersion: String = entries.getOrNull(0)?.version ?: ""
                val debugVersion = entries.getOrNull(1)?.version ?: ""
                extraJson.put("modVer", debugVersion)
                extraJson.put("baseModVersion", baseVersion)
            }
            if (withRunStatus) {
                extraJson.put("runningState", RuntimeManager.getRuntimeStatus())
            }

            if (withRuntimeState && cid.isNotEmpty()) {
                AppStateProxy.getRunningState(cid, context).also {
                    val runtimeState = it.runtimeState
                    val state = it.taskState
                    val newCid = state.cid
                    val appIndex = state.appIndex
                    val rootState = state.rootState
                    val tabLoadState = state.tabLoadState
                    val topActivity = state.topActivity
                    val stack = state.pageStack
                    // pageStack is added only when non-empty; the other task fields are nested
                    // under runtimeState.
                    if (stack.isNotEmpty()) {
                        extraJson.put("pageStack", JSONArray(stack))
                    }
                    val runtimeState2 = JSONObject()
                    runtimeState2.put("runtimeState", runtimeState)
                    runtimeState2.put("newCid", newCid)
                    runtimeState2.put("appIndex", appIndex)
                    runtimeState2.put("rootState", rootState)
                    runtimeState2.put("tabLoadState", tabLoadState)
                    runtimeState2.put("topActivity", topActivity)
                    extraJson.put("runtimeState", runtimeState2)
                }
            }
            if (kv.size > 1 && kv.size % 2 == 0) {
                kv.forEachIndexed { index, any ->
                    if (index % 2 == 0) {
                        // Even indexes are keys and the following element is the value; a repeated
                        // key keeps the last value.
                        extraJson.put(any.toString(), kv[index + 1])
                    }
                }
            } else if (kv.isNotEmpty()) {
                BLog.w("fastHybrid", "invalid report kv count ${kv.size}:${kv.contentToString()}")
            }
            return extraJson
        }
        return null
    }

    /**
     * success is passed as buildExtras' withRunStatus, so a successful event also carries
     * RuntimeManager's runningState. A null cid becomes "" before use.
     */
    fun reportEvent(
        event: String,
        subEvent: String,
        cid: String? = "",
        msg: String? = "",
        success: Boolean = true,
        withDebugVer: Boolean = false,
        withRuntimeState: Boolean = false,
        vararg kv: String
    ) {
        val cid = cid ?: ""
        sentinel.let {
            it.newLog(event, subEvent).subProduct(cid).error(msg, null)
                .putExtraJson(
                    buildExtras(
                        cid, withDebugVer, withRuntimeState, success, *kv
                    )
                ).report()
        }
    }

    fun reportTimeLog(
        event: String,
        subEvent: String,
        timeLog: TimeLog,
        cid: String = "",
        withDebugVer: Boolean = true,
        withRuntimeState: Boolean = false,
        success: Boolean = false,
        vararg kv: String
    ) {
        // The extra always exists here because stages are added to it whatever buildExtras
        // returns.
        val extraJson = buildExtras(cid, withDebugVer, withRuntimeState, success, *kv)
            ?: JSONObject()
        extraJson.put("stages", timeLog.splitsToJson())
        val totalTime = timeLog.getTotalTime()
        // The total is read before the log is unregistered from the registry.
        TimeLog.TimeLogRegistry.unregisterLog(timeLog)
        sentinel.let {
            it.newLog(event, subEvent).subProduct(cid).duration(totalTime).putExtraJson(extraJson)
                .report()
        }
        // Only the launchApp/loadAppPackage pair fills slot 2 of launchTimes.
        if (event == "launchApp" && subEvent == "loadAppPackage") {
            recordLaunchTime(cid, 2, totalTime)
        }
    }

    fun reportDurationMsg(
        event: String, subEvent: String, duration: Long,
        cid: String = "", msg: String = "", success: Boolean = true,
        withDebugVer: Boolean = false, withRuntimeState: Boolean = false,
        vararg kv: String
    ) {
        var kvToUse: Array<out Any> = kv
        // For coldLaunch, the caller's kv is replaced by the node list recorded for cid, when
        // there is one, with Long times formatted: ["page", 1234L] becomes extras
        // {"page":"01234"}.
        if (event == "coldLaunch") {
            nodeLogs[cid]?.also {
                kvToUse = it.map { v ->
                    if (v is Long) {
                        timeFormat.format(v)
                    } else {
                        v
                    }
                }.toTypedArray()
            }
            recordLaunchTime(cid, 0, duration)
        } else if (event == "hotLaunch") {
            recordLaunchTime(cid, 1, duration)
        }
        val extraJson = buildExtras(
            cid, withDebugVer, withRuntimeState,
            success, *kvToUse
        ) ?: JSONObject()

        sentinel?.let {
            // msg is written straight onto mMsg only when non-empty; otherwise the log has no
            // message set here.
            if (msg.isNotEmpty()) {
                it.newLog(event, subEvent).subProduct(cid).duration(duration).putExtraJson(extraJson)
                    .also { log -> log.mMsg = msg }
                    .report()
            } else {
                it.newLog(event, subEvent).subProduct(cid).duration(duration).putExtraJson(extraJson)
                    .report()
            }
        }

    }

    fun reportDuration(
        event: String, subEvent: String, duration: Long,
        cid: String = "", success: Boolean = true, withDebugVer: Boolean = false,
        withRuntimeState: Boolean = false, vararg kv: String
    ) {
        reportDurationMsg(
            event, subEvent, duration, cid, "",
            success, withDebugVer, withRuntimeState, *kv
        )
    }

    /**
     * Creates a zeroed three-slot array the first time a cid is seen and overwrites only the given
     * slot afterwards; index must be 0 to 2.
     */
    private fun recordLaunchTime(cid: String, index: Int, value: Long) {
        launchTimes[cid].also {
            if (it == null) {
                launchTimes[cid] = longArrayOf(0, 0, 0).also {
                    it[index] = value
                }
            } else {
                it[index] = value
            }
        }
    }

    /**
     * Key/value handling repeats buildExtras' pairing rule, but no runtime or version data is
     * added and no extra is attached when kv has no valid pairs.
     */
    fun reportSuccessRate(event: String, success: Boolean, cid: String = "", vararg kv: String) {
        val kvJson = if (kv.size > 1 && kv.size % 2 == 0) {
            val json = JSONObject()
            kv.forEachIndexed { index, s ->
                if (index % 2 == 0) {
                    json.put(s, kv[index + 1])
                }
            }
            json
        } else {
            if (kv.isNotEmpty()) {
                BLog.w("fastHybrid", "invalid report kv count ${kv.size}:${kv.contentToString()}")
            }
            null
        }
        sentinel.let {
            it.newLog(event, null).subProduct(cid).monitorBySucRate(success).also { log ->
                kvJson?.let { ext ->
                    log.putExtraJson(ext)
                }
            }.report()
        }
    }

    /**
     * Stores times as elapsedRealtime modulo 100000, so 123456789 ms is stored as 56789; values
     * wrap every 100 seconds. An empty cid records nothing, and refresh drops earlier nodes for
     * that cid first.
     */
    fun recordNode(cid: String, nodeName: String, refresh: Boolean = false) {
        if (HybridEnv.isDebugApp) {
            BLog.d("time_test", "$cid: $nodeName")
        }
        if (!TextUtils.isEmpty(cid)) {
            if (refresh) {
                // refresh时清除旧数据
                nodeLogs.remove(cid)
            }
            val logs = nodeLogs[cid] ?: mutableListOf<Any>().also {
                nodeLogs[cid] = it
            }
            logs.add(nodeName)
            logs.add(SystemClock.elapsedRealtime() % 100000)
        }
    }

    fun isReported(cid: String): Boolean {
        return reportedCids.contains(cid)
    }

    /**
     * 获取冷热启动以及网络包阶段的耗时记录
     */
    fun getLaunchTimes(cid: String): LongArray {
        // An unknown cid gets the shared all-zero emptyTimes array, not a new one.
        return launchTimes[cid] ?: emptyTimes
    }

    /**
     * In the demo app each log is printed field by field to Logcat instead of going to the base
     * handler; elsewhere the base SentinelLogHandler handles it.
     */
    internal class DebugSentinelLogger(private val isDebug: Boolean, enable: Boolean) :
        SentinelLogHandler(enable) {
        override fun logSentinel(log: SentinelLogBuilder) {
            if (!HybridEnv.isDemoApp) {
                super.logSentinel(log)
            } else {
                Log.d(
                    "SmallAppSentinel", """
                event: ${log.mEvent},
                subEvent: ${log.mSubEvent},
                subProduct: ${log.subProduct},
                msg: ${log.mMsg},
                result: ${log.mResult},
                desc: ${log.mDesc},
                httpcode: ${log.httpCode},
                duration: ${log.mDuration},
                extra: ${log.mExtras},
                jsonextra: ${log.mJsonExtra},
                mid: ${log.mMid},
                logType: ${log.mLogType}
            """.trimIndent()
                )
            }
        }
    }
}
