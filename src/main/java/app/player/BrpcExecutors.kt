/*
 * Holds one process-wide thread pool, built when the object is first used and exposed through
 * executor. Core size is the CPU count with a floor of two, and one extra thread is allowed. Idle
 * threads above the core size exit after thirty seconds.
 */
package app.player

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

object BrpcExecutors {
    private const val POOL_MAX_TIME_SEC = 30L

    private var QUEUE_CAPACITY = 1000

    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

    private val POOL_CORE_SIZE = max(CPU_COUNT, 2)

    private val executorService: ExecutorService = createExecutor()

    private val registry = TrackerRegistry()

    val executor: ExecutorService
        get() = executorService

    private fun createExecutor(): ExecutorService {
        // The bounded queue is filled before the extra thread starts. When the queue holds 1000
        // tasks and all threads are busy, DiscardOldestPolicy drops the longest-queued task to
        // make room.
        return ThreadPoolExecutor(
            POOL_CORE_SIZE,
            POOL_CORE_SIZE + 1,
            POOL_MAX_TIME_SEC,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(QUEUE_CAPACITY),
            NamedThreadFactory(),
            ThreadPoolExecutor.DiscardOldestPolicy()
        )
    }

    private class NamedThreadFactory : ThreadFactory {
        private val counter = AtomicInteger(1)

        /**
         * Threads are numbered from 1 upward, so the first thread is "BrpcExecutor #1".
         */
        override fun newThread(runnable: Runnable): Thread {
            return Thread(runnable, "BrpcExecutor #" + counter.getAndIncrement())
        }
    }
}
