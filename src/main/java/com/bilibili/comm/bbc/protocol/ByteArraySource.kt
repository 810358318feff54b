/*
 * Serves a byte-array slice as an okio source of fixed length. It copies from an advancing
 * position and reports end once length bytes have been delivered.
 */
package com.bilibili.comm.bbc.protocol

import okio.Buffer
import okio.Timeout

class ByteArraySource (
        private val data: ByteArray,
        private val offset: Int = 0,
        length: Int = data.size
) : SizedSource(length) {

    private var position: Int = 0
    private val limit: Int = data.size
    private var remaining: Int = length
    private var closed: Boolean = false

    init {
        // Length and offset are each checked against the array size separately. An offset plus
        // length past the end passes here and fails at read time: with size 10, offset 4 and
        // length 8, the first 8-byte read throws.
        if (length > limit) {
            throw IndexOutOfBoundsException()
        }
        if (offset < 0) {
            throw IndexOutOfBoundsException("offset < 0")
        }
        if (offset > limit) {
            throw IndexOutOfBoundsException("offset $offset exceed array size $limit")
        }
        position = offset
    }

    override fun timeout(): Timeout {
        return Timeout.NONE
    }

    override fun close() {
        closed = true
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        if (closed) {
            throw IllegalStateException("closed")
        }
        if (remaining == 0) {
            return -1
        }
        val expect = Math.min(remaining, byteCount.toInt())
        if (position + expect <= limit) {
            sink.write(data, position, expect)
            position += expect
            remaining -= expect
            return expect.toLong()
        } else {
            throw ArrayIndexOutOfBoundsException("Need $expect with offset $position, but $limit")
        }
    }
}
