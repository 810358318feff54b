/*
 * Answers small-app state queries and triggers state changes, either by calling SmallAppProvider
 * at AUTHORITY through ContentResolver.call when isMainProcess is true, or by calling
 * RuntimeManager, ClientTaskCache or ActivityTracker directly in this process otherwise. Provider
 * calls pass the clientID or token as the string argument, or pack several values into an extras
 * Bundle. Results come back in a Bundle and are read with keys defined on SmallAppProvider. Any
 * Throwable from a provider call is reported and treated as no result, so each query falls back to
 * a default such as an empty array, a freshly created state or IdleState's order. The process
 * check and the authority are each resolved once, lazily.
 */
package com.bilibili.lib.fasthybrid.provider

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.player.ProcessUtils
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.PackageEntry
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.Runtime.RuntimeState
import com.bilibili.lib.fasthybrid.runtime.RuntimeManager
import com.bilibili.lib.fasthybrid.utils.getProviderAuthority

object AppStateProxy {
    @JvmStatic
    val stateVersion = 1
    /**
     * Page status returned by getPageStatus when the provider reply is missing, fails or lacks the
     * key.
     */
    @JvmStatic
    val defaultState = 0

    @JvmStatic
    fun setPreviewMode(context: Context, isPreview: Boolean) {
        if (isMainProcess) {
            try {
                // The provider call only carries a String argument, so the boolean goes over as
                // "true" or "false".
                context.contentResolver.call(Uri.parse("content://${AUTHORITY}"),
                        SmallAppProvider.exitAllAppAction,
                        if (isPreview) "true" else "false",
                        null)
            } catch (e: Throwable) {
                SmallAppReporter.reportException(e, "StateHolder")
            }
        } else {
            RuntimeManager.destroyAllRuntimes(isPreview)
        }
    }

    @JvmStatic
    fun clearTask(clientID: String, context: Context) {
        if (isMainProcess) {
            try {
                context.contentResolver.call(Uri.parse("content://${AUTHORITY}"), SmallAppProvider.finishAllPageAction, clientID,
                        null)
            } catch (e: Throwable) {
                SmallAppReporter.reportException(e, "StateHolder")
            }
        } else {
            ClientTaskCache.releaseTask(clientID)
        }
    }

    @JvmStatic
    fun getPackageEntries(clientID: String, context: Context): Array<PackageEntry> {
        // The trailing elvis applies to the whole if-expression, so a null from the provider
        // branch or from RuntimeManager both become an empty array.
        return if (isMainProcess) {
            var bundle: Bundle? = null
            try {
                bundle = context.contentResolver.call(
                    Uri.parse("content://${AUTHORITY}"),
                    SmallAppProvider.usePackageEntryAction,
                    clientID,
                    null
                )
            } catch (e: Throwable) {
                SmallAppReporter.reportException(e, "StateHolder")
            }
            // The class loader has to be set before reading, so the Bundle can rebuild
            // PackageEntry objects from the parcel.
            bundle?.classLoader = PackageEntry::class.java.classLoader
            bundle?.getParcelableArray(SmallAppProvider.packageEntryKey) as Array<PackageEntry>?
        } else {
            RuntimeManager.getPackageEntries(clientID)
        } ?: emptyArray()
    }

    @JvmStatic
    fun getRunningState(clientID: String, context: Context): RunningState {
        return if (isMainProcess) {
            var bundle: Bundle? = null
            try {
                bundle = context.contentResolver.call(Uri.parse("content://${AUTHORITY}"), SmallAppProvider.runningStateAction, clientID,
                    null)
            } catch (e: Throwable) {
                SmallAppReporter.reportException(e, "StateHolder")
            }
            bundle?.classLoader = RunningState::class.java.classLoader
            // Falls back to RunningState.createFromCid when the call threw, returned null or had
            // no entry under runningStateKey.
            bundle?.getParcelable(SmallAppProvider.runningStateKey) ?: RunningState.createFromCid(clientID)
        } else {
            val taskState = ClientTaskCache.getTaskState(clientID)
            val runtimeState = RuntimeManager.getRuntimeState(clientID)
            // The local path combines the cached task state with the runtime state's order, which
            // is the same Int that getClientState returns.
            RunningState(taskState, clientID, runtimeState.order)
        }
    }

    @JvmStatic
    fun getTaskState(clientID: String, context: Context): TaskState {
        return if (isMainProcess) {
            var bundle: Bundle? = null
            try {
                bundle = context.contentResolver.call(
                    Uri.parse("content://${AUTHORITY}"), SmallAppProvider.taskStateAction, clientID,
                    null
                )
            } catch (e: Throwable) {
                SmallAppReporter.reportException(e, "StateHolder")
            }
            bundle?.classLoader = TaskState::class.java.classLoader
            // Same fallback pattern as getRunningState: a missing reply yields
            // TaskState.createDefault for this clientID.
            bundle?.getParcelable(SmallAppProvider.taskStateKey) ?: TaskState.createDefault(clientID)
        } else {
            ClientTaskCache.getTaskState(clientID)
        }
    }

    @JvmStatic
    fun releaseToken(context: Context, token: String) {
        if (isMainProcess) {
            try {
                context.contentResolver.call(Uri.parse("content://${AUTHORITY}"), SmallAppProvider.recordPageJumpAction, token,
                        null)
            } catch (e: Throwable) {
                SmallAppReporter.reportException(e, "StateHolder")
            }
        } else {
            ActivityTracker.markTokenReady(token)
        }
    }

    @JvmStatic
    fun getPageStatus(context: Context, appInfo: AppInfo, pageUrl: String): Int {
        return if (isMainProcess) {
            var bundle: Bundle? = null
            try {
                // Two values are needed here, so the string argument is null and appInfo and
                // pageUrl travel in the extras Bundle.
                bundle = context.contentResolver.call(Uri.parse("content://${AUTHORITY}"), SmallAppProvider.pageTypeAction, null,
                        Bundle().apply {
                            putParcelable(SmallAppProvider.appInfoKey, appInfo)
                            putString(SmallAppProvider.pageUrlKey, pageUrl)
                        })
            } catch (e: Throwable) {
                SmallAppReporter.reportException(e, "StateHolder")
            }
            // getInt supplies defaultState when the key is absent, and the outer elvis covers a
            // null bundle.
            bundle?.getInt(SmallAppProvider.pageTypeKey, defaultState)
        } else {
            RuntimeManager.getPageTabType(appInfo, pageUrl)
        } ?: defaultState
    }

    @JvmStatic
    fun getClientState(context: Context, clientID: String): Int {
        return if (isMainProcess) {
            var bundle: Bundle? = null
            try {
                bundle = context.contentResolver.call(Uri.parse("content://${AUTHORITY}"), SmallAppProvider.appStateAction, clientID,
                        null)
            } catch (e: Throwable) {
                SmallAppReporter.reportException(e, "StateHolder")
            }
            // IdleState's order is the default both for a missing key and, through the elvis
            // below, for a null bundle.
            bundle?.getInt(SmallAppProvider.appStateKey, RuntimeState.IdleState.order)
        } else {
            RuntimeManager.getRuntimeState(clientID).order
        } ?: RuntimeState.IdleState.order
    }

    @JvmStatic
    val AUTHORITY: String by lazy { getProviderAuthority(BiliContext.getApplication()!!, SmallAppProvider::class.java) }

    // When true, calls are routed through SmallAppProvider instead of being handled locally.
    private val isMainProcess: Boolean by lazy { ProcessUtils.isMainProcess() }
}
