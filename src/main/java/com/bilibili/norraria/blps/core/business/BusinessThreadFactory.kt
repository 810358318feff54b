package com.bilibili.norraria.blps.core.business

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The threads of the live business pool (LiveBusinessThreads), numbered in creation order.
 */
class BusinessThreadFactory private constructor() : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, "LiveBusinessThread-" + count.incrementAndGet())
    }

    companion object {
        val instance = BusinessThreadFactory()
    }
}
