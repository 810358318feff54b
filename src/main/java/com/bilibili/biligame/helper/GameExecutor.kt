/*
 * Holds one shared thread pool, built when the companion is first initialized and exposed through
 * getInstance.
 */
package com.bilibili.biligame.helper

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class GameExecutor private constructor() {

    val executor: ExecutorService = createExecutor()

    companion object {

        // These must stay declared above instance: companion fields initialize in order, so moving
        // them below would make createExecutor read POOL_SIZE as 0.
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        private val POOL_SIZE = Math.max(CPU_COUNT, 2)

        // With one core thread, extra threads start only once 256 tasks are queued; at the cap,
        // e.g. 5 threads on 4 CPUs, the oldest queued task is dropped. Each call builds a new
        // pool.
        fun createExecutor(): ExecutorService {
            val core = 1
            val max = POOL_SIZE + 1
            val keepAliveTime = 30L
            val unit = TimeUnit.SECONDS
            val queue: BlockingQueue<Runnable> = LinkedBlockingQueue(256)
            val threadFactory: ThreadFactory = DispatcherThreadFactory()
            val policy = ThreadPoolExecutor.DiscardOldestPolicy()
            return ThreadPoolExecutor(core, max, keepAliveTime, unit, queue, threadFactory, policy)
        }

        @Volatile
        private var instance: GameExecutor = GameExecutor()

        private class DispatcherThreadFactory : ThreadFactory {
            private val threadCounter = AtomicInteger(1)

            override fun newThread(r: Runnable): Thread {
                return Thread(r, "ExecutorDispatcher #" + threadCounter.andIncrement)
            }
        }

        @JvmStatic
        fun getInstance(): GameExecutor {
            return instance
        }

    }

}
