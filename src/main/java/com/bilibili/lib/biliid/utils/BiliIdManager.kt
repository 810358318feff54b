/*
 * Process-wide access point for app identity values that the host app supplies through a Delegate.
 * initialize must run first to store the singleton. requireInstance then returns it, and each
 * getter forwards to the delegate. getPackageList falls back to a fixed JSON array of package
 * names when the delegate gives none.
 */
package com.bilibili.lib.biliid.utils

import android.content.Context
import app.player.SkipConfig

class BiliIdManager private constructor(private val delegate: Delegate) {

    fun getAppId() = delegate.getAppId()
    fun getBuildCode() = delegate.getBuildCode()
    fun getAppKey() = delegate.getAppKey()
    fun getDeviceId() = delegate.getDeviceId()
    fun isDebug() = delegate.isDebug()
    fun getMachineId() = delegate.getMachineId()
    fun getBuvid() = delegate.getBuvid()
    fun getTimestamp() = delegate.getTimestamp()

    private val defaultPackages = """["tv.danmaku.bili","com.bilibili.qing","com.bilibili.comic"]"""
    /**
     * Falls back to defaultPackages only when the delegate returns null; an empty string passes
     * through.
     */
    fun getPackageList() = delegate.getPackageList() ?: defaultPackages

    fun getDeviceInfo() = delegate.getDeviceInfo()
    fun getAccessKey() = delegate.getAccessKey()

    companion object {
        // setInstance(null) clears it, after which requireInstance throws again.
        private var instance: BiliIdManager? = null

        fun setInstance(manager: BiliIdManager?) {
            instance = manager
        }

        @JvmStatic
        fun requireInstance(): BiliIdManager? {
            // Declared nullable but never returns null, because an unset instance throws
            // RuntimeException.
            return  instance ?: throw RuntimeException("call BiliIdManager.initialize(delegate) in Application::onCreate first")
        }

        @JvmStatic
        fun initialize(delegate: Delegate) {
            // Calling this again replaces the previous instance.
            setInstance(BiliIdManager(delegate))
        }
    }

    interface Delegate {
        fun getContext(): Context
        fun getAppId(): Int
        fun getBuildCode(): Int
        fun getAppKey(): String
        fun isDebug(): Boolean
        fun getMachineId(): String
        fun getBuvid(): String
        fun getTimestamp(): Long
        fun getPackageList(): String?
        fun getAccessKey(): String?
        fun getDeviceInfo(): SkipConfig
        fun getDeviceId(): String
    }
}
