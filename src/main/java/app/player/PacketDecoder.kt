/*
 * Reads framed packets from a SocketChannel into one reusable buffer and hands their bodies to a
 * SocketEventListener. onMessage resets the buffer and installs the listener; each onConnected
 * call reads what the channel offers, returns early while the frame is incomplete and resumes on
 * the next call. Protocol version 2 bodies are inflated and split into inner frames; other bodies
 * are dispatched by operation.
 */
package app.player

import android.text.TextUtils
import com.bilibili.norraria.danmaku.sockets.SocketEventListener
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel
import java.nio.charset.Charset
import tv.danmaku.android.log.BLog

class PacketDecoder : SocketSession, Tagged {
    private var readBuffer = ByteBuffer.allocate(BUFFER_SIZE)
    /**
     * When true, handleText and handleCount return at once; type 8 and unknown types still reach
     * the listener.
     */
    private var discard = false
    private var listener: SocketEventListener? = null
    /**
     * Buffer position reached by a partial body read, or -1; kept because reading the header again
     * moves the position back to 16.
     */
    private var savedPosition = -1
    override val tag = "LiveSocketDecode"

    companion object {
        /**
         * 1,048,575 bytes: the largest frame fillBuffer can read and the largest inflated body
         * accepted.
         */
        const val BUFFER_SIZE = 1024 * 1024 - 1
    }

    override fun setEnabled(enabled: Boolean) {
        discard = enabled
    }

    override fun onMessage(listener: SocketEventListener?) {
        readBuffer.clear()
        savedPosition = -1
        this.listener = listener
    }

    override fun onConnected(channel: SocketChannel) {
        // Partial header bytes stay in readBuffer between calls, so a header split across reads is
        // completed here.
        if (!fillBuffer(channel, 16)) {
            return
        }
        // 16-byte header: package length, header length, protocol version, operation
        readBuffer.position(0)
        val pkgLength = readBuffer.int
        val headerLength = readBuffer.short.toInt()
        val protocolVersion = readBuffer.short.toInt()
        if (headerLength != 16 || pkgLength < headerLength) {
            LiveLog.logError(tag) { "decode server error headerLength($headerLength)  pkgLength ($pkgLength)" }
            readBuffer.clear()
            return
        }
        val operation = readBuffer.int
        readBuffer.position(16)
        val bodyLength = pkgLength - headerLength
        if (bodyLength > 0) {
            // After a partial body read, this moves past bytes already received so fillBuffer
            // appends instead of overwriting them.
            restorePosition()
            if (!fillBuffer(channel, pkgLength)) {
                savedPosition = readBuffer.position()
                LiveLog.logInfo(tag) { "decode pkgLength${pkgLength} not enough, curr is $savedPosition" }
                return
            }
            readBuffer.position(16)
        }
        if (protocolVersion == 2) {
            val bodyBuffer = ByteArray(bodyLength)
            readBuffer.get(bodyBuffer)
            // Cleared before the inflated data is written, so compressed and inflated bytes never
            // share the buffer.
            readBuffer.clear()
            val decompressData = ZlibUtils.inflate(bodyBuffer)
            if (decompressData.size > BUFFER_SIZE) {
                LiveLog.logError(tag) { "package length is ${decompressData.size}, too large!!! discard it!" }
                return
            }
            if (decompressData.size > readBuffer.capacity()) {
                readBuffer = ByteBuffer.allocate(BUFFER_SIZE)
            }
            readBuffer.put(decompressData)
            readBuffer.flip()
            // the inflated body holds several packets, each with its own header
            var unpackOffset = 0
            while (readBuffer.limit() > unpackOffset) {
                // Stops on fewer than 16 remaining bytes, a bad inner header or a length past the
                // data's end; e.g. 40 inflated bytes holding two 20-byte frames give two 4-byte
                // bodies and end at offset 40.
                if (readBuffer.limit() - unpackOffset < 16) {
                    break
                }
                readBuffer.position(unpackOffset)
                val tmpLength = readBuffer.int
                val tmpHeaderLength = readBuffer.short.toInt()
                readBuffer.short
                if (tmpHeaderLength != 16 || tmpLength < tmpHeaderLength || tmpLength > readBuffer.limit() - unpackOffset) {
                    break
                }
                val type = readBuffer.int
                readBuffer.position(unpackOffset + 16)
                dispatch(type, readBuffer, tmpLength - tmpHeaderLength)
                unpackOffset += tmpLength
            }
        } else {
            dispatch(operation, readBuffer, bodyLength)
        }
        readBuffer.clear()
    }

    private fun dispatch(type: Int, buffer: ByteBuffer, len: Int) {
        // Type 3 passes a non-negative int to onError, type 5 passes text, type 8 calls
        // onConnected and every other type calls onDisconnected.
        when (type) {
            3 -> handleCount(buffer)
            5 -> handleText(buffer, len)
            8 -> {
                listener?.onConnected()
                LiveLog.logInfo(tag) { "decode onAuthSuccess" }
            }
            else -> {
                LiveLog.logDebug(tag) { "decode unHandler $type" }
                listener?.onDisconnected()
            }
        }
    }

    private fun handleText(buffer: ByteBuffer, len: Int) {
        if (discard) {
            return
        }
        try {
            // Reads straight from the backing array that allocate provides, at the current
            // position, without advancing it.
            val data = String( buffer.array(), buffer.position(), len, Charset.forName("UTF-8"))
            // Text beginning with "{" goes to sendMessage; anything else, including empty text,
            // goes to onMessage.
            if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
                listener?.sendMessage(data)
            } else {
                listener?.onMessage(data)
            }
        } catch (e: UnsupportedEncodingException) {
            BLog.w( e.message, e)
        }
    }

    private fun handleCount(buffer: ByteBuffer) {
        if (discard) {
            return
        }
        try {
            val count = buffer.int
            if (count >= 0) {
                listener?.onError(count)
            }
        } catch (e: Exception) {
            BLog.e(e.message, e)
        }
    }

    /**
     * True once position reaches limit; false when the channel gave fewer bytes or limit exceeds
     * capacity.
     */
    private fun fillBuffer(channel: SocketChannel, limit: Int): Boolean {
        return if (readBuffer.position() >= limit) {
            LiveLog.logDebug(tag) { "fillPacketBuffer position ${readBuffer.position()}  >= limit$limit" }
            true
        } else if (limit > readBuffer.capacity()) {
            LiveLog.logError(tag) { "fillPacketBuffer out of capacity" }
            false
        } else {
            // Capping the limit keeps a read from taking bytes of the next frame.
            readBuffer.limit(limit)
            val len = channel.read(readBuffer);
            LiveLog.logDebug(tag) { "fillPacketBuffer ret = $len" }
            if (len < 0) {
                // End of stream surfaces as a RuntimeException to the caller of onConnected.
                throw RuntimeException("read < 0")
            }
            if (readBuffer.position() == readBuffer.limit()) {
                LiveLog.logDebug(tag) { "fillPacketBuffer position ${readBuffer.position()} == limit" }
                true
            } else {
                LiveLog.logDebug(tag) { "fillPacketBuffer false" }
                false
            }
        }
    }

    private fun restorePosition() {
        if (savedPosition >= 16) {
            readBuffer.position(savedPosition)
            savedPosition = -1
        }
    }

}
