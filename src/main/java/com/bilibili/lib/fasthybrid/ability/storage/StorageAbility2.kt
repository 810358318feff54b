package com.bilibili.lib.fasthybrid.ability.storage

import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.AppStorage
import com.bilibili.lib.fasthybrid.utils.StorageException
import org.json.JSONObject
import rx.Completable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.danmaku.android.log.BLog
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * 本地存储能力实现
 */
class StorageAbility2(private val appInfo: AppInfo):HybridAbility {
    /**
     * The store opens on first use. This throws if BiliContext has no application.
     */
    private val storage: AppStorage by lazy {
        //初始化存储实例
        AppStorage.getInstance(appInfo.typedAppId, BiliContext.application()!!)
    }

    private var destroyed = false

    override fun getMethodNames(): Array<String> = arrayOf(
        "setStorage", "getStorage", "getStorageInfo", "removeStorage", "clearStorage",
        "setStorageSync", "getStorageSync", "getStorageInfoSync", "removeStorageSync", "clearStorageSync"
    )


    override fun invokeSync(
        methodName: String,
        argsJson: String?,
        callbackId: String?,
        invoker: CallMonitor
    ): String? {
        // Async subscribers hold the invoker only weakly, so a pending storage call does not keep
        // it alive. If it has been collected, the result or error is dropped.
        val reference = WeakReference(invoker)
        // A method is treated as sync when its name contains "Sync", and that text is stripped to
        // get the base name. For example, "getStorageSync" becomes "getStorage" with isSync true.
        val isSync = methodName.contains("Sync")
        try {
            val methodH = if (isSync) methodName.replace("Sync", "") else methodName
            // Methods that take no key are handled here, before argument parsing, so
            // getStorageInfo and clearStorage work with no args JSON at all.
            when (methodH) {
                "getStorageInfo" -> if (isSync) {
                    return BridgeArgs.wrapResult(queryStorageInfo()).toString()
                }else {
                    Single.fromCallable { queryStorageInfo() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { info -> reference.get()?.onCallEnd(BridgeArgs.wrapResult(info), callbackId) },
                            { e -> sendErrorResponse(reference, methodName, 800, e.message,callbackId) }
                        )
                    // A null return means the result arrives later through callbackId on the main
                    // thread.
                    return null
                }
                "clearStorage" -> if (isSync) {
                    clearStorageKeys()
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject).toString()
                }else {
                    Completable.fromAction { clearStorageKeys() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { reference.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId) },
                            { e -> sendErrorResponse(reference, methodName, 800, e.message,callbackId) }
                        )
                    return null
                }
            }
            val args: JSONObject = BridgeArgs.parseJsonArg(methodName, argsJson, callbackId, invoker)
                ?: return BridgeArgs.invalidArgResult(methodName, argsJson).toString()

            val key: String = try {
                args.getString("key")
            } catch (ignored: Exception) {
                BLog.w("fastHybrid", "data invalid, can not find key")
                sendErrorResponse(reference, methodName, 103, "data invalid, can not find key", callbackId)
                return BridgeArgs.missingParamsResult(methodName, "key").toString()
            }

            if (key.isEmpty()) {
                sendErrorResponse(reference, methodName, 103, "data invalid, key is empty", callbackId)
                return BridgeArgs.missingParamsResult(methodName, "key").toString()
            }

