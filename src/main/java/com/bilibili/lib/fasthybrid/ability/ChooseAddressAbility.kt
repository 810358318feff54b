package com.bilibili.lib.fasthybrid.ability

import app.player.ErrorReporter2
import android.app.Activity
import base.ErrorReporter
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

object ChooseAddressAbility : BaseAbility() {

    private val methodNames = arrayOf("chooseAddress")
    override fun getPermission() = UserPermission.Address2

    override fun getMethodNames(): Array<String> = methodNames

    override fun invokeSync(
        method: String,
        args: String?,
        body: String?,
        caller: CallMonitor
    ): String? {
        // The result is delivered asynchronously through invoke, so the sync path returns nothing.
        return null
    }

    override fun isSyncOnly(): Boolean {
        return true
    }

    override fun needsPermission(): Boolean {
        return true
    }

    override fun invoke(
        hybridContext: HybridContext,
        method: String,
        args: String?,
        body: String?,
        caller: CallMonitor
    ) {
        // A weak reference keeps a pending address page from holding the caller; if the caller is
        // collected, the result is dropped.
        val callerRef = WeakReference(caller)
        SmallAppRouter.openAddressList(hybridContext)
        // 等待地址选择页返回结果
        hybridContext.observeResult(63548)
            .take(1)
            .subscribe({
                // A missing bundle and a non-OK result both fail with 20002, and the resultCode is
                // sent with the report.
                if (it.data?.extras == null || it.resultCode != Activity.RESULT_OK) {
                    SmallAppReporter.reportEvent("callNative", "chooseAddress", hybridContext.pageName, "get address fail, null bundle"
                        , success = !(true), kv = *arrayOf("code", it.resultCode.toString()))
                    callerRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            20002,
                            "get address fail, null bundle"
                        ), body
                    )
                    return@subscribe
                }
                // Both are non-null here because of the check above.
                val extras = it.data!!.extras!!
                val addressInfo = extras.getString("addressInfo")
                // Bundle.getInt returns 0 when the key is absent, so a missing code takes the
                // success branch.
                val addressCode = extras.getInt("addressCode")
                when (addressCode) {
                    0 -> {
                        val address = try {
                            // A missing or malformed addressInfo ends in the catch and fails with
                            // 20002.
                            JSONObject(addressInfo)
                        } catch (ex: Exception) {
                            ErrorReporter2.report(ex)
                            BLog.w("fastHybrid", "get address fail, invalid format")
                            callerRef.get()?.onCallEnd(
                                BridgeArgs.wrapResult(
                                    BridgeArgs.emptyObject,
                                    20002,
                                    "get address fail, invalid format"
                                ), body
                            )
                            return@subscribe
                        }
                        callerRef.get()?.onCallEnd(
                            BridgeArgs.wrapResult(
                                address
                            ), body
                        )
                    }
                    -2 -> {
                        BLog.w("fastHybrid", "get address fail, cancel")
                        callerRef.get()?.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                20001,
                                "get address fail, bad network"
                            ), body
                        )
                        return@subscribe
                    }
                    -1 -> {
                        BLog.w("fastHybrid", "get address fail, cancel")
                        callerRef.get()?.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                20002,
                                "get address fail, cancel"
                            ), body
                        )
                        return@subscribe
                    }
                }
            }, {
                // Errors in the result stream are returned as 20001.
                ErrorReporter2.report(it)
                BLog.w("fastHybrid", "get address fail, cancel")
                callerRef.get()?.onCallEnd(
                    BridgeArgs.wrapResult(
                        BridgeArgs.emptyObject,
                        20001,
                        "get address fail, bad network"
                    ), body
                )
            })
    }
}
