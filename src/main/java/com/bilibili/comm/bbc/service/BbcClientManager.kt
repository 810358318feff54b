/*
 * Manages this process's link to BbcClientManagerService: it starts and stops the service, binds
 * while references are held, and routes messages and replies from the service to listeners.
 * acquire and release keep a reference count, and the last release schedules a stop two minutes
 * later; start or acquire cancels that stop. Receivers are stored per op under a lock, and their
 * ops are sent over the binder either at registration or when a connection is made. Results come
 * back through a ResultReceiver on the shared handler and are dispatched by code: 3 for pushed
 * messages, 4 for callback replies.
 */
package com.bilibili.comm.bbc.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.os.SystemClock
import android.support.annotation.AnyThread
import android.support.annotation.GuardedBy
import android.support.annotation.WorkerThread
import android.util.Log
import android.util.SparseArray
import app.player.HandlerFactory
import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.comm.bbc.BbcResultListener
import com.bilibili.comm.bbc.OpMessage
import com.bilibili.comm.bbc.Reply
import com.bilibili.comm.bbc.protocol.MessageUtils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import tv.danmaku.android.log.BLog

object BbcClientManager {

    /**
     * True from a successful start until stop; it blocks double starts and decides whether a dead
     * binding is rebound.
     */
    private val started = AtomicBoolean(false)
    /**
     * Runs both incoming results and binder sends, so they share one thread.
     */
    private val handler = HandlerFactory.getHandler(2)

    /**
     * Guards receivers and also serves as the token for the delayed stop, so that stop can be
     * cancelled by token.
     */
    private val lock = ReentrantLock()
    @GuardedBy("lock")
    private val receivers = SparseArray<MessageListener>()

    /**
     * Reply listeners keyed by callback id and held weakly; each entry is removed once its reply
     * is dispatched.
     */
    private val callbacks = SparseArray<WeakReference<BbcResultListener>>()

    private val nextSeq = AtomicInteger(1)

    /**
     * Outstanding acquire calls not yet released; at zero the binding is dropped and a stop is
     * scheduled.
     */
    private val refCount = AtomicInteger(0)

    @JvmStatic
    val isConnected: Boolean
        get() {
            // Non-null only between onServiceConnected and a disconnect, binding death or unbind.
            return connection.receiver != null
        }

    @JvmStatic
    fun start(context: Context) {
        // Cancelling first keeps a pending delayed stop from undoing a start made within the
        // two-minute window.
        cancelScheduledStop()
        // compareAndSet lets only one caller start the service; startService3 resets the flag if
        // the start throws.
        if (started.compareAndSet(false, true)) {//starting
            startService3(context)
        } else {
            Log.e("BbcClientManager", "already running")
        }
    }

    @JvmStatic
    fun acquire(context: Context) {
        cancelScheduledStop()
        if (!started.get()) {
            start(context)
        }
        // The bind runs on the main thread and checks isConnected at that time.
        refCount.getAndIncrement()
        MainThread2.runOnMainThreadOrPost {
            if (!isConnected) {
                bindService2(context)
            }
        }
    }

    @JvmStatic
    fun release(context: Context) {
        // The value taken here decides whether to schedule the stop, while the posted block
        // re-reads the count, so an acquire that lands in between keeps the binding.
        val remaining = refCount.decrementAndGet()
        MainThread2.runOnMainThreadOrPost {
            if (isConnected && refCount.get() == 0) {
                unbindService2(context)
            }
        }
        // With two acquires, the first release leaves 1 and does nothing; the second leaves 0,
        // unbinds and schedules the stop.
        if (remaining == 0) {
            scheduleStop(context)
        }
    }

    @JvmStatic
    fun stop(context: Context) {
        cancelScheduledStop()
        // Unbinding before stopService matters because Android keeps a bound service alive even
        // after it is stopped.
        if (started.compareAndSet(true, false)) {
            if (isConnected) {
                unbindService2(context)
            }
            stopService3(context)
        } else {
            Log.e("BbcClientManager", "not Running")
        }
    }

    @JvmStatic
    @AnyThread
    @Throws(IllegalStateException::class)
    fun registerReceiver(op: Int, receiver: MessageListener) {
        // Rejects ops outside MessageUtils.largeIdRange with IllegalArgumentException.
        validateOp(op)
        lock.lock()
        try {
            // A second receiver for the same op is logged and dropped; the first one stays.
            if (receivers.indexOfKey(op) >= 0) {
                Log.e("BbcClientManager", "Exist a receiver for $op!")
            } else {
                receivers.put(op, receiver)
            }
        } finally {
            lock.unlock()
        }
        // Sent at once only when connected; otherwise onServiceConnected sends every registered op
        // in one batch.
        if (isConnected) {
            connection.sendOp(op)
        }
    }

    @JvmStatic
    private fun validateOp(op: Int) {
        if (!MessageUtils.largeIdRange.contains(op)) {
            // The message gives the accepted range as 1000 to 9999.
            throw IllegalArgumentException("illegal operation " + op + "! should be 1000~9999")
        }
    }

    @JvmStatic
    private fun rebindService() {
        BLog.d("BbcClientManager", "call rebindService")
        // The application context is used because no caller context is available here; if it is
        // null, nothing is rebound.
        val context = BiliContext.application()
        if (context != null) {
            bindService2(context)
        }
    }

    private fun cancelScheduledStop() {
        // Removes only what was posted with the lock as token, which is the delayed stop.
        HandlerFactory.getHandler(0).removeCallbacksAndMessages(lock)
    }