            // Keys are stored with the user id appended. For example, key "token" with user id 123
            // becomes "token123", and the no-login variant becomes "token-9999".
            val finalKey = StorageKeys.buildStorageKey(key, PassportManager.getUserId().toString())
            // -9999 is the key suffix used while no user is logged in
            val finalKeyWithoutLogging = StorageKeys.buildStorageKey(key, (-9999L).toString())
            when (methodH) {
                "getStorage" -> if (isSync) {
                    return BridgeArgs.wrapResult(readStorageValue(finalKey, finalKeyWithoutLogging)).toString()
                }else {
                    Single.fromCallable { readStorageValue(finalKey, finalKeyWithoutLogging) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { value -> reference.get()?.onCallEnd(BridgeArgs.wrapResult(if (value == null) "" else value), callbackId) },
                            { e ->
                                val error =
                                    if (e is StorageException) e.code else 800
                                sendErrorResponse(reference, methodName, error, e.message, callbackId)
                            }
                        )
                    return null
                }

                "removeStorage" -> if (isSync) {
                    removeStorageKeys(finalKey, finalKeyWithoutLogging)
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject).toString()
                } else {
                    Completable.fromAction { removeStorageKeys(finalKey, finalKeyWithoutLogging) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { reference.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId) },
                            { e -> sendErrorResponse(reference, methodName, 800, e.message,callbackId) }
                        )
                    return null
                }

                "setStorage" -> {
                    // Writes are accepted only while this app's page container is current and its
                    // hybrid context state is 2. Otherwise the call ends with code 802 and nothing
                    // is written.
                    val pageContainer = ActivityTracker.getCurrentPageContainer()
                    val isForeground = (pageContainer != null && appInfo.clientID == pageContainer.getAppInfo().clientID
                            && pageContainer.getHybridContext()?.getLifecycleState() == 2)
                    if (!isForeground) {
                        if (isSync) {
                            return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 802, "can not set storage when app in background").toString()
                        }
                        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 802, "can not set storage when app in background"), callbackId)
                        return null
                    }
                    val value: String = try {
                        args.getString("data")
                    } catch (ignored: Exception) {
                        BLog.w("fastHybrid", "datajson invalid, can not find data")
                        sendErrorResponse(reference, methodName, 103, "datajson invalid, can not find data", callbackId)
                        return BridgeArgs.missingParamsResult(methodName, "data").toString()
                    }
                    if (isSync) {
                        // Writes always go to the user-suffixed key and never to the -9999
                        // variant, which reads only fall back to.
                        writeStorageValue(finalKey, value)
                        return BridgeArgs.wrapResult(BridgeArgs.emptyObject).toString()
                    }else {
                        Completable.fromAction { writeStorageValue(finalKey, value) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { reference.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId) },
                                { e -> sendErrorResponse(reference, methodName, 800, e.message,callbackId) }
                            )
                        return null
                    }
                }
            }
        } catch (e: Exception) {
            // Sync calls report failure in the returned JSON, while async calls report it through
            // the callback. A StorageException keeps its own code, such as 801, and anything else
            // becomes 800.
            val error = if (e is StorageException) e.code else 800
            if (isSync) {
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, error, "StorageAbility $methodName execute fail: ${e.message}").toString()
            }
            sendErrorResponse(reference, methodName, error, e.message, callbackId)
        }
        return null
    }

    companion object StorageKeys {
        /**
         * 返回存储数据时用到的完整Key值
         * @return 返回完整Key值
         */
        @JvmStatic
        fun buildStorageKey(originalKey: String, suffix: String): String = "$originalKey$suffix"
    }
    /**
     * 查询总存储信息
     * @return 返回JSON化的存储信息
     */
    private fun queryStorageInfo(): JSONObject {
        val isLoggedIn = PassportManager.isLoggedIn()
        val info = storage.info
        val userId = PassportManager.getUserId().toString()
        val noLoginUserId = (-9999L).toString()
        // Logged out, only -9999 keys are listed, with the suffix stripped.
        val resultInfo = if (!isLoggedIn) {
            info.copy(
                keys = info.keys
                    .asSequence()
                    .filter { it.endsWith(noLoginUserId) }
                    .map { it.substring(0, it.length - noLoginUserId.length) }
                    .toList()
            )
        }else {
            // Logged in, both the user's keys and the -9999 keys are listed. The toSet merges a
            // key stored under both suffixes, so "a123" and "a-9999" give a single "a".
            info.copy(
                keys = info.keys.asSequence()
                    .filter { it.endsWith(userId) || it.endsWith(noLoginUserId) }
                    .map {
                        when {
                            // The user-id suffix is checked first, so a key matching it is trimmed
                            // by the user id's length.
                            it.endsWith(userId) -> {
                                it.substring(0, it.length - userId.length)
                            }

                            else -> {
                                it.substring(0, it.length - noLoginUserId.length)
                            }
                        }
                    }.toSet().toList()
            )
        }
        // The info object is round-tripped through fastjson to turn it into an org.json object for
        // the bridge.
        return JSONObject(JSON.toJSONString(resultInfo))
    }
    private fun clearStorageKeys() {
        // A logged-in clear also removes the no-login keys, because reads for a logged-in user
        // fall back to them.
        val suffix = if (PassportManager.isLoggedIn()) {
            arrayOf(PassportManager.getUserId().toString(), (-9999L).toString())
        } else {
            arrayOf((-9999L).toString())
        }
        storage.removeBySuffix(*suffix)
    }

    /**
     * 读取存储值
     * @param finalKey - 已登录时的key
     * @param finalKeyWithoutLogging - 未登录时的key
     * @return 返回存储内容
     */
    @Throws(IOException::class)
    private fun readStorageValue(finalKey: String, finalKeyWithoutLogging: String): String {
        // A logged-in read falls back to the no-login key when the user key is absent. A
        // logged-out read never sees user-suffixed keys.
        val value: String? = if (PassportManager.isLoggedIn()) {
            storage[finalKey] ?: storage[finalKeyWithoutLogging]
        } else {
            storage[finalKeyWithoutLogging]
        }

        if (value != null) {
            return value
        } else {
            // A missing key is an error with code 801, not an empty result.
            throw StorageException("can not find the key", null, 801)
        }
    }

    private fun writeStorageValue(key: String, value: String) {
        storage.put(key, value)
    }

    private fun removeStorageKeys(finalKey: String, finalKeyWithoutLogging: String) {
        // Both variants are removed. Otherwise a leftover -9999 value would still be returned by
        // the read fallback after removal.
        storage.remove(finalKey)
        storage.remove(finalKeyWithoutLogging)
    }

    fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    override fun isEnabled(): Boolean {
        return destroyed
    }

    override fun release() {
        setDestroyed(true)
        // The store is closed on the io thread. A close failure is reported as an event and never
        // thrown to the caller.
        Completable.fromAction { storage.close() }
            .subscribeOn(Schedulers.io())
            .subscribe({}) { e ->
                SmallAppReporter.reportEvent("callNative",
                    "destroyStorageAbility", appInfo.clientID, e.message)
            }
    }

    /**
     * 发送错误回调
     * @param reference - 回调接口容器
     * @param methodName - 方法名
     * @param error - 错误码
     * @param message - 错误信息
     * @param callbackId - 回调Id
     */
    private fun sendErrorResponse(reference: WeakReference<CallMonitor>, methodName: String, error: Int, message: String?,callbackId: String?) {
        val monitor = reference.get()
        if (monitor != null) {
            val data = BridgeArgs.wrapResult(BridgeArgs.emptyObject, error, "StorageAbility $methodName execute fail: $message")
            monitor.onCallEnd(data,callbackId)
        }
    }
}
