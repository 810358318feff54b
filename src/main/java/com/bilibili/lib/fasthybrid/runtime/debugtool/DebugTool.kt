package com.bilibili.lib.fasthybrid.runtime.debugtool

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.container.DebugHost
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.postDelayed
import java.util.concurrent.ConcurrentHashMap

/**
 * debugEnabled is keyed by appId (see appKey), while containers are keyed by clientID.
 */
object DebugTool {
    private val sp by lazy {
        BiliContext.getApplication()!!.getSmallAppPrefs("debug_switch")
    }
    private val containers = ConcurrentHashMap<String, VConsoleWebView>()

    /**
     * A missing entry counts as disabled.
     */
    private val debugEnabled = ConcurrentHashMap<String, Boolean>()

    @JvmStatic
    fun isDebugEnabled(appInfo: AppInfo): Boolean{
        return debugEnabled[appKey(appInfo)] ?: false
    }

    /**
     * Reads the saved switch. When it is on, a hidden console view is created right away so logs
     * are collected before the view is shown.
     */
    fun updateEnabled(appInfo: AppInfo){
        val clientId = appInfo.clientID
        if (sp.getBoolean(appKey(appInfo), false)) {
            debugEnabled[appKey(appInfo)] = true
            if (containers[clientId] == null) {
                containers[clientId] = VConsoleWebView(BiliContext.getApplication()!!).apply {
                    visibility = View.GONE
                }
            }
        } else {
            debugEnabled[appKey(appInfo)] = false
        }
    }

    private fun appKey(info: AppInfo): String{
        return info.appId
    }

    /**
     * Only writes the preference. debugEnabled changes only when updateEnabled runs again. After
     * 200 ms it shows a restart toast and releases the runtime for this clientID.
     */
    fun setDebugEnabled(appInfo: AppInfo, enable: Boolean) {
        if (enable) {
            sp.edit().putBoolean(appKey(appInfo), true).apply()
        } else {
            sp.edit().putBoolean(appKey(appInfo), false).apply()
        }
        200L.postDelayed {
            ToastHelper.showShort(BiliContext.getApplication()!!,
                if (enable) "打开调试，请重启app" else "关闭调试，请重启app")
            // 清理其中的实例
            FastHybridManager.releaseRuntime(appInfo.clientID)
        }
    }

    fun getConsole(clientId: String): VConsoleWebView? {
        return containers[clientId]
    }

    /**
     * Reuses the client's console view or creates and registers one. A view held by a different
     * parent is moved into this layout. It is then sized to fill the layout and shown.
     */
    fun attachConsole(debugContainer: DebugHost) {
        val container = debugContainer.getDevContainerView() ?: return
        debugContainer.getClientID()?.also {
            val webView = containers[it] ?: VConsoleWebView(BiliContext.getApplication()!!).apply {
                containers[it] = this
            }
            (webView.parent as? ViewGroup).apply {
                if (this != null) {
                    if (container != this) {
                        this.removeView(webView)
                        container.addView(webView)
                    }
                } else if (webView.parent == null) {
                    container.addView(webView)
                }
            }
            webView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            webView.visibility = View.VISIBLE
            container.requestLayout()
        }
    }

    /**
     * Hides the view and removes it from the layout. The view stays in containers, so logs keep
     * being written to it.
     */
    fun detachConsole(debugContainer: DebugHost) {
        val container = debugContainer.getDevContainerView() ?: return
        debugContainer.getClientID()?.also {
            containers[it]?.apply {
                visibility = View.GONE
                if (parent != null) {
                    container.removeView(this)
                }
            }
        }
    }

    /**
     * Does nothing when no console exists for the client. The current visibility decides the
     * direction.
     */
    fun toggleConsole(debugContainer: DebugHost) {
        debugContainer.getClientID().also {
            containers[it]?.also { console ->
                if (console.visibility == View.VISIBLE) {
                    detachConsole(debugContainer)
                } else {
                    attachConsole(debugContainer)
                }
            }
        }
    }

    fun destroyConsole(clientId: String) {
        containers.remove(clientId)?.destroy()
        debugEnabled.remove(clientId)
    }

}
