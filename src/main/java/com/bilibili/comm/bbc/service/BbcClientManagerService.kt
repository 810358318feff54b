/*
 * Runs one shared BbcClient connection inside an Android service and lets bound clients use it
 * through result receivers. Each bind registers a ClientBinder whose result codes subscribe ops,
 * unsubscribe ops or send a message. OpHandlerProxy maps each op to its receivers and serves as
 * the single job registered with BbcClient, fanning incoming messages out to them. Messages that
 * expect a reply get an OpCallbackProxy that sends the reply back with its callback id. The
 * clients map, the op registrations and the pending callbacks are changed from tasks on one
 * handler's looper.
 */
package com.bilibili.comm.bbc.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.annotation.AnyThread
import android.support.annotation.WorkerThread
import android.util.SparseArray
import app.player.HandlerFactory
import com.bilibili.comm.bbc.BbcJob
import com.bilibili.comm.bbc.BbcResultListener
import com.bilibili.comm.bbc.Node
import com.bilibili.comm.bbc.NodeList
import com.bilibili.comm.bbc.OpMessage
import com.bilibili.comm.bbc.Reply
import com.bilibili.comm.bbc.protocol.BbcClient
import com.bilibili.comm.bbc.protocol.MessageTimeoutException
import com.bilibili.lib.infoeyes.InfoEyesManager
import tv.danmaku.android.log.BLog
import java.util.LinkedList
import java.util.UUID

class BbcClientManagerService : Service() {

    /**
     * The looper comes from HandlerFactory; the clients map, the op registrations and
     * pendingCallbacks are changed in tasks posted to this handler.
     */
    private val handler: Handler by lazy { Handler(HandlerFactory.getLooper(2)) }
    /**
     * Keyed by the client name taken from the bind intent, so a second bind under the same name
     * replaces the earlier binder.
     */
    private val clients: HashMap<String, HandlerResultReceiver> = HashMap(4)
    private val opHandler: OpHandlerProxy by lazy { OpHandlerProxy() }
    /**
     * Filled and emptied through OpCallbackDispatcher, which does the work directly on the
     * handler's looper and posts it otherwise.
     */
    private val pendingCallbacks: LinkedList<OpCallbackProxy> = LinkedList()

    private var protocolClient: BbcClient? = null

    override fun onCreate() {
        super.onCreate()

        // Creating the service also starts the connection, before any client has bound.
        getOrCreateClient().start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks Android to recreate the service after the process is killed.
        return Service.START_STICKY
    }
    override fun onBind(intent: Intent?): IBinder? {
        val name = getClientName(intent)
        val remote = intent?.getResultReceiver()
        val receiver = remote?.receiver
        BLog.i(TAG, "onBinding client: $name, $receiver")
        val client = ClientBinder(name)
        client.receiver = receiver
        // The map is written in a task on the handler thread, so the binder is returned before it
        // appears in clients.
        handler.post {
            clients[name] = client
        }
        return client
    }

    override fun onUnbind(intent: Intent?): Boolean {
        val name = getClientName(intent)
        BLog.i(TAG, "onUnbinding client: $name")
        // Dropping the client also drops its receiver from every op; ops left with no receiver are
        // unregistered from the connection.
        handler.post {
            val client = clients.remove(name)
            val receiver = client?.receiver
            if (receiver != null) {
                removeReceiver(receiver)
            }
        }
        // Returning false means onRebind will not be called for later binds.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()

        BLog.i(TAG, "onDestroy()")
        // Only a client that is not already shut down is stopped; the registrations are cleared
        // later in a handler task.
        findActiveClient()?.shutdown()
        protocolClient = null
        handler.post {
            opHandler.clear()
            clients.clear()
        }
    }

