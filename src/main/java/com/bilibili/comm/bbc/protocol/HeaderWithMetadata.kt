package com.bilibili.comm.bbc.protocol

import android.text.TextUtils
import okio.BufferedSink
import java.nio.charset.Charset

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
class HeaderWithMetadata(
    override val sequence: Int,
    override val op: Int,
    override val contentType: Byte,
    override val compressed: Boolean,
    override val contentLength: Int,
    override val headerLength: Short,

    val metadata: String?
) : Header2(
    sequence,
    op,
    contentType,
    compressed,
    contentLength,
    headerLength
) {
    /**
     * Same sum as the base class: header plus body. This override is the value callers see.
     */
    override val totalLength: Int =
        headerLength + contentLength
    override val headerVersion: Short = 2.toShort()

    override fun write(sink: BufferedSink) {
        sink.apply {
            writeInt(totalLength)
            writeShort(headerLength.toInt())
            writeShort(headerVersion.toInt())
            writeInt(op)
            writeInt(sequence)
            writeByte(if (compressed) 1 else 0)
            writeByte(contentType.toInt())
            // Metadata is written only when non-empty. headerLength must already count its UTF-8
            // bytes, since nothing here derives it.
            if (!TextUtils.isEmpty(metadata)) {
                writeString(metadata!!, Charset.forName("UTF-8"))
            }
        }
    }
}
