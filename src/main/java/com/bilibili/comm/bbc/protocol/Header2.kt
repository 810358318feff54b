package com.bilibili.comm.bbc.protocol

import okio.BufferedSink

/**
 * Message header, field order:
 * ```
 * Header version 1:
 * -------------------------------------------------------------------------------
 * | Total Length | Header Length | Header Version | Op | Sequence | Compress | Content Type |
 * |    4 bytes   |    2 bytes    |    2 bytes     |4 b | 4 bytes  |  1 byte  |    1 byte    |
 *
 * Header version 2:
 * -------------------------------------------------------------------------------
 * | Total Length | Header Length | Header Version | Op | Sequence | Compress | Content Type | Metadata |
 * |    4 bytes   |    2 bytes    |    2 bytes     |4 b | 4 bytes  |  1 byte  |    1 byte    |   String   |
 * ```
 */
open class Header2(
    open val sequence: Int,
    open val op: Int,
    open val contentType: Byte,
    open val compressed: Boolean,
    open val contentLength: Int,
    open val headerLength: Short
) {
    open val totalLength: Int
    open val headerVersion: Short = 1.toShort()
    init {
        // Only contentLength is range-checked. headerLength is taken as given.
        if (contentLength < 0) {
            throw IndexOutOfBoundsException("contentLength < 0")
        }
        // Header plus body. For example, header 18 and body 100 give a total of 118.
        totalLength = headerLength + contentLength
    }

    override fun toString(): String {
        return "Header(sequence=$sequence, op=$op, contentType=$contentType, contentLength=$contentLength)"
    }

    /**
     * Writes the fixed fields in the order documented above. BbcCodec.decode reads them in the
     * same order.
     */
    open fun write(sink: BufferedSink) {
        sink.apply {
            writeInt(totalLength)
            writeShort(headerLength.toInt())
            writeShort(headerVersion.toInt())
            writeInt(op)
            writeInt(sequence)
            writeByte(if (compressed) 1 else 0)
            writeByte(contentType.toInt())
        }
    }
}