    /**
     * Builds the client lazily with a fresh config and node list repository, and attaches the
     * report listener before the first start.
     */
    private fun getOrCreateClient(): BbcClient {
        var client = protocolClient
        if (client == null) {
            val config = ClientConfig(applicationContext)
            client = BbcClient(config, NodeListRepositoryImpl())
            client.listener = createListener()
            protocolClient = client
        }
        return client
    }

    private fun findActiveClient(): BbcClient? {
        // Gives null both when no client exists and when the held client is shut down, so callers
        // drop work instead of using a dead connection.
        return protocolClient.takeIf { it?.isShutdown() == false }
    }

    private fun createListener(): BbcClient.ClientListener {
        return object : BbcClient.ClientListener() {
            /**
             * Per-session state for reports; onStarted sets it and onShutdown resets it, so
             * reports before a start carry an empty session and a startTime of -1.
             */
            var sessionId: String? = null
            var node: Node? = null
            var startTime = -1L

            override fun onStarted(client: BbcClient) {
                sessionId = UUID.randomUUID().toString()
                startTime = System.currentTimeMillis()
            }
            override fun onShutdown(client: BbcClient, normal: Boolean) {
                // Clearing the reference makes findActiveClient return null from now on, so later
                // subscriptions and sends are skipped or answered with a shutdown reply.
                protocolClient = null
                sessionId = null
                startTime = -1L
            }
            override fun onConnecting() {

            }
            override fun onDisconnected() {

            }
            override fun onFetchRetry(retry: Int) {

            }
            override fun onFetchResult(retry: Int, list: NodeList?, error: Throwable?) {
                if (error != null) {
                    report(1, 1, error.message)
                }
            }
            override fun onNodeConnecting(node: Node) {
                this.node = node
            }
            override fun onNodeConnected(node: Node) {
                report(2, node = node)
                this.node = node
            }
            override fun onNodeFailed(node: Node, error: Throwable?) {
                report(3, 1, error?.message, node)
                this.node = null
            }
            override fun onConnectionState(underlyingNetworkConnected: Boolean) {
                if (!underlyingNetworkConnected) {
                    // When the underlying network is not connected, every op that still has
                    // receivers is registered with the client again.
                    registerPendingHandlers()
                }
            }
            override fun onAuthFailed(code: Int, message: String?) {
                report(4, code, message, node)
            }
            override fun onError(error: Throwable?) {
                if (error is MessageTimeoutException) {
                    report(5, message = error.message, node = node)
                }
                node = null
            }

            /**
             * Times are sent in seconds: with startTime 1,700,000 ms and a report 90,500 ms later,
             * the start field is "1700" and the elapsed field is "90". A null message or node
             * becomes an empty string, and a timeout of 0 or less becomes an empty string.
             */
            private fun report(type: Int, error: Int = 0, message: String? = null, node: Node? = null, timeout: Int = 0) {
                InfoEyesManager.getInstance().report(
                        true,
                        "001513",
                        sessionId.orEmpty(),
                        type.toString(),
                        (startTime / 1000).toString(),
                        ((System.currentTimeMillis() - startTime) / 1000).toString(),
                        error.toString(),
                        Uri.encode(message).orEmpty(),
                        node?.address.orEmpty(),
                        node?.port?.toString().orEmpty(),
                        timeout.takeIf { it > 0 }?.toString() ?: "",
                        ""
                )
            }
        }
    }

    internal inner class ClientBinder(private val clientName: String) : HandlerResultReceiver(handler) {

        @WorkerThread
        override fun onResult(resultCode: Int, resultData: Bundle?) {
            // Code 1 carries an int array under "bbc_ops", code 2 carries one int under "bbc_op",
            // and code 5 carries a message to send; any other code is ignored.
            when (resultCode) {
                1 -> {
                    val ops = resultData?.getIntArray("bbc_ops")
                    subscribeOps(ops, receiver)
                }
                2 -> {
                    // A missing bundle or key gives 0, which unsubscribeOp rejects.
                    val op = resultData?.getInt("bbc_op") ?: 0
                    unsubscribeOp(op, receiver)
                }
                5 -> {
                    dispatchBundle(resultData, receiver)
                }
                else -> {
                }
            }
        }

        override fun binderDied() {
            super.binderDied()
            val dead = receiver!!
            // The removal runs on the handler thread, like onUnbind, so the dead client's ops are
            // dropped in the same order as other changes.
            handler.post {
                clients.remove(clientName)
                removeReceiver(dead)
            }
        }
    }

