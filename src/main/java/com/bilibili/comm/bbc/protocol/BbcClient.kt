/*
 * Keeps one long-lived socket session with a server node: callers queue operation messages and
 * register handlers for server-pushed ops, while one background reactor thread fetches nodes,
 * connects, authenticates, then alternates between writing queued requests and reading replies.
 * Outgoing messages pass through the bounded messageQueue to the reactor. The reactor tags each
 * message with a sequence number and holds its weakly referenced listener in pendingRequests until
 * a reply carrying that sequence arrives. Incoming frames are decoded by content type, answered to
 * the waiting listener, and routed to the built-in reply handler or the handler registered for
 * their op. start must precede send, register and unregister, and every ClientListener event is
 * posted through config.callbackExecutor.
 */
package com.bilibili.comm.bbc.protocol

import android.support.annotation.AnyThread
import android.support.annotation.GuardedBy
import android.text.TextUtils
import android.util.SparseArray

import app.player.NetworkMonitor

import com.bilibili.comm.bbc.JsonOpMessage
import com.bilibili.comm.bbc.NodeList
import com.bilibili.comm.bbc.Node
import com.bilibili.comm.bbc.OpMessage
import com.bilibili.comm.bbc.BbcResultListener
import com.bilibili.comm.bbc.BbcSource
import com.bilibili.comm.bbc.ExecutorCallback
import com.bilibili.comm.bbc.BbcJob
import com.bilibili.comm.bbc.Reply
import com.bilibili.comm.bbc.RejectedFetchException
import com.bilibili.comm.bbc.emptyMessage
import com.bilibili.comm.bbc.toInetSocketAddress

import java.io.IOException
import java.io.InterruptedIOException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketAddress
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.util.LinkedHashMap
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.withLock

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tv.danmaku.android.log.BLog
import tv.danmaku.android.util.StringParseUtils

/**
 * config supplies timeouts, auth fields and the executor that runs listener callbacks;
 * nodesRepository supplies both the node list and the retry policy consulted between fetch rounds.
 */
class BbcClient constructor(private val config: ClientConfig, private val nodesRepository: BbcSource) {
    /**
     * Maps op to the job for server-pushed messages of that op; keys inside the large id range are
     * also sent as the accepts list at auth time, so ops registered before connecting still reach
     * the server.
     */
    private val handlers = SparseArray<BbcJob>()
    /**
     * Bounded deque shared by caller threads and the reactor, with capacity config.connectTimeout
     * entries; failed writes are pushed back to the front so they go first on the next connection.
     */
    private val messageQueue = LinkedBlockingDeque<Pair<OpMessage, WeakReference<BbcResultListener>>>(config.connectTimeout)
    /**
     * Shared request sequence starting at 1; auth and heartbeat frames also consume numbers, but
     * only queued messages get a pendingRequests entry.
     */
    private val sequence: AtomicInteger = AtomicInteger(1)

    /**
     * Readers check running/shutdown under the read lock; flag changes and thread replacement
     * happen under the write lock so start, shutdown and network changes do not interleave.
     */
    private val rwLock = ReentrantReadWriteLock()
    private val readLock = rwLock.readLock()
    private val writeLock = rwLock.writeLock()

    /**
     * Write lock protected field:
     */
    @GuardedBy("w")
    @Volatile
    private var running = false

    @GuardedBy("w")
    @Volatile
    private var shutdown = false

    /**
     * At most one reactor at a time; replaced only under the write lock, by startThread or the
     * network listener.
     */
    @GuardedBy("w")
    private var connectThread: ReactorThread? = null
    var listener: ClientListener? = null

    @AnyThread
    fun start() {
        // The read-locked check lets repeated start calls return early without taking the write
        // lock.
        readLock.withLock {
            if (running) return
        }
        writeLock.withLock {
            running = true
            // enter ready state.
            // check network state
            val netConnected = NetworkMonitor.getInstance().isOnlineNetwork()
            // Without network no thread starts here; the connectivity listener registered below
            // starts one on a later network change, unless that change's reason is 3.
            if (netConnected) {
                // fetch nodes and start connecting
                startThread()
            } else {
                BLog.w(TAG, "no activated network! wait...")
            }
            // add network state listener, check if network changed from disconnect to active state.
            // if active, start connect.
            NetworkMonitor.getInstance().addListener(connectivityListener)
            // onStarted is posted even when no reactor was started for lack of network.
            config.callbackExecutor.execute(Function0Runnable { listener?.onStarted(this@BbcClient) })
        }
    }

