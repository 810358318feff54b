/*
 * Wraps an upstream source so that at most length bytes are read through it, and fails with
 * EOFException if the upstream ends first. Unless closeSource is false, the upstream is closed as
 * soon as the last byte is read, or when this source is closed.
 */
package com.bilibili.comm.bbc.protocol

import okio.Buffer
import okio.ForwardingTimeout
import okio.Source
import okio.Timeout
import java.io.EOFException

/**
 * 有长度约束的 [Source]，有限制的特征:
 * 1. 对二进制流断裂无法做善后处理（没法跳过有问题的部分）
 * 2. 累计使用过的长度不能超过指定的最大值
 */
class FixedLengthSource(
    length: Int,
    private val source: Source,
    private val closeSource: Boolean = true
) : SizedSource(length) {

    /**
     * The forwarded timeout is only exposed to callers; read does not check it itself.
     */
    private val timeout = ForwardingTimeout(source.timeout())

    private var remaining = length.toLong()
    private var closed: Boolean = false

    override fun timeout(): Timeout {
        return timeout
    }

    override fun close() {
        closed = true
        if (closeSource) {
            source.close()
        }
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        if (closed) {
            throw IllegalStateException("closed")
        }
        if (remaining == 0L) {
            return -1
        }
        val read = source.read(sink, Math.min(remaining, byteCount))
        if (read == -1L) {
            throw EOFException("unexpected end of source. need $remaining bytes")
        }
        remaining -= read
        if (remaining == 0L && closeSource) {
            source.close()
        }
        return read
    }

    override fun toString(): String {
        return "FixedLengthWrappedSource(source=$source, closed=$closed, remaining=$remaining)"
    }
}
