/*
 * Queues image URLs for background preloading through the image pipeline and caps how many fetches
 * run at once. Public calls only post messages to PreloadHandler, and its looper thread does the
 * queueing. New URLs are checked against the pending set and the active tasks, then scheduleNext
 * starts at most one ImagePreloadTask per call. A task leaves the active set on success, on
 * failure or after a 10-second timeout. Each removal calls scheduleNext again, so the queue drains
 * one URL per freed slot, and URLs whose disk-cache file already exists are dropped without a
 * fetch.
 */
package com.bilibili.norraria.videoliveplayer.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.player.BoundedExecutor
import app.player.HandlerFactory
import app.player.ImageRequestBuilder2 as ImagePipelineManager
import com.facebook.imagepipeline.image.CloseableImage
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.lib.image.ImageLoader
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequest

object PreloadScheduler : LogTagProvider {

    override val logTag = "PreloadScheduler"

    private const val MSG_ADD_TASK = 1
    private const val MSG_REMOVE_TASK = 2
    private const val MSG_EXEC_TIMEOUT = 3
    private const val MSG_CLEAR_TASKS = 4

    /**
     * Half the processor count, rounded up: 8 cores give 4 slots, 3 give 2 and 1 gives 1.
     */
    private val maxConcurrency = (Runtime.getRuntime().availableProcessors() + 1) / 2
    private val handler = PreloadHandler(HandlerFactory.ioThread(2))

    private val executor = BoundedExecutor(handler)
    /**
     * Keeps insertion order, so first() in scheduleNext yields the oldest queued URL, and a
     * repeated URL is stored once.
     */
    private val pendingUrls = linkedSetOf<String>()
    private val activeTasks = HashSet<ImagePreloadTask>(maxConcurrency)

    /**
     * Empty URLs are ignored; queueing happens later, when the handler processes the message.
     */
    fun requestPreload(url: String) {
        if (url.isNotEmpty()) {
            logi("$url request preload")
            handler.sendMessage(handler.obtainMessage(MSG_ADD_TASK, url))
        }
    }

    /**
     * Drops queued URLs only; tasks already in activeTasks run on until they complete or time out.
     */
    fun clearPendingAsync() {
        handler.sendEmptyMessage(MSG_CLEAR_TASKS)
    }

    private fun isQueuedOrActive(url: String): Boolean = pendingUrls.contains(url) || activeTasks.any { it.imageUrl == url }

    private fun PreloadScheduler.addPendingUrl(url: String) {
        if (!isQueuedOrActive(url)) {
            pendingUrls.add(url)
            scheduleNext()
            logi("ImagePreloadTask addPreloadImageTask url: $url")
        }
    }

    private fun scheduleNext() {
        // Starts one URL per call at most; further starts come from later add messages, removal
        // messages or task removals.
        if (activeTasks.size < maxConcurrency && pendingUrls.isNotEmpty()) {
            val nextUrl = pendingUrls.first()
            // A lookup failure is treated like a missing file, so the URL is still fetched.
            val diskCacheFile = try {
                ImageLoader.getInstance().getFileForUrl(nextUrl)
            } catch (e: Exception) {
                logi("$nextUrl getDiskCacheFile ${e::class}")
                null
            }
            if (diskCacheFile != null && diskCacheFile.exists()) {
                logi("$nextUrl already exists")
                // Posting instead of looping picks the next URL in a later message, after the
                // removal below has already taken this URL out of pendingUrls.
                handler.sendEmptyMessage(MSG_REMOVE_TASK)
            } else {
                ImagePreloadTask(nextUrl).also {
                    activeTasks.add(it)
                    it.startPreload()
                }
            }
            pendingUrls.remove(nextUrl)
            logi("mTaskQueue remove")
        }
    }

    /**
     * Returns false when the task is already gone, so whichever of completion and timeout comes
     * second does nothing.
     */
    private fun removeActiveTask(imagePreloadTask: ImagePreloadTask): Boolean {
        val result = activeTasks.remove(imagePreloadTask)
        if (result) {
            scheduleNext()
        }
        return result
    }

    private fun clearPendingUrls() {
        pendingUrls.clear()
    }

    /**** PreloadHandler ****/
    class PreloadHandler(looper: Looper?) : Handler(looper) {

        /**
         * The obj type depends on what: a String for an add and an ImagePreloadTask for a timeout;
         * any other type fails the cast.
         */
        override fun handleMessage(msg: Message?) {
            msg ?: return
            when (msg.what) {
                MSG_ADD_TASK -> {
                    addPendingUrl(msg.obj as String)
                }
                MSG_REMOVE_TASK -> {
                    scheduleNext()
                }
                MSG_EXEC_TIMEOUT -> {
                    (msg.obj as ImagePreloadTask).handleTimeout()
                }
                MSG_CLEAR_TASKS -> {
                    clearPendingUrls()
                }
            }
        }
    }

    /**** ImagePreloadTask ****/
    class ImagePreloadTask(val imageUrl: String) {

        /**
         * Success and failure both free the slot and close the data source.
         */
        private val subscriber =
            object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                    logi("$imageUrl ImagePreloadTask preload failed")
                    removeActiveTask(this@ImagePreloadTask)
                    dataSource?.close()
                }

                override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                    logi("$imageUrl ImagePreloadTask preload success")
                    removeActiveTask(this@ImagePreloadTask)
                    dataSource?.close()
                }
            }

        fun startPreload() {
            logi("$imageUrl ImagePreloadTask preload start")
            val imageRequest = ImageRequest.fromUri(imageUrl)
            ImagePipelineManager.getImagePipeline().fetchDecodedImage(imageRequest, null)
                .subscribe(subscriber, executor)
            // This message is not withdrawn when the fetch ends, so handleTimeout relies on
            // removeActiveTask returning false for a finished task.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_EXEC_TIMEOUT, this), 10000)
        }

        fun handleTimeout() {
            if (removeActiveTask(this)) {
                logi("$imageUrl ImagePreloadTask preload timeout")
            }
        }
    }
}
