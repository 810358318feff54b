package com.bilibili.lib.fasthybrid.ability

import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import java.lang.ref.WeakReference

/**
 * A bridge ability. By default it is async, needs no permission, has no permission key, and both
 * invoke2 and release are no-ops. Implementers must supply methodNames, getEnabled and invokeSync.
 */
interface HybridAbility {
    /** 能力提供的方法名 */
    fun getMethodNames(): Array<String>

    /** 能力是否激活 */
    fun isEnabled(): Boolean

    /** 是否仅提供同步方法 */
    fun isSyncOnly(): Boolean {
        return false
    }

    /** 需要权限 */
    fun needsPermission(): Boolean {
        return false
    }

    /**
     * 权限请求
     *
     * @param reason 权限申请理由
     */
    fun authorize(permission: UserPermission, reason: String?, receiverRef: WeakReference<CallMonitor>) {
    }

    /**
     * 权限key
     */
    fun getPermission(): UserPermission? {
        return null
    }

    /**
     * 同步能力
     *
     * @param methodName 被调用的方法名称
     * @param params 请求参数
     * @param invoker 被调用接口的调用者
     * @return 同步结果
     */
    fun invokeSync(methodName: String, params: String?, jsName: String?, invoker: CallMonitor): String?

    /**
     * 异步能力
     *
     * @param hybridContext FastHybrid上下文对象
     * @param methodName 被调用的方法名称
     * @param params 请求参数
     * @param invoker 被调用接口的调用者
     */
    fun invoke2(hybridContext: HybridContext, methodName: String, params: String?, jsName: String?, invoker: CallMonitor) {
    }

    /**
     * 释放能力
     */
    fun release() {
    }
}
