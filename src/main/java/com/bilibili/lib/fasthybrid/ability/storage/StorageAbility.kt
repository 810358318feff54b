/*
 * Implements the small-app storage bridge: each sync or async storage method name is mapped to one
 * of five actions on a per-app AppStorage. Sync variants run on the calling thread and return the
 * wrapped result string. Async variants return null and deliver the result later through the
 * CallMonitor on the main thread, after running the storage work on the io scheduler. Errors
 * become wrapped results carrying code 103 for a missing parameter, 801 for an absent key, or 800
 * otherwise. release() closes the storage in the background.
 */
package com.bilibili.lib.fasthybrid.ability.storage

import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.AppStorage
import com.bilibili.lib.fasthybrid.utils.StorageException
import org.json.JSONException
import org.json.JSONObject
import rx.Completable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.danmaku.android.log.BLog
import java.io.IOException
import java.lang.ref.WeakReference

class StorageAbility(private val appInfo: AppInfo) : HybridAbility {

    /**
     * Created on first use, on whichever thread touches it first, and keyed by the app's
     * typedAppId. The `!!` throws if no application context is available yet.
     */
    private val storage by lazy { AppStorage.getInstance(appInfo.typedAppId, BiliContext.application()!!) }

    private var destroyed = false

    private val methodNames = arrayOf(
            "setStorage",
            "getStorage",
            "getStorageInfo",
            "removeStorage",
            "clearStorage",

            "setStorageSync",
            "getStorageSync",
            "getStorageInfoSync",
            "removeStorageSync",
            "clearStorageSync"
    )

    override fun getMethodNames() = methodNames