    @AnyThread
    @JvmOverloads
    fun shutdown(byServer: Boolean = false) {
        // Proceeds when not yet shut down or still running, so a second shutdown after the first
        // returns at once.
        val shouldExecute = readLock.withLock { !shutdown || running }
        if (!shouldExecute) return
        writeLock.withLock {
            shutdown = true
            running = false
            // Stopping sets the thread's flag and interrupts it; the reactor then fails its
            // pending callbacks and posts onDisconnected itself.
            stopThread()
            // After clearing, later server pushes for previously registered ops find no handler.
            handlers.clear()
            NetworkMonitor.getInstance().removeListener(connectivityListener)
            config.callbackExecutor.execute(Function0Runnable {
                listener?.onShutdown(this@BbcClient, byServer)
            })
        }
    }

    /**
     * An existing thread is replaced only once its shutdownFlag is set, so calling this while a
     * live reactor exists does nothing; keepAlive is only forwarded to onConnectionState after a
     * successful auth.
     */
    private fun startThread(keepAlive: Boolean = false) {
        connectThread?.let {
            if (!it.shutdownFlag.get()) return
        }
        connectThread = ReactorThread(keepAlive).apply {
            start() // begin to connect
        }
    }

    private fun stopThread() {
        // close current connect thread
        connectThread?.shutdown()
        connectThread = null
    }

    /**
     * True only while running and after the server accepted auth on the current connection, since
     * ReplyHandler sets the thread's flag.
     */
    fun isConnected(): Boolean = readLock.withLock {
        if (!running) return false
        return connectThread?.isConnected() ?: false
    }

    fun isShutdown(): Boolean = readLock.withLock { shutdown }

    /**
     * Throws IllegalStateException before start or after shutdown and IllegalArgumentException for
     * an op outside the large id range; otherwise the message is only queued and is written once
     * the reactor is connected.
     */
    @JvmOverloads
    fun send(message: OpMessage, h: BbcResultListener? = null) {
        checkRunning()
        checkOperation(message.op)
        enqueue(message, h)
    }

    /**
     * Ops are validated and stored one at a time, so an invalid op midway throws after earlier
     * ones are registered; when connected one op-14 request per op is queued with the same
     * listener, otherwise the ops reach the server via the auth accepts list.
     */
    @JvmOverloads
    fun register(ops: IntArray, handler: BbcJob, h: BbcResultListener? = null) {
        checkRunning()
        if (ops.isEmpty()) return
        ops.forEach {
            checkOperation(it)
            handlers.put(it, handler)
            if (isConnected()) {
                enqueue(JsonOpMessage(14, "operation" to it), h)
            }
        }
    }

    /**
     * The local handler is removed at once; the server is told with an op-16 request only when
     * connected, otherwise the next auth omits this op.
     */
    @JvmOverloads
    fun unregister(op: Int, h: BbcResultListener? = null) {
        checkRunning()
        checkOperation(op)
        handlers.delete(op)
        if (isConnected()) {
            enqueue(JsonOpMessage(16, "operation" to op), h)
        }
    }

    /**
     * Same as the single-op form applied in order; an invalid op throws after earlier ops were
     * already removed.
     */
    @JvmOverloads
    fun unregister(ops: IntArray, h: BbcResultListener? = null) {
        checkRunning()
        if (ops.isEmpty()) return
        ops.forEach {
            checkOperation(it)
            handlers.delete(it)
            if (isConnected()) {
                enqueue(JsonOpMessage(16, "operation" to it), h)
            }
        }
    }

    /**
     * The error text names 1000 to 9999 as the accepted range.
     */
    private fun checkOperation(op: Int) {
        if (!MessageUtils.largeIdRange.contains(op)) {
            throw IllegalArgumentException("illegal operation $op! should be 1000~9999")
        }
    }

