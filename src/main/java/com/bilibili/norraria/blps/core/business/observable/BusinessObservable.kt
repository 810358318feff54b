/*
 * Holds a subject and calls a function on each observer in the order added. After stop, dispatch
 * skips the remaining observers, even mid-loop, and nothing resets the flag. An exception from any
 * observer is logged and ends that dispatch.
 */
package com.bilibili.norraria.blps.core.business.observable

import tv.danmaku.android.log.BLog

abstract class BusinessObservable<S, O>(private val subject: S) {

    private val tag = "BusinessObservable"
    /**
     * Volatile so a stop from another thread is seen by a running dispatch loop.
     */
    @Volatile
    private var stopped = false

    /**
     * Not locked: adding or clearing during a dispatch makes the loop throw, and dispatch's catch
     * logs it.
     */
    private val observers: MutableList<O> = mutableListOf()

    open fun getSubject(): S = subject

    fun addObserver(o: O) {
        observers.add(o)
    }

    fun dispatch(func: (O) -> Unit) {
        if (stopped) {
            return
        }
        try {
            for (observer in observers) {
                if (stopped) {
                    continue
                }
                func(observer)
            }
        } catch (e: Exception) {
            BLog.i(tag, e.message)
        }
    }

    fun stop() {
        stopped = true
    }

    fun clearObservers() {
        try {
            observers.clear()
        } catch (e: Exception) {
            BLog.i(tag, e.message)
        }
    }
}