    override fun invokeSync(methodName: String, param: String?, callbackId: String?, invoker: CallMonitor): String? {

        // Async subscribers only hold this weak reference. If the monitor has been collected by
        // the time work finishes, the result or error is dropped without any callback.
        val weakMonitor = WeakReference(invoker)
        // Any name containing "Sync" counts as synchronous. For example, "removeStorageSync"
        // becomes "removeStorage" with sync = true.
        val sync = methodName.contains("Sync")
        // 把同步方法名转变为异步方法名，统一进入下面的处理，针对同步方法有单独的处理分支
        val finalAction = if (sync) methodName.replace("Sync", "") else methodName

        try {
            if (finalAction == "getStorageInfo") {
                if (sync) {
                    // The sync branch returns the wrapped info string directly and never touches
                    // callbackId.
                    return BridgeArgs.wrapResult(storageInfoJson()).toString()
                } else {
                    Single.fromCallable { storageInfoJson() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                weakMonitor.get()?.onCallEnd(BridgeArgs.wrapResult(it), callbackId)
                            }, {
                                reportError(weakMonitor, methodName, 800, it.message, callbackId)
                            })
                    return null
                }
            }
            if (finalAction == "clearStorage") {
                if (sync) {
                    clearAll()
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject).toString()
                } else {
                    Completable.fromAction { clearAll() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                weakMonitor.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
                            }, {
                                reportError(weakMonitor, methodName, 800, it.message, callbackId)
                            })
                    return null
                }
            }

            // Only set, get and remove need a JSON argument. A null parse result ends in
            // invalidArgResult being returned, for sync and async calls alike.
            BridgeArgs.parseJsonArg(methodName, param, callbackId, invoker)?.let { argJson ->
                val key: String
                val value: String

                try {
                    key = argJson.getString("key")
                } catch (e: Exception) {
                    BLog.w("fastHybrid", "data invalid, can not find key")
                    // For an async call the missing key is reported through the callback and also
                    // returned as the missingParamsResult string.
                    reportError(weakMonitor, methodName, 103, "data invalid, can not find key", callbackId)
                    return BridgeArgs.missingParamsResult(methodName, "key").toString()
                }

                // A "key" alone is enough to reach this point. Any other action that got past the
                // name checks returns null with no callback.
                when (finalAction) {
                    "setStorage" -> {
                        try {
                            // "data" is read as a string, so whatever the caller sent is stored in
                            // its string form.
                            value = argJson.getString("data")
                        } catch (e: Exception) {
                            BLog.w("fastHybrid", "datajson invalid, can not find data")
                            reportError(weakMonitor, methodName, 103, "datajson invalid, can not find data", callbackId)
                            return BridgeArgs.missingParamsResult(methodName, "data").toString()
                        }

                        if (sync) {
                            putValue(key, value)
                            return BridgeArgs.wrapResult(BridgeArgs.emptyObject).toString()
                        } else {
                            Completable.fromAction { putValue(key, value) }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        weakMonitor.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
                                    }, {
                                        reportError(weakMonitor, methodName, 800, it.message, callbackId)
                                    })
                            return null
                        }
                    }
                    "getStorage" -> {
                        if (sync) {
                            // A missing key never returns here. getValue throws StorageException
                            // 801, and the outer catch turns it into a failed result with code
                            // 801.
                            return BridgeArgs.wrapResult(getValue(key)).toString()
                        } else {
                            Single.fromCallable { getValue(key) }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ v ->
                                        weakMonitor.get()?.onCallEnd(BridgeArgs.wrapResult(v ?: ""), callbackId)
                                    }, {
                                        // Only this async path keeps the StorageException code, so
                                        // an absent key reports 801. Other async failures always
                                        // report 800.
                                        reportError(weakMonitor, methodName, (it as? StorageException)?.code
                                                ?: 800, it.message, callbackId)
                                    })
                            return null
                        }
                    }
                    "removeStorage" -> {
                        if (sync) {
                            removeValue(key)
                            return BridgeArgs.wrapResult(BridgeArgs.emptyObject).toString()
                        } else {
                            Completable.fromAction { removeValue(key) }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        weakMonitor.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
                                    }, {
                                        reportError(weakMonitor, methodName, 800, it.message, callbackId)
                                    })
                            return null
                        }
                    }
                    else -> {
                        return null
                    }
                }
            } ?: let {
                return BridgeArgs.invalidArgResult(methodName, param).toString()
            }
        } catch (e: Exception) {
            // This catch only sees exceptions thrown on the calling thread. Async failures inside
            // the Rx chains go to their own error handlers instead. For example, a sync
            // "getStorageSync" for an unknown key arrives here with code 801.
            val code = if (e is StorageException) e.code else 800
            if (sync) {
                // A sync failure still returns a result string rather than throwing, with the code
                // and message carried inside it.
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, code, "StorageAbility $methodName execute fail: ${e.message}").toString()
            } else {
                reportError(weakMonitor, methodName, code, e.message, callbackId)
                return null
            }
        }
    }

    private fun reportError(ref: WeakReference<CallMonitor>, methodName: String, code: Int, msg: String?, callbackId: String?) {
        // The message embeds the original bridge method name, including any "Sync" suffix,
        // together with the cause message, which may be null.
        ref.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, code, "StorageAbility $methodName execute fail: $msg"), callbackId)
    }

    @Throws(IOException::class, JSONException::class)
    private fun storageInfoJson(): JSONObject {
        // The info object is serialized with fastjson and re-parsed into an org.json JSONObject,
        // which is the type passed to BridgeArgs.wrapResult.
        return JSONObject(JSON.toJSONString(storage.getInfo()))
    }

    private fun clearAll() {
        return storage.clearAll()
    }

    @Throws(IOException::class)
    private fun getValue(key: String): String {
        // Converts a null lookup into StorageException 801, so callers can tell an absent key
        // apart from a general 800 failure.
        return storage[key] ?: throw StorageException("can not find the key", code = 801)
    }

    private fun putValue(key: String, value: String) {
        return storage.put(key, value)
    }

    private fun removeValue(key: String) {
        storage.remove(key)
    }

    fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    /**
     * Returns the flag set by setDestroyed and release.
     */
    override fun isEnabled() = destroyed

    override fun release() {
        // The flag is set before closing, so it already reads true while close() is still pending
        // on the io thread.
        setDestroyed(true)
        // Reading storage here initializes it first if no storage method was ever called.
        Completable.fromAction { storage.close() }
                .subscribeOn(Schedulers.io())
                .subscribe({

                }, {
                    // A failure to close is only sent to the reporter with the app's clientID. A
                    // successful close does nothing further.
                    SmallAppReporter.reportEvent("callNative", "destroyStorageAbility", appInfo.clientID, it.message)
                })
    }
}