    /**
     * A full queue is reported to the listener as a RejectedExecutionException reply instead of
     * blocking; with a null listener the rejection is silent. The listener is held weakly, so a
     * reply arriving after it was collected is dropped.
     */
    private fun enqueue(o: OpMessage, callback: BbcResultListener?) {
        if (messageQueue.remainingCapacity() == 0) {
            callback?.let { toCallbackSink(it).execute(Reply(error = RejectedExecutionException("message queue is full"))) }
        } else {
            messageQueue.offer(o to WeakReference(callback))
        }
    }

    /**
     * running is tested first, so before start the error is "not start" even if shutdown is set.
     */
    private fun checkRunning() {
        readLock.withLock {
            if (!running) throw IllegalStateException("not start")
            if (shutdown) throw IllegalStateException("already shutdown")
        }
    }

    /**
     * Built fresh for every auth attempt so the accepts list reflects the handlers registered so
     * far; config.onConnectionLost runs each time before the fields are read.
     */
    fun createAuthMessage(): OpMessage {
        config.onConnectionLost()
        val auth = JSONObject()
        auth.put("device_id", config.authToken)
        auth.put("access_key", config.accessKey)
        auth.put("platform", config.platform)
        auth.put("mobi_app", config.osName)
        auth.put("build", config.maxRetries)
        auth.put("inner_versioncode", config.heartbeatInterval)
        auth.put("buvid", config.ticket)
        auth.put("accepts", buildAcceptsArray(handlers))
        auth.put("accept_version", config.pendingMessages)
        val authString = auth.toString()
        return JsonOpMessage(MSG_AUTH, authString)
    }

    @Throws(JSONException::class)
    fun createAckMessage(msgid: String): OpMessage {
        val ack = JSONObject()
        ack.put("msg-id", msgid)
        val ackString = ack.toString()
        return JsonOpMessage(MSG_MESSAGE_ACK, ackString)
    }

    /**
     * Walks the SparseArray by index and keeps only keys inside the large id range, in ascending
     * key order since SparseArray keeps keys sorted.
     */
    private fun buildAcceptsArray(array: SparseArray<BbcJob>): JSONArray {
        val size = array.size()
        val accepts = JSONArray()
        for (i in 0 until size) {
            val key = array.keyAt(i)
            if (MessageUtils.largeIdRange.contains(key))
                accepts.put(key)
        }
        return accepts
    }

    /**
     * Heartbeats carry no body; their op-3 replies are only logged by ReplyHandler.
     */
    private fun createHeartbeat(): OpMessage {
        return emptyMessage(MSG_HEARTBEAT)
    }

    private fun selectCodec(contentType: Byte): Decoder<OpMessage> = when (contentType.toInt()) {
        1 -> ResponseDecoder
        0 -> {
            // Content type 0 uses the JSON decoder only when retryEnabled is true. Type 1
            // always uses ResponseDecoder, and any other type is decoded raw.
            if (config.retryEnabled) {
                JsonMessageDecoder
            } else {
                ResponseDecoder
            }
        }
        else -> RawMessageDecoder
    }

    /**
     * Listeners that already are ExecutorCallback are reused; others are wrapped so their replies
     * run on config.callbackExecutor.
     */
    private fun toCallbackSink(h: BbcResultListener): ExecutorCallback {
        return h as? ExecutorCallback ?: ExecutorCallback(config.callbackExecutor, h)
    }

