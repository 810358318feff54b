/*
 * Forwards three runtime lifecycle steps (release, prepare and reset) either to SmallAppProvider
 * through ContentResolver.call at AppStateProxy.AUTHORITY when async is true, or straight to
 * RuntimeManager in this process when it is false. Provider calls here are not wrapped in try, so
 * any exception from them reaches the caller.
 */
package com.bilibili.lib.fasthybrid.provider

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.RuntimeManager
import com.bilibili.lib.fasthybrid.utils.postDelayed
import tv.danmaku.android.log.BLog

object SmallAppProcessHelper {
    @JvmStatic
    fun releaseBiz(context: Context, async: Boolean, clientID: String) {
        if (async) {
            context.contentResolver.call(Uri.parse("content://${AppStateProxy.AUTHORITY}"), SmallAppProvider.leaveAppAction, clientID, null)
        } else {
            // Runs at once when already on the main thread, otherwise it is posted there.
            MainThread2.runOnMainThreadOrPost {
                RuntimeManager.onContainerFinished(clientID)
            }
        }
    }

    @JvmStatic
    fun prepareBiz(context: Context, async: Boolean, appInfo: AppInfo, targetParam: JumpParam) {
        if (async) {
            val bundle = Bundle()
            bundle.putParcelable(SmallAppProvider.appInfoKey, appInfo)
            bundle.putParcelable(SmallAppProvider.jumpParamKey, targetParam)

            context.contentResolver.call(Uri.parse("content://${AppStateProxy.AUTHORITY}"), SmallAppProvider.loadAppAction, null, bundle)
        } else {
            // The runtime is launched before prepare is called with the app and jump target.
            RuntimeManager.launch()
            BLog.d("fastHybrid", "app manager, sub process prepareBiz")
            RuntimeManager.prepare(appInfo, targetParam)
        }
    }

    @JvmStatic
    fun resetRuntime(context: Context, async: Boolean) {
        if (async) {
            // Asks for the preload service with an empty string argument before telling the
            // provider to launch.
            FastHybridManager.startPreloadService("")
            context.contentResolver.call(Uri.parse("content://${AppStateProxy.AUTHORITY}"), SmallAppProvider.launchAction, null, null)
        } else {
            // The local reset waits 1000 ms before launching the runtime.
            postDelayed(1000) {
                RuntimeManager.launch()
            }
        }
    }
}
