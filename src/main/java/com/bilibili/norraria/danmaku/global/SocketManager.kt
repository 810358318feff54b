/*
 * Keeps danmaku SocketTasks keyed by their config's hashCode, runs each task on a pool of at most
 * four threads, and sits between every socket and its caller's callback. connect swaps the
 * config's listener for circleListener and stores the original in listeners, and circleListener
 * forwards an event only while that socket is still registered. When a socket reports an error
 * code it is closed, then either reported onward if the network is available, or its config is
 * kept in configs for a later connectAll. A HandlerThread drives a repeating 30-second timeout per
 * live socket.
 */
package com.bilibili.norraria.danmaku.global

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.SparseArray
import app.player.HandlerFactory
import app.player.LiveLog
import app.SocketContext
import app.player.Tagged
import com.bilibili.base.BiliContext
import com.bilibili.norraria.danmaku.sockets.DanmakuSocketCallback
import com.bilibili.norraria.danmaku.sockets.NetworkChangeReceiver
import com.bilibili.norraria.danmaku.sockets.SocketTask
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class SocketManager : Tagged {

    companion object {
        const val MSG_TIME_OUT: Int = 0
        /**
         * 1000 * 30 = 30,000 ms, so the delay between timeout messages is 30 seconds.
         */
        const val DEFAULT_RECEIVE_TIME: Long = 1000 * 30
    }

    /**
     * Guarded by its own monitor, which also guards listeners.
     */
    private val sockets = SparseArray<SocketTask>()
    private val configs = SparseArray<SocketContext>()
    private val listeners = SparseArray<DanmakuSocketCallback>()
    private val handlerThread = HandlerThread("SocketManager")
    /**
     * Core size 0 and a SynchronousQueue mean no task waits in a queue. An execute call needs an
     * idle thread or a new one up to the fourth, or else DumpRejectHandler runs. Idle threads end
     * after 30 seconds.
     */
    private val executor: ThreadPoolExecutor = ThreadPoolExecutor(0,
        4,
        30000L,
        TimeUnit.MILLISECONDS,
        SynchronousQueue<Runnable>(),
        DumpRejectHandler())
    private var receiver: NetworkChangeReceiver? = null
    private var handler: Handler? = null

    private val circleListener: DanmakuSocketCallback = object : DanmakuSocketCallback {
        override fun onStatusWithCode(socketTag: Int, code: Int) {
            // Runs on the handler from HandlerFactory.getHandler(0), not on the caller's thread.
            HandlerFactory.getHandler(0).post(Runnable {
                // close returns null if the tag was already removed, so a socket closed earlier is
                // neither reported nor stored again.
                val socketTask = close(socketTag)

                // 只要网络是正常的，就可以直接回调
                val networkAvailable = receiver?.isNetworkAvailable(BiliContext.application)
                log("onSocketCloseWithError tag = $socketTag, networkAvailable = $networkAvailable")
                if (networkAvailable == true) {
                    socketTask?.let { getListener(socketTag) }?.onStatusWithCode(socketTag, code)
                } else {
                    // 把这里关掉的socket，都记录在本地队列里
                    socketTask?.let { configs.putSocket(it.config.hashCode(), it.config) }
                }
            })

        }

        override fun onStatusWithTime(socketTag: Int, time: Long) {
            // These forwarders reach the caller only while the socket is still registered and a
            // listener exists for its tag.
            getSocket(socketTag)?.let { getListener(socketTag) }?.onStatusWithTime(socketTag, time)
        }

        override fun onStatus(socketTag: Int) {
            log("onConnectTimeout tag = $socketTag")
            getSocket(socketTag)?.let { getListener(socketTag) }?.onStatus(socketTag)
        }

        override fun onTimeout(socketTag: Int, time: Long) {
            getSocket(socketTag)?.let { getListener(socketTag) }?.onTimeout(socketTag, time)
            log("onConnectSuccess tag = $socketTag")
            // Marks the socket with status 7, then starts a chain of timeout messages that
            // handleMessage keeps rescheduling.
            getSocket(socketTag)?.setStatus(7)
            handler?.sendMessageDelayed(handler?.obtainMessage(MSG_TIME_OUT, socketTag), DEFAULT_RECEIVE_TIME)
        }
    }

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper, object : Handler.Callback {
            override fun handleMessage(message: Message?): Boolean {
                return when (message?.what) {
                    MSG_TIME_OUT -> {
                        // obtainMessage stored the tag as a boxed Int in obj, so this cast reads
                        // it back.
                        val socketTag = message.obj as Int
                        getSocket(socketTag)?.let { socketTask ->
                            updateStatus(socketTag, 2)
                            handler?.sendMessageDelayed(handler?.obtainMessage(MSG_TIME_OUT, socketTag),
                                DEFAULT_RECEIVE_TIME)
                        }
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        })
    }

    inner class DumpRejectHandler : RejectedExecutionHandler {
        override fun rejectedExecution(task: Runnable, pool: ThreadPoolExecutor) {
            // Throws instead of dropping the task, so the rejected connect reaches its catch block
            // with a list of the current sockets in the message.
            throw RejectedExecutionException("current socket dump = ${dump()}")
        }
    }

    inner class SocketFactory {
        fun create(config: SocketContext): SocketTask {
            return SocketTask(config)
        }
    }

    fun connect(config: SocketContext?) {
        if (config == null) {
            LiveLog.logError(tag) { "connect socket, but config == null" }
            return
        }

        try {
            // The receiver is created and registered once, on the first connect. A registration
            // failure is only logged, and connecting goes on.
            if (receiver == null) {
                receiver = NetworkChangeReceiver(this)
                BiliContext.application?.registerReceiver(receiver, receiver?.createIntentFilter())
            }
        } catch (t: Exception) {
            LiveLog.logError(tag) { "connect registerReceiver t= $t" }
        }
        log("connect tag = ${config.describe()}")
        // Without the identity check, reconnecting a stored config whose listener is already
        // circleListener would overwrite the caller's listener with circleListener.
        config.listener?.let { if (it !== circleListener) synchronized(sockets) { listeners.put(config.hashCode(), it) } }
        config.listener = circleListener
        try {
            val task = SocketFactory().create(config)
            executor.execute(task)
            // Stored only after execute succeeds, so a rejected task never shows up in sockets.
            synchronized(sockets) { sockets.putSocket(config.hashCode(), task) }
        } catch (e: Exception) {
            log("SocketThreadPool e = $e")
        }
    }

    fun close(tag: Int): SocketTask? {
        log("close tag = $tag")
        synchronized(sockets) {
            sockets[tag]?.close()
            val socket = sockets[tag]
            sockets.delete(tag)
            return socket
        }
    }

    fun pauseSocket(tag: Int) {
        getSocket(tag)?.pause()
    }

    fun resumeSocket(tag: Int) {
        getSocket(tag)?.resume()
    }

    fun closeAll() {
        log(dump())
        synchronized(sockets) {
            sockets.forEachValue { it.close() }
            sockets.clear()
        }
    }

    fun connectAll() {
        // Reconnects every config kept while the network was down, then empties the store.
        configs.forEachValue { connect(it) }
        configs.clear()
    }

    fun destroy() {
        // Drops pending timeout messages before the thread stops.
        handler?.removeCallbacksAndMessages(null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // quitSafely, available from API 18, still handles messages already due. quit discards
            // them all.
            handlerThread.quitSafely()
        } else {
            handlerThread.quit()
        }
        closeAll()
        configs.clear()
        // Clearing listeners means any callback that arrives late finds no one to forward to.
        synchronized(sockets) { listeners.clear() }
        // shutdownNow interrupts running socket tasks and discards tasks not yet started.
        executor.shutdownNow()
        try {
            if (receiver != null) {
                BiliContext.application?.unregisterReceiver(receiver)
            }
        } catch (t: Exception) {
            LiveLog.logError(tag) { "destroy unregisterReceiver t= $t" }
        }
    }

    fun updateStatus(tag: Int, status: Int) {
        getSocket(tag)?.setStatus(status)
    }

    private fun getSocket(tag: Int): SocketTask? {
        return synchronized(sockets) { sockets[tag] }
    }

    private fun getListener(tag: Int): DanmakuSocketCallback? {
        return synchronized(sockets) { listeners[tag] }
    }

    override fun getTag(): String {
        return "SocketManager"
    }

    private fun log(msg: String) {
        LiveLog.logInfo(tag) { msg }
    }

    /**
     * Used both in the closeAll log and in the rejection message.
     */
    private fun dump(): String {
        val builder = StringBuilder()
        builder.append("dumpAllLiveSocket --> ").append("\n")
        synchronized(sockets) { sockets.forEachValue { builder.append(it.config.describe()).append("\n") } }
        return builder.toString()
    }
}