    /**
     * Owns one connection session, created per start or network change; once run returns it does
     * not restart, so reconnecting needs a new instance from startThread.
     */
    private inner class ReactorThread(private val keepAlive: Boolean) : Thread("bbc-client@${this@BbcClient.hashCode()}") {
        /**
         * Set false before each node's session and true only by an auth reply with code 0;
         * isConnected reads it from other threads without locking.
         */
        private var connected: Boolean = false

        /**
         * Read and write thread protected fields:
         */
        var shutdownFlag = AtomicBoolean(false)

        /**
         * Keyed by request sequence and touched only on the reactor thread; entries whose reply
         * never comes stay until notifyFailure clears them.
         */
        private val pendingRequests = LinkedHashMap<Int, WeakReference<BbcResultListener>>()

        /**
         * Ends when shutdownFlag is seen at the loop head or an exception escapes; in the first
         * case finalException stays null and notifyFailure falls back to a ConnectException.
         * attempt counts fetch rounds from 1.
         */
        override fun run() {
            config.callbackExecutor.execute(Function0Runnable { listener?.onConnecting() })
            var finalException: Throwable? = null
            try {
                var attempt = 1
                while (!shutdownFlag.get()) {
                    val nodes = fetchNodes(attempt++)
                    BLog.dfmt(TAG, "fetched node list: %s", nodes)
                    nodes?.let { connectNodes(nodes) }

                    checkInterrupted() // if shutdown, return immediately

                    // start retry connect to cores
                    val policy = nodesRepository.getRetryPolicy()
                    if (policy.isWithinMaxDelay) {
                        val nextDelay = policy.nextDelay()
                        BLog.i(TAG, "retry fetch... and wait $nextDelay ms")
                        Thread.sleep(nextDelay.toLong())
                    } else {
                        BLog.w(TAG, "Abort retry again! shutdown...")
                        throw RejectedFetchException(message = "no more chance to retry connect")
                    }
                }
            } catch (e: InterruptedException) {
                // Logged as an error only when neither the flag nor the interrupt status accounts
                // for the InterruptedException.
                if (!shutdownFlag.get() && !this.isInterrupted) {
                    BLog.e(TAG, "Unexpected interrupt!!! Something went wrong!", e)
                }
                finalException = e
            } catch (e: RejectedFetchException) {
                finalException = e
            } catch (e: Exception) {
                BLog.e(TAG, "Uncaught exception! shutdown=${shutdownFlag.get()}", e)
                finalException = e
            }
            // The flag is set before pending callbacks are failed, so startThread will treat this
            // thread as replaceable.
            connected = false
            shutdownFlag.compareAndSet(false, true)
            notifyFailure(finalException)
            BLog.i(TAG, "$this all task done, going to die.")
            config.callbackExecutor.execute(Function0Runnable { listener?.onDisconnected() })
        }

        /**
         * notify all pending message action that failed.
         */
        private fun notifyFailure(finalException: Throwable?) {
            // Each pending listener still reachable receives the same error reply; entries whose
            // listener was collected are skipped.
            val reply = Reply(error = finalException ?: ConnectException("cannot connect to server"))
            pendingRequests.asSequence()
                    .map { it.value.get() }
                    .forEach { cb -> cb?.let { toCallbackSink(it).execute(reply) } }
            pendingRequests.clear()
        }

        /**
         * try connect to each node to find working node
         */
        private fun connectNodes(nodes: NodeList) {
            // Nodes are tried in list order; a failed connect or a session ending in an I/O or
            // protocol error moves on to the next node.
            loop@ for (node in nodes) {
                checkInterrupted() // if shutdown, break connect loop immediately
                // Losing the network throws ConnectException out of connectNodes, which run
                // catches as a fatal error that ends the thread.
                if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                    BLog.w(TAG, "no network, break")
                    throw ConnectException("no network")
                }
                val conn = try {
                    config.callbackExecutor.execute(Function0Runnable { listener?.onNodeConnecting(node) })
                    connect(node.toInetSocketAddress())
                } catch (e: IOException) {
                    BLog.w(TAG, "try connect to next one", e)
                    config.callbackExecutor.execute(Function0Runnable { listener?.onNodeFailed(node, e) })
                    continue@loop // try next
                } catch (e: Throwable) {
                    // try next node
                    BLog.w(TAG, "unexpected error", e)
                    config.callbackExecutor.execute(Function0Runnable { listener?.onNodeFailed(node, e) })
                    continue@loop
                }
                try {
                    // Reset so every new connection starts with auth in readReplies.
                    connected = false
                    if (conn.isConnected) {
                        config.callbackExecutor.execute(Function0Runnable { listener?.onNodeConnected(node) })
                        // The node's heartbeat is in seconds; e.g. 30 gives a 30000 ms interval
                        // with 3000 ms slack.
                        timeoutTracker.setTimeout(node.heartbeat * 1000)
                        BLog.dfmt(TAG, "connected to %s, local = %s", conn.remoteAddress, conn.localAddress)
                        readReplies(conn)
                    } else {
                        BLog.w(TAG, "not finish connect to ${conn.remoteAddress}, local = ${conn.localAddress}")
                    }
                } catch (e: BbcpException) {
                    config.callbackExecutor.execute(Function0Runnable { listener?.onError(e) })
                } catch (e: InterruptedIOException) {
                    config.callbackExecutor.execute(Function0Runnable { listener?.onError(e) })
                } catch (e: IOException) {
                    BLog.w(TAG, "loop message error, try next node", e)
                    config.callbackExecutor.execute(Function0Runnable { listener?.onError(e) })
                } catch (e: Exception) {
                    // Other exceptions, including InterruptedException from checkInterrupted, are
                    // reported and rethrown so the whole round ends.
                    config.callbackExecutor.execute(Function0Runnable { listener?.onError(e) })
                    throw e
                } finally {
                    // Closed on every exit path, including rethrown ones.
                    conn.close()
                }
            }
        }