    /**
     * Stops the service two minutes after the last reference is released, unless it is acquired again.
     */
    private fun scheduleStop(context: Context) {
        // postAtTime counts on the uptime clock, so time spent in deep sleep does not count toward
        // the delay.
        HandlerFactory.getHandler(0).postAtTime({ stop(context) }, lock,
                SystemClock.uptimeMillis() + 120000)
    }

    @JvmStatic
    private fun startService3(context: Context) {
        val intent = Intent(context, BbcClientManagerService::class.java)
        try {
            context.applicationContext.startService(intent)
        } catch (e: RuntimeException) {
            // Resetting the flag lets a later start try again.
            started.set(false)
        }
    }

    @JvmStatic
    private fun bindService2(context: Context) {
        var intent = Intent(context, BbcClientManagerService::class.java)
        // The ResultReceiver and process name travel in the bind intent, where getResultReceiver
        // and getClientName read them back.
        intent = intent.putResultReceiver(resultReceiver)
        intent = intent.putClientName()
        var succeed = false
        try {
            // A thrown error or a false return is only logged, and isConnected stays false.
            succeed = context.applicationContext.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE)
        } catch (e: RuntimeException) {
        }
        BLog.d("BbcClientManager", "Bound service: " + succeed)
    }

    @JvmStatic
    private fun unbindService2(context: Context) {
        BLog.d("BbcClientManager", "call disconnectService")
        try {
            context.applicationContext.unbindService(connection)
        } catch (e: RuntimeException) {
        }

        // Android does not call onServiceDisconnected for an explicit unbind, so the binder handle
        // is cleared here on the main thread.
        MainThread2.postToMainThread { connection.receiver = null }
    }

    @JvmStatic
    private fun stopService3(context: Context) {
        BLog.d("BbcClientManager", "call stopService")
        val intent = Intent(context, BbcClientManagerService::class.java)
        try {
            context.applicationContext.stopService(intent)
        } catch (e: RuntimeException) {
        }
    }

    @JvmStatic
    @WorkerThread
    private fun dispatchReply(callbackId: Int, result: Reply?) {
        // Id 0 means no callback. A matching entry is removed even when its listener has already
        // been collected.
        if (callbackId != 0 && result != null) {
            val index = callbacks.indexOfKey(callbackId)
            if (index >= 0) {
                val callback: BbcResultListener? = callbacks.valueAt(index).get()
                if (callback != null) {
                    callback.onResult(result)
                }
                callbacks.removeAt(index)
            }
        }
    }

    @JvmStatic
    @WorkerThread
    private fun dispatchMessage(message: OpMessage?) {
        if (message != null) {
            // The lock is held only for the lookup, so onMessage runs without it.
            val receiver = lock.withLock { receivers.get(message.op) }
            receiver.onMessage(message)
        }
    }

    /**
     * Results arrive on handler, so dispatchMessage and dispatchReply run on that thread.
     */
    private val resultReceiver = object : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            when (resultCode) {
                3 -> dispatchMessage(resultData?.getMessage())
                // The callback id sits in the bundle beside the encoded reply; a missing bundle
                // gives id 0, which dispatchReply ignores.
                4 -> dispatchReply(resultData?.getInt("bbc_op_callbackid") ?: 0,
                        resultData?.getReply())
            }
        }
    }

    private val connection = ServiceConnectionImpl(handler)

    /**
     * Holds the binder interface to the service and pushes registered ops to it, always through
     * posts to handler.
     */
    private class ServiceConnectionImpl(private val handler: Handler) : ServiceConnection {
        var receiver: IResultReceiver? = null

        override fun onServiceDisconnected(className: ComponentName?) {
            receiver = null
        }

        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            receiver = IResultReceiver.Stub.asInterface(service)
            // Ops registered before the connection existed are sent here.
            if (lock.withLock { receivers.size() } > 0) {
                sendAllOps()
            }
        }

        // Clears the handle and rebinds through the application context, but only while the
        // manager is still started.
        override fun onBindingDied(name: ComponentName?) {
            BLog.d("BbcClientManager", "onBindingDied $name isRunning=${started.get()}")
            receiver = null
            // Rebind only while the service is still meant to be running.
            if (started.get()) {
                rebindService()
            }
        }

        private fun sendAllOps() {
            // The receiver list and binder are read when the runnable runs, not when it is posted,
            // so registrations made in between are included.
            val runnable = Runnable  {
                if (lock.withLock { receivers.size() } > 0) {
                    val receiver: IResultReceiver? = receiver
                    if (receiver != null) {
                        try {
                            val args = Bundle()
                            // keysToArray runs under the lock because receivers can change from
                            // any thread.
                            args.putIntArray("bbc_ops", lock.withLock { MessageParcelCodec.keysToArray(receivers) })
                            receiver.send(1, args)
                        } catch (ignore: DeadObjectException) {
                            // A dead binder is handled like a dead binding: the handle is cleared
                            // and rebound if the manager is still started.
                            onBindingDied(null)
                        } catch (e: RemoteException) {
                            BLog.w("BbcClientManager", "dial remote failure: " + e.message)
                        }

                    }
                }
            }
            handler.post(runnable)
        }

        @AnyThread
        fun sendOp(op: Int) {
            // If the connection is gone by the time this runs, the op is not sent here; sendAllOps
            // sends it on the next connect.
            handler.post {
                val receiver: IResultReceiver? = receiver
                if (receiver != null) {
                    try {
                        val args = Bundle()
                        args.putIntArray("bbc_ops", intArrayOf(op))
                        receiver.send(1, args)
                    } catch (ignore: DeadObjectException) {
                        onBindingDied(null)
                    } catch (e: RemoteException) {
                        BLog.w("BbcClientManager", "dial remote failure: " + e.message)
                    }
                }
            }
        }
    }
}
