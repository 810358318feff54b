package com.bilibili.lib.fasthybrid.ability.audio

import com.bilibili.lib.fasthybrid.ability.audio.AudioPlayer2 as InnerAudioContext
import android.os.Handler
import android.os.HandlerThread
import android.webkit.JavascriptInterface
import app.player.ErrorLogger2
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.utils.AudioFocusManager
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import java.lang.reflect.Method
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2

class InnerAudioAbility(
    private val fm: PackageFileManager,
    private val rootPath: String,
    private val appInfo: AppInfo,
    private val jsCoreCallHandler: MessageReceiver,
    lifecycleObservable: Observable<Runtime.RuntimeEvent>
) : HybridAbility {
    companion object {
        private val audioContextMethods: Map<String, Method> by lazy {
            InnerAudioContext::class.java.methods.filter { it.getAnnotation(JavascriptInterface::class.java) != null }
                .map { it.name to it }.toMap()
        }
        private val paramTypesCache = mutableMapOf<String, Array<Class<*>>>()

    }

    private var opThread: HandlerThread? = null
    /**
     * The thread is created only on first use, when a context is created.
     */
    private val audioOpHandler by lazy {
        if (opThread == null) {
            opThread = HandlerThread("op_player")
            opThread?.start()
        }
        Handler(opThread!!.looper)
    }

    private var focusHelper: SoundPoolWrapper? = null
    private var interrupted: Boolean = false
    private var appActive = true
    /**
     * Play is allowed only for an OnShow with no interruption. Every other pair disables it,
     * including OnHide and an OnShow that arrives while interrupted. The startWith(false) lets
     * lifecycle events go through before any interruption value has been emitted.
     */
    private val appStateSubscription: Subscription =
        Observable.combineLatest(
            lifecycleObservable,
            AudioFocusManager.getAudioInterruptionObservable().startWith(false),
            Func2 { appLifecycleEvent: Runtime.RuntimeEvent, interruptedState: Boolean ->
                appLifecycleEvent to interruptedState
            }
        ).subscribeLogged("inner_audio_subs_appstate") {
            // do pause work
            if (it.first is Runtime.RuntimeEvent.OnHide) {
                // Takes the same lock as the @Synchronized invokeSync, which adds entries to
                // players from another thread.
                synchronized(this@InnerAudioAbility) {
                    players.keys.forEach { players[it]?.pause() }
                }
            }
            // do resume work
            if (it.first is Runtime.RuntimeEvent.OnShow
                && !it.second
            ) {
                synchronized(this@InnerAudioAbility) {
                    appActive = true
                    players.keys.forEach { players[it]?.playAllowed = true }
                }
            } else {
                synchronized(this@InnerAudioAbility) {
                    appActive = false
                    players.keys.forEach { players[it]?.playAllowed = false }
                }
            }
        }

    private val interruptionSubscription: Subscription = AudioFocusManager.getAudioInterruptionObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeLogged("sub_AudioInterruption") { interrupted ->
            jsCoreCallHandler.postMessage(buildJsonObject {
                put("type", "system")
                put("event", if (interrupted) "onAudioInterruptionBegin" else "onAudioInterruptionEnd")
            }.toString(), null)
        }

    private val players = mutableMapOf<Int, InnerAudioContext>()

    override val names: Array<String> by lazy {
        // Each annotated InnerAudioContext method is exposed as "audio.<name>", next to the two
        // top-level calls.
        audioContextMethods.map { "audio.${it.key}" }.toTypedArray() + arrayOf("createInnerAudioContext", "setInnerAudioOption")
    }

    @Synchronized
    override fun invokeSync(methodName: String, data: String?, callbackId: String?, invoker: CallMonitor): String? {
        try {
            return when {
                methodName == "createInnerAudioContext" -> { // 创建AudioContext并缓存
                    if (focusHelper == null) {
                        focusHelper = SoundPoolWrapper()
                    }
                    val player = InnerAudioContext(
                        this,
                        fm,
                        rootPath,
                        appInfo.clientID,
                        jsCoreCallHandler,
                        focusHelper!!,
                        audioOpHandler
                    )
                    // New contexts take the current state, so one created while the app is hidden
                    // or interrupted cannot start playing.
                    player.playAllowed = appActive
                    // The hashCode is the handle returned to JS. Later audio.* calls must send it
                    // back as "id".
                    val id = player.hashCode()
                    players[id] = player
                    "{\"code\":0, \"msg\":\"\", \"data\":{\"id\":$id}}"
                }
                methodName == "setInnerAudioOption" -> {
                    BridgeArgs.parseJsonArg(methodName, data, callbackId, invoker)?.let { params ->
                        BridgeArgs.readFastJsonParam(params, "mixWithOther", false, methodName, callbackId, invoker, false)?.let{ mixWithOtherValue ->
                            InnerAudioContext.focusHeld = mixWithOtherValue
                            // The result goes through the callback. The synchronous return is
                            // always null, even when parsing fails.
                            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
                        }
                    }
                    null
                }
                else -> {
                    val jsonObj = com.alibaba.fastjson.JSONObject.parseObject(data)
                    val id = jsonObj.getInteger("id")
                    val player = players[id]
                    // Destroyed contexts stay in players, so their state is checked as well as
                    // their presence. Both cases return 103.
                    if (player?.getState() == "destroyed" || player == null) {
                        return BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            103,
                            "invalid $methodName params : id, innerAudioContext not exist or destroyed"
                        ).toString()
                    }

                    val apiName = methodName.substring(6) //去掉 audio.
                    // Unknown method names return 101 before any argument is read.
                    audioContextMethods[apiName] ?: return BridgeArgs.wrapResult(
                        BridgeArgs.emptyObject,
                        101,
                        ""
                    ).toString()
                    // Only the first key other than "id" is used as the single argument. If data
                    // holds only "id", param stays null, and setters and seek then throw. The
                    // catch below turns that into code 100.
                    var param: String? = null
                    for (key in jsonObj.keys) {
                        if (key != "id") {
                            param = jsonObj.getString(key)
                            break
                        }
                    }
                    when (apiName) {
                        "setSrc" -> player.src = param!!
                        "getSrc" -> return """{"code":0, "msg":"", "data":{"value":"${player.src}"}}"""
                        "setAutoplay" -> player.autoplay = param!!.toBoolean()
                        "getAutoplay" -> return """{"code":0, "msg":"", "data":{"value":${player.autoplay}}}"""
                        "setStartTime" -> player.startTime = param!!.toDouble()
                        "getStartTime" -> return """{"code":0, "msg":"", "data":{"value":${player.startTime}}}"""
                        "setLoop" -> player.loop = param!!.toBoolean()
                        "getLoop" -> return """{"code":0, "msg":"", "data":{"value":${player.loop}}}"""
                        "setVolume" -> player.volume = param!!.toDouble()
                        "getVolume" -> return """{"code":0, "msg":"", "data":{"value":${player.volume}}}"""
                        "setObeyMuteSwitch" -> player.obeyMuteSwitch = param!!.toBoolean()
                        "getObeyMuteSwitch" -> return """{"code":0, "msg":"", "data":{"value":${player.obeyMuteSwitch}}}"""
                        "play" -> player.play()
                        "pause" -> player.pause()
                        "stop" -> player.stop()
                        "seek" -> player.seek(param!!.toDouble())
                        "destroy" -> player.destroy()
                        "getPaused" -> return """{"code":0, "msg":"", "data":{"value":${player.paused}}}"""
                        "getBuffered" -> return """{"code":0, "msg":"", "data":{"value":${player.buffered}}}"""
                        "getDuration" -> return """{"code":0, "msg":"", "data":{"value":${player.duration}}}"""
                        "getCurrentTime" -> return """{"code":0, "msg":"", "data":{"value":${player.currentTime}}}"""
                        else -> {
                        }
                    }
                    // Setters and actions return null. Only getters produce a synchronous result.
                    null
                }
            }
        } catch (e: Exception) {
            // Any failure here, such as bad JSON, a missing id, a null or non-numeric argument, or
            // a player error, returns code 100 with the exception message.
            ErrorLogger2.report(e)
            SmallAppReporter.reportEvent(
                "callNative",
                "op_player",
                appInfo.clientID, e.message, kv = *arrayOf("method", methodName, "data", data ?: "")
            )
            return BridgeArgs.wrapResult(
                BridgeArgs.emptyObject,
                100,
                e.message ?: "media player error"
            ).toString()
        }
    }

    //维护最多10个 media 对象，超过对应destroy
    private val sourceCache: HashMap<String, Pair<String, Long>> = HashMap() // src - fileName - filesize
    internal val recentContexts: LinkedHashMap<InnerAudioContext, Boolean> = linkedMapOf() // 用于维护自动destroy
    internal fun getCache(): HashMap<String, Pair<String, Long>> {
        return sourceCache
    }

    internal fun getRecentContexts(): LinkedHashMap<InnerAudioContext, Boolean> {
        return recentContexts
    }

    /**
     * Runs only at 10 or more entries. It walks the entries oldest first and picks those marked
     * true that are paused and still hold a player. It stops once the remaining count would drop
     * below 10. With 12 eligible entries, 3 are removed and 9 remain. Entries leave the map at
     * once, but destroy runs later on the op thread.
     */
    internal fun trimRecentContexts() {
        if (recentContexts.size >= 10) {
            val removeList = mutableListOf<InnerAudioContext>()
            for (key in recentContexts.keys) {
                if (recentContexts[key] == true && key.paused && key.hasPlayer()) {
                    removeList.add(key)
                }
                if (recentContexts.size - removeList.size < 10) {
                    break
                }
            }
            for (key in removeList) {
                recentContexts.remove(key) // 将其从最近播放的缓存中移除
                audioOpHandler.post {
                    key.destroy()
                }
            }
        }
    }

    override fun release() {
        // The subscriptions are cancelled before the players are released, so later lifecycle or
        // interruption events no longer touch them.
        setInterrupted(true)
        appStateSubscription.unsubscribe()
        interruptionSubscription.unsubscribe()
        sourceCache.clear()
        recentContexts.clear()
        try {
            players.entries.forEach {
                it.value.release()
            }
            // Checking opThread first keeps the lazy handler from starting a new thread during
            // release.
            if (opThread != null) {
                opThread?.quit()
                // Pending destroy or play work is dropped once the looper has quit.
                audioOpHandler.removeCallbacksAndMessages(null)
            }
            focusHelper?.releaseAll()
        }catch (e: Exception){
            SmallAppReporter.reportEvent("callNative", "destroy_audio_ability", appInfo.clientID,e.message)
        }
    }

    fun setInterrupted(interrupted: Boolean) {
        this.interrupted = interrupted
    }

    override fun isEnabled(): Boolean {
        return interrupted
    }
}