        /**
         * One tracker per thread, reused across nodes; setTimeout changes the interval but does
         * not reset lastTickMillis.
         */
        private val timeoutTracker = Backoff()

        /**
         * Use to
         * 1. check heartbeat interval
         * 2. detect connect timeout state
         */
        private inner class Backoff {
            // Defaults until a node connects: 10000 ms interval and no slack.
            private var timeoutMs = 10_000
            private var slackMs = 0
            // Starts at 0, so the first tick fires because elapsed time spans the whole epoch.
            private var lastTickMillis: Long = 0

            // Slack is a tenth of the interval, letting a heartbeat go out slightly early; e.g.
            // 30000 gives slack 3000.
            fun setTimeout(value: Int) {
                timeoutMs = value
                slackMs = value / 10
            }

            private fun elapsedMillis(): Long = System.currentTimeMillis() - lastTickMillis

            /**
             * tick this heartbeat timestamp
             */
            fun tick(): Boolean {
                // Fires once remaining time drops to the slack; with 30000/3000 that is 27000 ms
                // after the last tick, which then restarts the count.
                val fired = remainingMillis() <= slackMs
                if (fired) {
                    lastTickMillis = System.currentTimeMillis() // tick
                }
                return fired
            }

            private fun remainingMillis(): Long = timeoutMs - elapsedMillis()

            // Holds while remaining time plus slack exceeds the budget; with 30000/3000,
            // shouldContinue(3000) holds until 30000 ms after the last tick and
            // shouldContinue(6000) until 27000 ms, when a heartbeat becomes due.
            fun shouldContinue(timeoutMs: Int): Boolean {
                return !shutdownFlag.get() && remainingMillis() + slackMs > timeoutMs
            }
        }

        /**
         * Authenticates, then keeps exchanging messages until an error or shutdown ends the loop.
         */
        fun readReplies(connection: BbcConnection) {
            // Counts outer passes that ended with requests still awaiting replies across the whole
            // connection; the third such pass fails all pending callbacks with
            // MessageTimeoutException.
            var noResponseCount = 0
            while (true) {
                checkInterrupted()
                // Until the auth reply arrives, each pass re-sends auth and writes no queued
                // messages.
                if (!connected) {
                    // send auth first
                    sendRequest(connection, createAuthMessage())
                    // Usually fires here, restarting the heartbeat clock from the auth send.
                    timeoutTracker.tick() // first tick
                } else {
                    // check heartbeat interval
                    if (timeoutTracker.tick()) {
                        BLog.v(TAG, "heart beat.")
                        sendRequest(connection, createHeartbeat())
                    }
                    // flush, write all messages to outStream
                    checkInterrupted()
                    writeRequests(connection)
                }
                checkInterrupted()
                replyLoop(connection)
                if (pendingRequests.isNotEmpty()) {
                    noResponseCount++
                    // if response timeout, break with connect error state
                    if (noResponseCount >= 3) {
                        val timeout = MessageTimeoutException("timeout")
                        notifyFailure(timeout)
                        throw timeout
                    }
                }
            }
        }

