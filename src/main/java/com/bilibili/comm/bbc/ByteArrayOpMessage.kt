/*
 * Wraps a raw byte array as an op message with a caller-chosen op and content type; bytes is just
 * another name for body.
 */
package com.bilibili.comm.bbc

import com.bilibili.comm.bbc.protocol.ByteArraySource
import com.bilibili.comm.bbc.protocol.EmptySource
import com.bilibili.comm.bbc.protocol.FixedLengthSource
import com.bilibili.comm.bbc.protocol.SizedSource
import okio.ByteString

class ByteArrayOpMessage(
    override val op: Int, override val contentType: Int, bin: ByteArray, override val isFromServer: Boolean = false,
) : OpMessage() {

    override val body: ByteArray = bin

    val bytes: ByteArray
        get() = body

    /**
     * Server-received messages encode to an empty source; others send the whole array, wrapped
     * with its size.
     */
    override fun encode(): SizedSource {
        return if (isFromServer) {
            EmptySource
        } else {
            FixedLengthSource(body.size, ByteArraySource(body))
        }
    }

    override fun toString(): String {
        // The body is decoded as UTF-8 for display, so binary bodies may print as garbled text.
        return "ByteArrayOpMessage(op=$op, contentType=$contentType, body=${ByteString.of(*body).utf8()})"
    }
}
