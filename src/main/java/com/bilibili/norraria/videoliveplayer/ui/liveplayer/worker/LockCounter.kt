/*
 * Counts nested acquire calls and notifies the LockListener on each acquire and whenever a release
 * leaves the count at zero; onStart reports whether any acquire is still outstanding.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import app.player.ErrorReporter2

/**
 * 锁计数器
 *
 */
class LockCounter(
    private  val listener: LockListener
) {
    private val logger = LockLogger()
    private var count = 0
    private val tag = "unknown"

    fun onStart(): Boolean {
        return count > 0
    }

    /**
     * 获取锁
     */
    fun acquire(vararg args: Any?) {
        count++
        listener.onAcquired()
    }

    /**
     * 释放锁
     *
     * @param args 第二个参数为 true 时强制将计数清零
     */
    fun release(vararg args: Any?) {
        // An unmatched release from 0 goes to -1 and is clamped back to 0 below, so onReleased
        // still fires.
        count--

        // 强制释放逻辑
        if (count < 0 || extractFlag(*args)) count = 0

        if (count == 0) listener.onReleased()
    }

    /**
     * 安全地从可变参数中提取标志位
     * Extract flag from vararg arguments safely
     */
    private fun extractFlag(vararg args: Any?): Boolean {
        return if (args.isNotEmpty() && args.size > 1) {
            try {
                // A null or non-Boolean second argument fails the cast, is reported and counts as
                // false.
                args[1] as Boolean
            } catch (e: Exception) {
                ErrorReporter2.report(e)
                false
            }
        } else {
            false
        }
    }

    interface LockListener {
        fun onAcquired()
        fun onReleased()
    }
}