        /**
         * Reads replies until the time budget runs out or queued messages need writing; a 3000 ms
         * receive timeout with an empty queue just re-checks the loop condition.
         */
        private fun replyLoop(connection: BbcConnection) {
            /**
             * return true if there are queued messages waiting to be sent
             */
            val noResponseNeed = {
                messageQueue.isNotEmpty()
            }
            do {
                val reply = try {
                    connection.receive(3000)
                } catch (timeout: SocketTimeoutException) {
                    checkInterrupted()
                    if (noResponseNeed()) {
                        return
                    } else {
                        continue
                    }
                }
                checkInterrupted()
                // Replies are matched to pending requests by the frame's sequence number, not its
                // op.
                val op = reply.header.sequence
                // Checked before removal because an entry may hold a collected reference; withSeq
                // still records that a request was waiting.
                val withSeq = pendingRequests.containsKey(op)
                val callback = pendingRequests.remove(op)?.get()
                val es = callback?.let { toCallbackSink(it) }
                try {
                    // Frames at or over MAX_MESSAGE_SIZE are not decoded; only the waiting
                    // listener is told, and finally still discards the body.
                    if (reply.header.contentLength >= MAX_MESSAGE_SIZE) {
                        val e = UnsupportedOperationException("Server message exceed size limit: ${reply.header}")
                        es?.execute(Reply(error = e))
                    } else {
                        dispatchReply(reply, withSeq, es)
                    }
                } catch (e: java.io.IOException) {
                    es?.execute(Reply(error = e))
                    throw e // connection status error, need re connect to core
                } catch (e: InterruptedException) {
                    es?.execute(Reply(error = e))
                    throw e // must rethrow to reactor thread else thread can not be interrupted!
                } catch (e: AuthenticationException) {
                    es?.execute(Reply(error = e))
                    throw e
                } catch (e: Throwable) {
                    // common error, one message was corrupt, try read next message.
                    BLog.e(TAG, "error occurred on handle message", e)
                    es?.execute(Reply(error = e))
                } finally {
                    MessageUtils.discardBody(reply) // let underline socket just read next message.
                }
                if (noResponseNeed()) {
                    // if messages are waiting to be sent, break read loop, go on.
                    return
                }
                // Short pause between reads when nothing is waiting to be written.
                Thread.sleep(200)
            } while (timeoutTracker.shouldContinue(3000))
        }

        /**
         * Sends queued messages and records each weak listener under its sequence, stopping when
         * the queue stays empty for 100 ms or the 6000 ms budget check fails.
         */
        private fun writeRequests(connection: BbcConnection) {
            do {
                checkInterrupted() // must check before polling the request queue
                val pair = messageQueue.pollFirst(100, TimeUnit.MILLISECONDS) ?: return
                try {
                    val seq = sendRequest(connection, pair.first)
                    pendingRequests.put(seq, pair.second)
                } catch (e: IOException) {
                    // re-enqueue, and retry on next connect
                    if (!shutdownFlag.get()) { // if not shutdown state, retry send
                        // Put back at the front so order is kept on the next connection; the
                        // rethrow then ends this node's session.
                        messageQueue.addFirst(pair)
                    }
                    throw e // error occurred, need re-connect
                }
            } while (timeoutTracker.shouldContinue(6000))
        }

        @Throws(InterruptedException::class, AuthenticationException::class)
        private fun dispatchReply(message: MessageFrame, hasRequest: Boolean, es: ExecutorCallback?) {
            // The ack is queued before decoding, so it still goes out if decoding throws.
            val op = message.header.op
            handleAck(message)
            val decoder = selectCodec(message.header.contentType)
            val m = try {
                decoder.decode(message)
            } catch (e: InterruptedException) {
                throw e
            } catch (e: Exception) {
                throw e
            }
            // The waiting listener gets the decoded message before any handler runs.
            es?.execute(Reply(reply = m))
            checkInterrupted()
            // Ops in the small id range go to the built-in ReplyHandler; all others go to the
            // handler registered for that op, if any.
            val h = if (MessageUtils.smallIdRange.contains(op)) {
                replyHandler
            } else handlers[op]
            if (hasRequest && es == null && h == null) {
                BLog.w(TAG, "Unhandled server reply message $m")
            }
            if (h != null && !h.execute2(m)) {
                BLog.w(TAG, "Unhandled server message op=$op handle=$h")
            }
        }

