/*
 * Runs background work for the live player on shared threads: a pool for one-off tasks, a handler
 * thread for delayed tasks that can be cancelled, and a separate looper for media item callbacks.
 * Each thread and handler is built lazily under a lock on first use and is never quit here.
 */
package com.bilibili.norraria.blps.core.business

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object LiveBusinessThreads {
    private val threadPoolExecutor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // With an unbounded queue, tasks beyond the two core threads wait in the queue instead of
        // starting a third thread.
        ThreadPoolExecutor(2, 3, 2, TimeUnit.SECONDS, LinkedBlockingQueue(), BusinessThreadFactory.instance)
    }

    private val handlerThread by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        HandlerThread("LiveBusinessHandlerThread").apply { start() }
    }

    private val ijkMediaItemCallbackThread by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        HandlerThread("IjkMediaItemCallbackThread").apply { start() }
    }
    private val tHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Handler(handlerThread.looper) }

    private val ijkHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Handler(ijkMediaItemCallbackThread.looper) }

    /**
     * An exception thrown by the runnable is held in the returned Future, not thrown on a pool
     * thread.
     */
    fun submit(runnable: Runnable): Future<*> {
        return threadPoolExecutor.submit(runnable)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        tHandler.postDelayed(runnable, delayMillis)
    }

    /**
     * Cancels only pending posts made through postDelayed, since both use the same handler.
     */
    fun removeCallbacks(runnable: Runnable) {
        tHandler.removeCallbacks(runnable)
    }

    fun getCallbackLooper(): Looper {
        return ijkMediaItemCallbackThread.looper
    }
}