    /**
     * Runs on handler. Only ops left without any receiver are unregistered from BbcClient.
     */
    @WorkerThread
    private fun removeReceiver(receiver: IResultReceiver) {
        // The ops are detached from the receiver first, so the unregister call only gets ops that
        // no longer have a receiver.
        val matches = opHandler.removeClient(receiver)
        try {
            findActiveClient()?.unregister(matches)
        } catch (e: IllegalStateException) {
            BLog.w(TAG, "wtf! BbcClient throws ${e.message}")
        }
    }

    internal class OpHandlerProxy : BbcJob {

        /**
         * Each value is either a single IResultReceiver or an Array of them; the entry changes
         * from the first form to the second when a second receiver registers.
         */
        private val opCallbacks: SparseArray<Any?> = SparseArray()

        /**
         * Returns true when the op has receivers, after sending each of them result code 3 with
         * the message bundle, and false when nobody is subscribed.
         */
        override fun execute2(msg: OpMessage): Boolean {
            val results = opCallbacks.get(msg.op)
            val bundle = Bundle().putMessage(msg)
            return when (results) {
                is IResultReceiver -> results.send(3, bundle).run { true }
                is Array<*> -> results.forEach { (it as? IResultReceiver)?.send(3, bundle) }.run { true }
                else -> false
            }
        }

        fun getOpIds(): IntArray {
            return MessageParcelCodec.keysToArray(opCallbacks)
        }

        /**
         * Registering the same client twice for one op stores it twice in the array.
         */
        fun register(ops: IntArray, client: IResultReceiver) {
            ops.forEach {
                val results = opCallbacks.get(it)
                if (results == null) {
                    opCallbacks.put(it, client)
                } else if (results is Array<*>) {
                    opCallbacks.put(it, arrayOf(*results, client))
                } else {
                    opCallbacks.put(it, arrayOf(results, client))
                }
            }
        }

        fun unregister(op: Int, client: IResultReceiver) {
            val results = opCallbacks.get(op)
            @Suppress("UNCHECKED_CAST")
            if (results is Array<*>) {
                // An array that filters down to nothing removes the op key, so getOpIds no longer
                // lists it.
                val rest = results.filter(ClientFilter(client)).toTypedArray()
                if (rest.isEmpty()) opCallbacks.delete(op) else opCallbacks.put(op, rest)
            } else if (results === client) {
                opCallbacks.delete(op)
            }
        }

        fun removeClient(client: IResultReceiver): IntArray {
            val results = LinkedHashSet<Int>()
            val size = opCallbacks.size()
            var index = 0
            while (index < size) {
                val value = opCallbacks.valueAt(index)
                if (value === client) {
                    // Here the key stays in the map with a null value instead of being deleted.
                    opCallbacks.setValueAt(index, null)
                    results.add(opCallbacks.keyAt(index))
                } else if (value is Array<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val matches = value.filter(ClientFilter(client)).toTypedArray()
                    if (matches.isEmpty()) {
                        opCallbacks.setValueAt(index, null)
                        results.add(opCallbacks.keyAt(index))
                    } else {
                        opCallbacks.setValueAt(index, matches)
                    }
                }
                index++
            }
            return results.toIntArray()
        }

        fun clear() {
            opCallbacks.clear()
        }
    }