        private fun handleAck(m: MessageFrame) {
            // Only version 2+ headers with metadata can request an ack; the metadata is
            // URL-decoded and read as a query string for ack-req and msg-id.
            if (m.header.headerVersion >= 2) {
                val h = m.header
                if (h is HeaderWithMetadata) {
                    val metadataString = h.metadata
                    if (!TextUtils.isEmpty(metadataString)) {
                        val metadata = URLDecoder.decode(metadataString, "utf-8")
                        val ackReq = StringParseUtils.getQueryParam(metadata, "ack-req")
                        if (!TextUtils.isEmpty(ackReq)) {
                            // The comparison ignores case, so "TRUE" also requests an ack; it is
                            // only queued and goes out in the next write phase.
                            if ("true".endsWith(ackReq, true)) {
                                // if ack required, we should send ack for message manually
                                val msgId = StringParseUtils.getQueryParam(metadata, "msg-id")
                                enqueue(createAckMessage(msgId ?: ""), null)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Any failure except interruption is reported via onFetchResult and returns null like an
         * empty list, so run waits per the retry policy.
         */
        private fun fetchNodes(attempt: Int): NodeList? = try {
            config.callbackExecutor.execute(Function0Runnable { listener?.onFetchRetry(attempt) })
            val nodes = nodesRepository.fetchData()
            if (!nodes.isEmpty()) {
                config.callbackExecutor.execute(Function0Runnable {
                    listener?.onFetchResult(attempt, nodes, null)
                })
                nodes
            } else {
                BLog.w(TAG, "Empty nodes, need retry to fetch")
                null
            }
        } catch (e: InterruptedException) {
            throw e
        } catch (e: Throwable) {
            BLog.w(TAG, "Error on fetching", e)
            config.callbackExecutor.execute(Function0Runnable { listener?.onFetchResult(attempt, null, e) })
            null
        }

        private fun checkInterrupted() {
            // Thread.interrupted clears the interrupt status, so one interrupt yields one
            // InterruptedException here.
            if (shutdownFlag.get() || Thread.interrupted()) {
                throw InterruptedException("shutdown")
            }
        }

        /**
         * The flag is set before interrupting, so loops that miss the interrupt still stop at
         * their next checkInterrupted or shouldContinue.
         */
        fun shutdown() {
            shutdownFlag.compareAndSet(false, true)
            interrupt()
        }

        fun isConnected(): Boolean {
            return connected
        }

        @Throws(IOException::class)
        private fun sendRequest(connection: BbcConnection, message: OpMessage): Int {
            // The sequence is taken before the size check, so an oversized message still returns
            // one though nothing was sent.
            val request = sequence.getAndIncrement()
            val framed = BbcCodec.instance.encode(request, message)
            try {
                if (framed.header.contentLength >= MAX_REQUEST_SIZE) {
                    BLog.e(TAG, "too large message $message to send, it will be drop")
                } else {
                    connection.send(framed, 6000)
                }
            } finally {
                // The encoded body is closed whether or not the send succeeded.
                framed.body.close()
            }
            return request
        }

        /**
         * Opens a connection to the given node address.
         */
        @Throws(IOException::class)
        private fun connect(address: SocketAddress): BbcConnection {
            val conn = BbcConnection(address)
            // config.readTimeout is passed to connect.
            conn.connect(config.readTimeout)
            return conn
        }

        override fun toString(): String {
            return "ReactorThread-$id@${hashCode()}"
        }

        /*
         * These are common BBC command handler:
         */
        /**
         * this instance handle received message reply from server like following:
         * - heartbeat reply:
         * - register/unregister reply:
         * - auth reply:
         * - force disconnect msg: force this client disconnect with all message handle, and shutdown.
         */
        private val replyHandler: BbcJob = ReplyHandler()

        private inner class ReplyHandler : BbcJob {
            /**
             * @return true(means message consumed by handler).
             */
            override fun execute2(it: OpMessage): Boolean {
                // Every op returns true, including unmatched ones, so dispatchReply never logs
                // them as unhandled.
                when (it.op) {
                    MSG_HEARTBEAT_REPLY -> {
                        BLog.dfmt(TAG, "received heartbeat reply: '%s'", it)
                    }
                    MSG_REGISTER_REPLY -> {
                        BLog.dfmt(TAG, "register reply msg='%s'", it)
                    }
                    MSG_UNREGISTER_REPLY -> {
                        BLog.dfmt(TAG, "unregister reply msg='%s'", it)
                    }
                    // Non-JSON auth replies leave connected false, so readReplies sends auth again
                    // on its next pass.
                    MSG_AUTH_REPLY -> {
                        if (it is JsonOpMessage) {
                            val code = it.jsonBody.optInt("code", -1)
                            if (code == 0) {
                                // auth ok
                                connected = true
                                val protoVersion = it.jsonBody.optInt("version", 1)
                                // Sets the protocol version on BbcCodec.instance, which
                                // sendRequest uses to encode later frames.
                                BbcCodec.instance.protocolVersion = protoVersion.toShort()
                                config.callbackExecutor.execute(Function0Runnable {
                                    listener?.onConnectionState(keepAlive)
                                })
                            } else {
                                connected = false
                                config.callbackExecutor.execute(Function0Runnable {
                                    listener?.onAuthFailed(code, it.jsonBody.optString("message"))
                                })
                                // Thrown out of dispatchReply and rethrown by replyLoop, ending
                                // the session on this node.
                                throw AuthenticationException()
                            }
                        }
                    }
                    MSG_DISCONNECT_REPLY -> {
                        BLog.i(TAG, "received force disconnect message. client will suicide")
                        // Runs on the reactor thread: shutdown takes the write lock and interrupts
                        // this same thread, so its next interruption check or sleep ends the
                        // session.
                        this@BbcClient.shutdown(byServer = true)
                    }
                }
                return true
            }
        }
    }

    /**
     * Any network change while running restarts the reactor with keepAlive true, except reason 3,
     * which only stops it; the old thread is stopped first so startThread creates a fresh one.
     */
    private val connectivityListener = object : NetworkMonitor.NetworkChangeListener {
        override fun onNetworkChanged(reason: Int) {
            val exec = readLock.withLock { running }
            if (exec) {
                writeLock.withLock {
                    stopThread()
                    if (reason != 3) {
                        startThread(keepAlive = true)
                    }
                }
            }
        }
    }

    /**
     * All methods default to no-ops; the client posts each through config.callbackExecutor.
     */
    abstract class ClientListener {
        open fun onStarted(client: BbcClient) {}
        open fun onShutdown(client: BbcClient, byServer: Boolean) {}
        open fun onConnecting() {}
        open fun onDisconnected() {}
        open fun onConnectionState(connected: Boolean) {}
        open fun onNodeConnecting(node: Node) {}
        open fun onNodeFailed(node: Node, e: Throwable?) {}
        open fun onNodeConnected(node: Node) {}
        open fun onFetchRetry(times: Int) {}
        open fun onAuthFailed(code: Int, message: String?) {}
        open fun onFetchResult(times: Int, nodes: NodeList?, t: Throwable?) {}
        open fun onError(e: Throwable?) {}
    }

    companion object {
        private const val TAG = "BbcClient"

        // Message operations handled by the client itself.
        private const val MSG_HEARTBEAT = 2
        private const val MSG_HEARTBEAT_REPLY = 3
        private const val MSG_DISCONNECT_REPLY = 6 // server message that close this connect channel.
        private const val MSG_AUTH = 7
        private const val MSG_AUTH_REPLY = 8
        private const val MSG_REGISTER_REPLY = 15
        private const val MSG_UNREGISTER_REPLY = 17
        private const val MSG_MESSAGE_ACK = 18

        /**
         * Outgoing frames at or above this size are dropped in sendRequest.
         */
        private const val MAX_REQUEST_SIZE = 1024 * 1024 // 1M for bbc

        /**
         * Incoming frames at or above this size are rejected in replyLoop.
         */
        private const val MAX_MESSAGE_SIZE = 2 * 1024 * 1024 // 2M for bbc
    }
}
