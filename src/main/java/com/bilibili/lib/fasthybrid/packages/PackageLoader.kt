package com.bilibili.lib.fasthybrid.packages

import android.os.Bundle
import android.text.TextUtils
import app.player.ModUpdateInfo as ModUpdateTask
import com.bilibili.base.BiliContext
import com.bilibili.lib.mod.ModIndex
import com.bilibili.lib.mod.ModRatio
import com.bilibili.lib.mod.ModResource
import com.bilibili.lib.mod.ModResourceClient
import com.bilibili.lib.mod.ModResourceClient.ModResourceUpdateListener
import java.io.File

/**
 * Package lookup and update through ModResourceClient, always with the application context.
 */
object PackageLoader : PackageRepository {
    override fun findPackage(groupId: String, bizId: String): PackageEntry? {
        val modResource = ModResourceClient.getInstance().getResource(BiliContext.application(), groupId, bizId)
        // An empty path, a missing file, a path that cannot be listed or an empty directory all
        // yield null, never a partial entry.
        return if (TextUtils.isEmpty(modResource.filePath)
                || File(modResource.filePath).let { !it.exists() || it.list()?.isEmpty() != false }) {
            null
        } else {
            PackageEntry(modResource.poolName, modResource.modName, modResource.filePath)
        }
    }

    fun loadPackage(groupId: String, bizId: String, extraInfo: Bundle,
                    listener: PackageListener, keepQuiet: Boolean) {
        // Forced here but not in updateSilently; keepQuiet sets silent mode in both.
        val task = ModUpdateTask.Builder(groupId, bizId)
                .setImmediate(!keepQuiet)
                .setForce(true)
                .build()
        // The bridge keeps this task so onStatus can name it.
        ModResourceClient.getInstance().requestUpdate(BiliContext.application(), task,
                ListenerBridge(listener, task))
    }

    override fun updateSilently(groupId: String, bizId: String, keepQuiet: Boolean) {
        // No caller listener here, so results never reach a PackageListener.
        ModResourceClient.getInstance().requestUpdate(BiliContext.application(),
                ModUpdateTask.Builder(groupId, bizId).setImmediate(!keepQuiet).build(), NoOpCallback)
    }

    /**
     * Entries carry only pool and mod name; onResourceReady alone adds the file path.
     */
    private class ListenerBridge(private val listener: PackageListener, private val request: ModUpdateTask)
        : ModResourceUpdateListener {
        /**
         * A retry is allowed only while the listener is still active.
         */
        override fun shouldRetry(): Boolean {
            return listener.isActive()
        }

        override fun onStart(request: ModUpdateTask) {
            listener.onStart(PackageEntry(request.poolName, request.modName))
        }

        override fun onFail(request: ModUpdateTask, errorInfo: ModIndex) {
            // The ModIndex index goes into onError's progress parameter as the error code.
            listener.onError(PackageEntry(request.poolName, request.modName), errorInfo.index, "modManager error")
        }

        override fun onStatus(poolName: String, modName: String) {
            // Any status call is reported as error 50000, using the bridge's task names, not the
            // arguments.
            listener.onError(PackageEntry(request.poolName, request.modName), 50000, "modManager removed")
        }

        override fun onResult(request: ModUpdateTask, progress: ModRatio) {
            listener.onProgress(PackageEntry(request.poolName, request.modName), progress.ratio.toInt())
        }

        override fun onFinish(request: ModUpdateTask) {
            listener.onReady(PackageEntry(request.poolName, request.modName))
        }

        override fun onResourceReady(mod: ModResource) {
            listener.onLoaded(PackageEntry(mod.poolName, mod.modName, mod.filePath))
        }

        override fun onProgress(poolName: String, modName: String) {
            // ignore
        }
    }

    // Only the resource callback is handled; every other callback keeps the listener's default behaviour.
    private object NoOpCallback : ModResourceUpdateListener {
        override fun onResourceReady(it: ModResource) {

        }

    }

}
