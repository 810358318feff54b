/*
 * Converts between OpMessage objects and wire frames made of an 18-byte fixed header, optional
 * UTF-8 metadata and a body. encode wraps an already-encoded body in a version 1 or version 2
 * header, chosen by protocolVersion and the op. decode reads one frame header from a shared
 * BufferedSource and returns a frame whose body is a length-limited view over that same source.
 * Because the body is read lazily, the caller must drain each returned body before calling decode
 * again, or the next header read starts mid-body.
 */
package com.bilibili.comm.bbc.protocol

import android.util.Log
import com.bilibili.comm.bbc.OpMessage
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingTimeout
import okio.Source
import okio.Timeout
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset

/**
 * BBC 消息编解码器，读写基于 MessageFrame
 */
class BbcCodec private constructor() {

    /**
     * Exposes exactly length bytes of the upstream and never closes it, so the shared socket
     * source survives once the body is consumed; an upstream that ends early raises EOFException
     * instead of a silent end.
     */
    private class LimitedSource(length: Int, private val upstream: Source) : Source {

        private var remaining = length.toLong()
        private val timeout = ForwardingTimeout(upstream.timeout())

        override fun timeout(): Timeout = timeout

        override fun close() {
        }

        @Throws(IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            if (remaining == 0L) {
                return -1L
            }

            val bytesRead = upstream.read(sink, minOf(remaining, byteCount))
            if (bytesRead == -1L) {
                throw EOFException("unexpected end of source")
            }

            remaining -= bytesRead
            // Checks the forwarded deadline after each chunk, so a slow body read fails with the
            // source's timeout.
            timeout.throwIfReached()
            return bytesRead
        }
    }

    var protocolVersion: Short = 2
        get() = field
        set(version) {
            // Values outside 1..2 fall back to 2; for example, setting 3 leaves the version at 2.
            field = if (version < 1 || version > 2) {
                2 // 默认使用 v2 协议版本
            } else {
                version
            }
        }

    fun encode(sequence: Int, op: OpMessage): MessageFrame {
        val body = op.encode()
        val header =
            if (protocolVersion == 2.toShort() && op.op != 7)
                HeaderWithMetadata(
                    sequence,
                    op.op,
                    op.contentType.toByte(),
                    false,
                    body.length,
                    18.toShort(),
                    null
                )
            else Header2(
                sequence,
                op.op,
                op.contentType.toByte(),
                false,
                body.length,
                18.toShort()
            )
        return MessageFrame(header, body)
    }

    @Throws(IOException::class)
    fun decode(source: BufferedSource): MessageFrame? {
        // When fewer than 18 bytes arrive before end of stream, a pending deadline is raised as a
        // timeout; otherwise no frame is reported.
        if (!source.request(18L)) {
            // End of stream
            val timeout = source.timeout()
            if (timeout.hasDeadline()) {
                timeout.throwIfReached()
            }
            return null
        }
        val packageLength = source.readInt()
        val headerLength = source.readShort()
        val headerVersion = source.readShort()
        // Total length covers header and body. For example, total 30 with header length 20 gives a
        // 10-byte body and 2 bytes of metadata.
        val bodyLength = packageLength - headerLength
        val op = source.readInt()
        val sequence = source.readInt()
        val compressed = source.readByte()
        val contentType = source.readByte()

        if (!isSupported(compressed, contentType)) {
            // 丢弃不支持的消息
            Log.w(
                "BbcCodec",
                "Drop unsupported message: compress=${compressed}, type=${contentType} length=$bodyLength"
            )
            // The rest of the frame (header beyond the 18 bytes read, then the body) is skipped so
            // the stream stays aligned on the next frame header.
            source.skip((packageLength - 18).toLong())
            return null
        } else {
            val header: Header2? = when {
                // Version 1 is accepted only with the bare 18-byte header; version 1 with any
                // other length falls to the null case and is skipped.
                18.toShort() == headerLength && headerVersion == 1.toShort() -> {
                    Header2(
                        sequence,
                        op,
                        contentType,
                        compressed == 1.toByte(),
                        bodyLength,
                        headerLength
                    )
                }
                headerVersion == 2.toShort() -> {
                    HeaderWithMetadata(
                        sequence,
                        op,
                        contentType,
                        compressed == 1.toByte(),
                        bodyLength,
                        headerLength,
                        source.readString(
                            (headerLength - 18).toLong(),
                            Charset.forName("UTF-8")
                        )
                    )
                }
                else -> null
            }

            if (null == header) {
                Log.d("BbcCodec", "invalid header length $headerLength ")
                source.skip((packageLength - 18).toLong())
                return null
            }

            return MessageFrame(header, LimitedSource(bodyLength, source))
        }
    }

    companion object {
        @JvmField
        val instance = BbcCodec()

        /**
         * Only compress flag 0 or 1 and content type 0 or 1 can be decoded; decode drops every
         * other combination.
         */
        private fun isSupported(compressed: Byte, contentType: Byte): Boolean {
            return (compressed == 0.toByte() || compressed == 1.toByte()) && (contentType == 0.toByte() || contentType == 1.toByte())
        }
    }

}
