/*
 * Owns one TCP socket to a fixed remote address and moves frames over it through okio buffers.
 * connect must succeed before send or receive, which both check the socket through ensureOpen.
 * Each call sets SO_TIMEOUT to its own timeout and restores the previous value afterwards. send
 * serialises a frame through MessageUtils and flushes; receive decodes with BbcCodec until a
 * usable frame appears, and that frame's body still reads from the socket stream.
 */
package com.bilibili.comm.bbc.protocol

import okio.BufferedSink
import okio.BufferedSource
import okio.Okio
import tv.danmaku.android.log.BLog
import java.io.Closeable
import java.io.IOException
import java.io.InterruptedIOException
import java.net.Socket
import java.net.SocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * Socket connection to a remote BBC endpoint.
 *
 * @property remoteAddress socket address
 */
class BbcConnection(val remoteAddress: SocketAddress) : Closeable {

    private var socket: Socket? = null
    private var source: BufferedSource? = null
    private var sink: BufferedSink? = null

    val isConnected: Boolean
        get() = socket?.isConnected ?: false

    val isClosed: Boolean
        get() = socket?.isClosed ?: false

    val localAddress: SocketAddress?
        get() = socket?.localSocketAddress

    @Throws(IOException::class)
    fun connect(timeout: Int) {
        // A fresh socket is made on each call, and the fields are replaced only after connect
        // succeeds, so a failed connect leaves the previous ones in place.
        val socket = Socket()
        socket.connect(remoteAddress, timeout)

        this.socket = socket
        source = Okio.buffer(Okio.source(socket.getInputStream()))
        sink = Okio.buffer(Okio.sink(socket.getOutputStream()))
    }

    override fun close() {
        // Does nothing if connect was never called; closing the Socket also closes the streams
        // behind source and sink.
        socket?.close()
    }

    @Throws(IOException::class)
    fun send(message: MessageFrame, timeout: Int) {
        ensureOpen()
        socket!!.run {
            val oldTimeout = soTimeout
            try {
                soTimeout = timeout
                val packageLength = message.header.totalLength
                sink!!.run {
                    MessageUtils.writeMessage(message, this)
                    flush()
                }
                BLog.vfmt(
                    "BbcConnection",
                    "Send package: op=%d length=%d",
                    message.header.op,
                    packageLength
                )
            } catch (e: IOException) {
                throw e
            } catch (e: Exception) {
                throw IOException("IO error occurred: ${e.message}", e)
            } finally {
                // Restoring the timeout can fail once the socket is closed; that failure is
                // ignored so the original error, if any, propagates.
                try {
                    soTimeout = oldTimeout
                } catch (ignored: SocketException) {
                }
            }
        }
    }

    /**
     * Receive a message frame
     */
    @Throws(IOException::class)
    fun receive(timeout: Int): MessageFrame {
        ensureOpen()
        return socket!!.run {
            val oldTimeout = soTimeout

            try {
                soTimeout = timeout
                var message: MessageFrame?
                source!!.run {
                    // Also sets the okio timeout on the buffered source; the finally block clears
                    // it so it does not outlive this call.
                    this.timeout()
                        .timeout(timeout.toLong(), TimeUnit.MILLISECONDS)

                    try {
                        do {
                            // decode returns null for dropped or invalid frames, so the loop keeps
                            // reading until a usable frame arrives.
                            message = BbcCodec.instance.decode(this)
                        } while (message == null)
                    } catch (e: InterruptedIOException) {
                        // Thread.interrupted also clears the interrupt flag; a real interruption
                        // is rethrown as-is rather than reported as a timeout.
                        if (Thread.interrupted()) {
                            throw e
                        }
                        if (e is SocketTimeoutException) {
                            throw e
                        }
                        // Any other InterruptedIOException, such as one raised by an okio timeout,
                        // reaches callers as a SocketTimeoutException.
                        throw SocketTimeoutException("timeout")
                    } finally {
                        this.timeout().clearTimeout()
                    }
                }

                message!!
            } catch (e: IOException) {
                throw e
            } catch (e: Exception) {
                throw IOException("IO error occurred: ${e.message}", e)
            } finally {
                try {
                    soTimeout = oldTimeout
                } catch (ignored: SocketException) {
                }
            }
        }
    }

    @Throws(SocketException::class)
    private fun ensureOpen() {
        if (isClosed) {
            throw SocketException("Socket is closed")
        }
        if (!isConnected) {
            throw SocketException("Socket is not connected")
        }
        if (null == socket) {
            throw SocketException("connection lost")
        }
    }
}