    /**
     * Returns one reply for one sent message; unlink removes this proxy from pendingCallbacks once
     * the reply has been delivered.
     */
    internal class OpCallbackProxy(
        private val callbackId: Int,
        private val client: IResultReceiver,
        private val unlink: (OpCallbackProxy) -> Unit) : BbcResultListener {

        override fun onResult(r: Reply) {
            val bundle = Bundle()
            bundle.putReply(r).putInt("bbc_op_callbackid", callbackId)
            client.send(4, bundle)
            // Unlinking happens after the send, for both a real reply and a shutdown reply.
            unlink(this)
        }

        @WorkerThread
        fun shutdown() {
            // Sends a reply with no payload and an IllegalStateException, so the caller still
            // receives an answer for its callback id.
            onResult(Reply(null, IllegalStateException("BbcClient is shutdown")))
        }
    }

    @AnyThread
    private fun createCallbackProxy(callbackId: Int, client: IResultReceiver): OpCallbackProxy {
        // The proxy is added to pendingCallbacks before it is returned, so it is listed while it
        // waits for a reply.
        val dispatcher = OpCallbackDispatcher()
        return OpCallbackProxy(callbackId, client, dispatcher::unlink).also { dispatcher.add(it) }
    }

    @WorkerThread
    private fun subscribeOps(ops: IntArray?, client: IResultReceiver?) {
        // Local registration comes first so that, if the client is inactive now,
        // registerPendingHandlers can later register these ops from opHandler.
        if (ops != null && ops.isNotEmpty() && client != null) {
            opHandler.register(ops, client)
            findActiveClient()?.register(ops, opHandler)
        }
    }

    @WorkerThread
    private fun unsubscribeOp(op: Int, client: IResultReceiver?) {
        if (op > 0 && client != null) {
            opHandler.unregister(op, client)
            // The op is removed from the connection only when no other receiver still needs it.
            if (op !in opHandler.getOpIds()) findActiveClient()?.unregister(op)
        }
    }

    private fun registerPendingHandlers() {
        BLog.i(TAG, "registerPendingHandlers()")
        // Wrapped because register may throw IllegalStateException; the error is logged and the
        // ops stay recorded in opHandler.
        handler.post {
            try {
                findActiveClient()?.register(opHandler.getOpIds(), opHandler)
            } catch (e: IllegalStateException) {
                BLog.w(TAG, "wtf! BbcClient throws ${e.message} when registerPendingHandlers()")
            }
        }
    }

    @WorkerThread
    private fun dispatchBundle(bundle: Bundle?, client: IResultReceiver?) {
        if (bundle != null) {
            val message = bundle.getMessage()
            if (message != null) {
                // getInt gives 0 when the key is absent, and a 0 id means the sender gets no reply
                // proxy.
                val callbackId = bundle.getInt("bbc_op_callbackid")
                val listener = if (callbackId != 0 && client != null) createCallbackProxy(callbackId, client) else null
                val activeClient = findActiveClient()
                if (activeClient != null) {
                    activeClient.send(message, listener)
                } else {
                    // Without a live connection the message is dropped, and a waiting caller gets
                    // a shutdown reply right away.
                    listener?.shutdown()
                }
            }
        }
    }

    /**
     * 负责运行[OpCallbackProxy.unlink]
     */
    internal inner class OpCallbackDispatcher {
        fun unlink(proxy: OpCallbackProxy) {
            if (isMainThread()) pendingCallbacks.remove(proxy)
            else handler.post { pendingCallbacks.remove(proxy) }
        }
        fun add(proxy: OpCallbackProxy) {
            if (isMainThread()) pendingCallbacks.add(proxy)
            else handler.post { pendingCallbacks.add(proxy) }
        }
        /**
         * Compares against the handler's looper, so the direct path is taken only on that
         * handler's thread.
         */
        fun isMainThread(): Boolean {
            return Looper.myLooper() == handler.looper
        }
    }

    private companion object {
        private const val TAG = "BbcClientManagerService"
    }
}
