/*
 * Process-wide singleton that broadcasts subscription outcomes to registered observers. Any thread
 * may call the post methods, which queue the notification on the main looper, so observers always
 * receive onStateChanged on the main thread. Observers are held until they are explicitly removed,
 * and each one receives every broadcast as one of the three integer codes.
 */
package com.bilibili.app.comm.channelsubscriber

import android.os.Handler
import android.os.Looper
import java.util.Collections

class ChannelSubscribeWatcher private constructor() {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Synchronized list so that add and remove can be called from any thread.
     */
    private val sObserver = Collections.synchronizedList(java.util.ArrayList<Observer>())

    /**
     * Posting rather than calling directly keeps observer callbacks on the main thread, whichever
     * thread completed the request.
     */
    fun postSubscribe() {
        mainHandler.post(FunctionRunnable(function = { doNotifySubscribe() }))
    }

    fun postUnsubscribe() {
        mainHandler.post(FunctionRunnable(function = { doNotifyUnsubscribe() }))
    }

    fun postUpdate() {
        mainHandler.post(FunctionRunnable(function = { doNotifyUpdate() }))
    }

    private fun doNotifySubscribe() {
        for (observer in sObserver) {
            observer.onStateChanged(SUBSCRIBE_SUCCESS)
        }
    }

    private fun doNotifyUnsubscribe() {
        for (observer in sObserver) {
            observer.onStateChanged(UNSUBSCRIBE_SUCCESS)
        }
    }

    private fun doNotifyUpdate() {
        for (observer in sObserver) {
            observer.onStateChanged(UPDATE_SUCCESS)
        }
    }

    fun addObserver(observer: Observer) {
        sObserver.add(observer)
    }

    /**
     * Removing an observer that was never added does nothing.
     */
    fun removeObserver(observer: Observer) {
        if (sObserver.contains(observer)) {
            sObserver.remove(observer)
        }
    }

    interface Observer {
        fun onStateChanged(type: Int)
    }

    companion object {
        /**
         * Codes passed to onStateChanged.
         */
        const val SUBSCRIBE_SUCCESS = 1
        const val UNSUBSCRIBE_SUCCESS = 2
        const val UPDATE_SUCCESS = 3

        /**
         * Created lazily on first access to instance, with lazy's default thread-safe
         * initialisation.
         */
        private val instanceLazy = lazy { ChannelSubscribeWatcher() }
        val instance: ChannelSubscribeWatcher
            get() {
                return instanceLazy.value
            }
    }
}
